/*
 * Names the Toast-parameterised ErrorHandler as one interface.
 */
package app.ui.messages

import android.widget.Toast
import handlers.ErrorHandler

interface Reportable : ErrorHandler<Toast>
