/*
 * Arc bar drawing calls only; adds nothing to ArcBarCanvas.
 */
package app.ui.arcbar

interface ArcBarHost : ArcBarCanvas
