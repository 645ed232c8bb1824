/*
 * Drives the search header of the lines screen: an edit field with search and clear buttons whose
 * state is pushed to registered listeners. Text changes and focus gains are debounced through one
 * delayed handler. Its messages then report a new or emptied query and the expanded input state. A
 * back-press callback is enabled while a query is shown and resets the input when pressed. While
 * the host is started, the helper subscribes to database state, so a missing database empties and
 * unfocuses the field.
 */
package app.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.data.GtfsDatabaseReader
import app.handler.DelayedHandler
import app.maps.KeyboardHelper
import app.notifier.GtfsDatabaseStateNotifier
import app.observer.ObservableHandler
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.view.imageview.DescriptionImageView

class SearchHeaderInputHelper(private val activity: LinesActivity, private val rootView: LinearLayout) :
    ObservableHandler<SearchHeaderInputHelper.Listener>(), GtfsDatabaseReader.DatabaseCallback {

    interface Listener {
        fun onQuerySubmitted(query: String?)
        fun onInputStateChanged(isUsed: Boolean)
    }

    private val searchButton: DescriptionImageView = rootView.findViewById(R.id.lines_search_header_searchButton)
    private val editText: AppCompatEditText = rootView.findViewById(R.id.lines_search_header_input_edit_text)
    private val clearButton: DescriptionImageView = rootView.findViewById(R.id.lines_search_header_clearButton)

    /**
     * Starts disabled. It is enabled once a non-empty query is delivered and disabled again by
     * resetInput, so back presses reach other handlers while no query is shown.
     */
    private val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            resetInput(true)
        }
    }

    /**
     * Set while a clear-button fade runs. Show and hide calls made meanwhile return without doing
     * anything, so the button ends in the state of the running animation.
     */
    private var animating: Boolean = false
    /**
     * Last query handed to listeners, or null after a reset; hasFilter and resetInput read it to
     * decide whether a filter is active.
     */
    private var lastQuery: String? = null

    private val messageHandler: DelayedHandler by lazy { createMessageHandler() }
    private val focusListener: View.OnFocusChangeListener by lazy { createFocusListener() }
    private val textWatcher: InputWatcher by lazy { createTextWatcher() }

    /**
     * Mirrors the last value sent through onInputStateChanged.
     */
    private var queryUsed: Boolean = false

    private fun createMessageHandler(): DelayedHandler {
        return DelayedHandler(activity) { message -> handleMessage(message) }
    }

    private fun createFocusListener(): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { view, hasFocus -> onFocusChanged(view, hasFocus) }
    }

    /**
     * Only gaining focus is acted on. The expanded state is reported 100 ms later through
     * MSG_ON_FOCUSED, and repeated focus gains restart that delay.
     */
    private fun onFocusChanged(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            messageHandler.removeMessages(MSG_ON_FOCUSED)
            messageHandler.sendEmptyMessageDelayed(MSG_ON_FOCUSED, CONST_EXPAND_DELAY)
        }
    }

    private fun createTextWatcher(): InputWatcher {
        return InputWatcher()
    }

    inner class InputWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Each edit cancels the pending search message and reposts it, so listeners get one query
         * 250 ms after typing stops. For example, typing "bus" quickly delivers only "bus", not
         * "b" or "bu".
         */
        override fun afterTextChanged(s: Editable?) {
            messageHandler.removeMessages(MSG_NOTIFY_SEARCH)
            messageHandler.sendEmptyMessageDelayed(MSG_NOTIFY_SEARCH, CONST_NOTIFY_DELAY)
        }
    }

    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_NOTIFY_SEARCH -> {
                // Text that is only spaces, such as "   ", trims to empty and becomes null, which
                // resets the input instead of searching.
                val query = editText.getText()?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                if (query != null) {
                    backPressCallback.isEnabled = true
                    notifyOnInputQueryChanged(query)
                    showClearButton()
                } else {
                    // Passing false keeps focus and keyboard, so the user can keep typing after
                    // deleting all text.
                    resetInput(false)
                }
                return true
            }
            // Focus may have moved away during the 100 ms delay. In that case nothing is reported
            // and the message falls through to return false.
            MSG_ON_FOCUSED -> if (editText.isFocused) {
                notifyOnHeaderInputViewState(true)
                return true
            }
        }
        return false
    }

    init {
        setupListeners()
        // Registered with the activity as lifecycle owner, so the dispatcher only consults the
        // callback while the activity is started and drops it on destroy.
        activity.onBackPressedDispatcher.addCallback(activity, backPressCallback)
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                GtfsDatabaseStateNotifier.subscribe(this@SearchHeaderInputHelper)
            }

            override fun onStop(owner: LifecycleOwner) {
                GtfsDatabaseStateNotifier.unsubscribe(this@SearchHeaderInputHelper)
            }
        })
    }

    private fun setupListeners() {
        editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(CONST_MAX_QUERY_LENGTH)))
        editText.addTextChangedListener(textWatcher)
        editText.setOnTouchListener { view, event -> onEditTouch(view, event) }
        editText.onFocusChangeListener = focusListener
        editText.setOnEditorActionListener { view, actionId, event -> onEditorAction(view, actionId, event) }
        searchButton.setOnClickListener { view -> onSearchIconClick(view) }
        clearButton.setOnClickListener { view -> onClearClick(view) }
    }

    private fun onEditTouch(view: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            focusEditText()
        }
        // Returning false lets the edit text still handle the touch itself, such as placing the
        // cursor.
        return false
    }

    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The IME search action sends the untrimmed text from the query getter, or null when the
        // field is empty.
        return onEditorActionSearch(actionId, query)
    }

    private fun notifyOnHeaderInputViewState(isUsed: Boolean) {
        queryUsed = isUsed
        notifyAll { l -> l.onInputStateChanged(isUsed) }
    }

    private fun notifyOnInputQueryChanged(query: String?) {
        notifyAll { l -> l.onQuerySubmitted(query) }
        lastQuery = query
    }

    private fun onSearchIconClick(view: View?) {
        focusEditText()
    }

    private fun onEditorActionSearch(actionId: Int, query: String?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            notifyOnInputQueryChanged(query)
            return true
        }
        return false
    }

    private fun onClearClick(view: View?) {
        resetInput(true)
    }

    /**
     * When the field had text, clearing it goes through the attached watcher, so an empty-query
     * message follows 250 ms later and resets the input without clearing focus.
     */
    override fun onDatabaseChecked(hasDatabase: Boolean) {
        if (!hasDatabase) {
            editText.getText()?.clear()
            clearEditFocus()
        }
    }

    /** Whether a search query filters the list. */
    fun hasFilter(): Boolean = !lastQuery.isNullOrEmpty()

    protected fun clearEditFocus() {
        editText.clearFocus()
        editText.setCursorVisible(false)
    }

    /**
     * Listeners get a null query only if a filter was active, and always get the collapsed input
     * state. Passing true also drops focus and hides the keyboard.
     */
    fun resetInput(clearFocus: Boolean) {
        if (clearFocus) {
            clearEditFocus()
        }

        // Listeners are detached so clearing the text does not trigger a new search
        editText.onFocusChangeListener = null
        editText.removeTextChangedListener(textWatcher)
        editText.setText(null)
        editText.onFocusChangeListener = focusListener
        editText.addTextChangedListener(textWatcher)
        hideClearButton()
        if (!lastQuery.isNullOrEmpty()) {
            notifyOnInputQueryChanged(null)
        }
        notifyOnHeaderInputViewState(false)
        if (clearFocus) {
            KeyboardHelper.hideKeyboard(editText)
        }
        backPressCallback.isEnabled = false
        queryUsed = false
    }

    protected fun hideClearButton() {
        if (!animating) {
            // Already transparent, so the button is just made invisible without animating.
            if (clearButton.alpha == 0f) {
                clearButton.visibility = View.INVISIBLE
                animating = false
            } else {
                // Fades out over 400 ms and only then sets INVISIBLE, so the button stays
                // clickable during the fade.
                clearButton.animate().alpha(0.0f).setDuration(CONST_ANIM_INOUT).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        clearButton.visibility = View.INVISIBLE
                        animating = false
                    }

                    override fun onAnimationStart(animation: Animator) {
                        animating = true
                    }
                }).start()
            }
        }
    }

    /**
     * Sends the current untrimmed text, or null when empty, and reports the action as handled.
     * Unlike the debounced path, it does not change the back callback or the clear button.
     */
    fun submitQuery(): Boolean {
        notifyOnInputQueryChanged(query)
        return true
    }

    /**
     * Returns the raw text with surrounding spaces kept, and null only when the field is
     * completely empty.
     */
    val query: String?
        get() {
            val text = editText.text.toString()
            return text.takeIf { it.isNotEmpty() }
        }

    protected fun focusEditText() {
        // clearEditFocus hides the cursor, so it is turned back on before focusing.
        editText.isCursorVisible = true
        editText.requestFocus()
        KeyboardHelper.showKeyboard(editText)
    }

    protected fun showClearButton() {
        if (!animating) {
            // Already opaque, so the button is made visible with no animation.
            if (clearButton.alpha == 1f) {
                clearButton.visibility = View.VISIBLE
                animating = false
            } else {
                clearButton.animate().alpha(1.0f).setDuration(CONST_ANIM_INOUT).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animating = false
                    }

                    override fun onAnimationStart(animation: Animator) {
                        // Visibility is set when the fade starts, so the rise in alpha is seen.
                        clearButton.visibility = View.VISIBLE
                        animating = true
                    }
                }).start()
            }
        }
    }

    companion object {

        /**
         * Delays and durations are in milliseconds: the wait before reporting focus, the typing
         * debounce, and the clear-button fade.
         */
        private const val CONST_EXPAND_DELAY: Long = 100

        private const val CONST_NOTIFY_DELAY: Long = 250

        private const val CONST_ANIM_INOUT: Long = 400

        /**
         * Enforced by the LengthFilter installed in setupListeners.
         */
        private const val CONST_MAX_QUERY_LENGTH: Int = 40

        // Message codes handled by the delayed message handler
        private const val MSG_NOTIFY_SEARCH: Int = 1

        private const val MSG_ON_FOCUSED: Int = 2
    }
}
