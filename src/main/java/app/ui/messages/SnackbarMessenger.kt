/*
 * Names the Snackbar-parameterised ErrorHandler as one interface.
 */
package app.ui.messages

import com.google.android.material.snackbar.Snackbar
import handlers.ErrorHandler

interface SnackbarMessenger : ErrorHandler<Snackbar>
