/*
 * Drives a two-page pager inside the bound layout: page 0 holds a card with an icon, a title label
 * and a progress bar, and page 1 holds a text-entry card with navigation and action icons. Callers
 * change pages through switchMode, switchToMainPage or animateToPage. Each of these first asks
 * Callback.isBusy and does nothing while it returns true, then posts an optional before-hook and
 * runs an optional after-hook once the requested page is selected. Every page selection goes
 * through onPageChanged, which re-enables the controls of the visible page, refreshes the action
 * icon and hint, and arms the back handler only on page 1. It also clears the input without
 * triggering the text watcher. Typed text is debounced on the main looper and sent, trimmed, to
 * every registered SearchListener together with the current SearchMode.
 */
package app.map.overlay

import org.apache.commons.lang3.StringUtils
import animation.ViewAnimator
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.maps.KeyboardHelper
import app.ui.binding.PagerContentBinding
import app.ui.binding.ProgressCardBinding
import app.ui.binding.TextEntryCardBinding
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.viewpager.BaseViewPager
import transformer.ToolbarPageTransformer

/**
 * Construction inflates both cards into the pager, wires all listeners and applies the initial
 * page state without notifying the callback; the callback is queried for isBusy during
 * construction.
 */
class LoadingIndicator(
    private val viewBinder: PagerContentBinding,
    dispatcher: OnBackPressedDispatcher,
    private val callback: Callback
) {
    private val pager: BaseViewPager
        get() = viewBinder.viewpagerItem

    private val contextResources: Resources
        get() = pager.resources

    /**
     * Both card bindings are inflated once from this inflater and reused as the pager's only two
     * page views for the whole lifetime of the object.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(pager.context)

    private val drawerBinding: ProgressCardBinding = ProgressCardBinding.inflate(inflater, pager, false)

    private val searchBinding: TextEntryCardBinding = TextEntryCardBinding.inflate(inflater, pager, false)

    private val progressController = LoadingBarController(drawerBinding.progress)

    /**
     * Set by onOpenStart/onOpenFinished and reset to NONE whenever onPageChanged lands on page 0;
     * it is passed along with each text change and to the mode-change and search-action callbacks.
     */
    private var currentMode = SearchMode.NONE
    private var searchOpen = false
    /**
     * Slide progress from 0.0 (main page fully shown) to 1.0 (search page fully shown), written in
     * onPageScrolled.
     */
    private var pageOffset = 0.0f
    /**
     * Seeded with the callback itself, since Callback extends SearchListener, so the callback also
     * receives debounced text changes unless it is removed later.
     */
    private val listeners = ArrayList<SearchListener>(listOf(callback))

    private val animateByDefault = true
    /**
     * Also used as the text debounce delay in milliseconds, not only for animation.
     */
    private val animationDuration = 250

    /**
     * Created disabled; onPageChanged enables it only while page 1 is current, so back presses on
     * the main page reach other dispatcher callbacks. It goes straight to page 0 with no hooks, so
     * onOpenStart and onCloseStart do not run on this path.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            showMainPage(animateByDefault, null, null)
        }
    }

    /**
     * Registered and unregistered around programmatic clears by resetInput, so only user edits
     * schedule notifications.
     */
    private val textWatcher = object : TextWatcher {
        // Listeners are notified once typing has paused
        private val handler = Handler(Looper.getMainLooper()) { message ->
            handleSearchMessage(message)
        }

        // Reads the live field text rather than the message, trims it with commons-lang
        // StringUtils.trim and maps an empty result to null, so listeners get either non-blank
        // trimmed text or null. Returning true marks the message as handled.
        private fun handleSearchMessage(message: Message): Boolean {
            val raw = searchBinding.input.text?.toString()
            val trimmed = raw?.let { StringUtils.trim(it) }?.toString()
            val text = trimmed?.takeIf { it.isNotEmpty() }

            for (listener in listeners) {
                listener.onSearchTextChanged(text, currentMode)
            }
            return true
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        // Switches capitalisation before debouncing. In sentence mode, a trimmed query of one or
        // two digits ("7", " 42 ") moves to all-caps characters. In all-caps mode, any further
        // edit moves back to sentence mode whatever the text. A pure number type is never changed
        // here. Each edit then removes the pending message 0 and reposts it 250 ms later, so only
        // the last edit in a burst notifies.
        override fun afterTextChanged(s: Editable?) {
            if (hasInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) && isValidQuery(s)) {
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
            } else if (!hasInputType(InputType.TYPE_CLASS_NUMBER) && hasInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)) {
                setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
            }

            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, animationDuration.toLong())
        }

        // True only for one- or two-character trimmed text made entirely of digits: "5" and "12"
        // pass, while "123", "1a" and "" fail.
        private fun isValidQuery(query: CharSequence?): Boolean {
            if (query == null) {
                return false
            }

            val trimmed = StringUtils.trim(query.toString()).toString()
            val normalized = if (trimmed.isNullOrEmpty()) null else trimmed

            return if (normalized != null && normalized.isNotEmpty() &&
                (normalized.length == 1 || normalized.length == 2)
            ) {
                TextUtils.isDigitsOnly(normalized)
            } else {
                false
            }
        }
    }

    init {
        ViewAnimator.applyTo(
            views = arrayOf<View>(drawerBinding.icon, searchBinding.icon, searchBinding.actionIcon)
        )

        // Both pages stay attached, and the transformer is applied in reverse drawing order as the
        // first argument requests.
        pager.setDurationScroll(350)
        pager.setPageTransformer(true, ToolbarPageTransformer())
        pager.offscreenPageLimit = 2
        pager.isPagingEnabled = false

        // A fixed two-page adapter whose page keys are the root views themselves, so
        // isViewFromObject can compare the view to the key directly; any position other than 0 or
        // 1 throws.
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = 2

            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = when (position) {
                    0 -> drawerBinding.root
                    1 -> searchBinding.root
                    else -> throw RuntimeException("Invalid request => $position")
                }
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }

        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            // Restores the card elevation from a dimension resource on both cards once scrolling
            // has stopped.
            private fun updateCardElevation() {
                val elevation = drawerBinding.card.resources.getDimension(2131165365)
                drawerBinding.card.cardElevation = elevation
                searchBinding.card.cardElevation = elevation
            }

            override fun onPageSelected(position: Int) {
                onPageChanged(position, true)
            }

            // Elevation is dropped to zero while pages move. The slide value always measures
            // progress toward the search page: from page 0 with offset 0.3 it reports 0.3, and
            // from page 1 with offset 0.3 it reports 1 - 0.3 = 0.7.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                drawerBinding.card.cardElevation = 0.0f
                searchBinding.card.cardElevation = 0.0f

                if (position == 0) {
                    pageOffset = positionOffset
                    callback.onSlide(positionOffset)
                } else if (position == 1) {
                    pageOffset = 1.0f - positionOffset
                    callback.onSlide(pageOffset)
                }
            }

            // State 0 is ViewPager.SCROLL_STATE_IDLE; the restore is posted so it runs after the
            // pager finishes its current settle pass.
            override fun onPageScrollStateChanged(state: Int) {
                if (state == 0) {
                    pager.post { this.updateCardElevation() }
                }
            }
        })

        drawerBinding.icon.setOnClickListener { this.onBackClicked(it) }
        searchBinding.icon.setOnClickListener { this.onNavigationClicked(it) }
        searchBinding.actionIcon.setOnClickListener { this.onEndIconClicked(it) }
        searchBinding.input.setOnEditorActionListener { view, actionId, event ->
            this.onEditorAction(view, actionId, event)
        }

        viewBinder.tabs.adapter = ChipMenuAdapter { this.onChipClicked(it) }

        // Registration order matters: the dispatcher gives the most recently added enabled
        // callback priority.
        dispatcher.addCallback(backCallback)

        // Moves to page 0 without animation; if the pager is already there, no page change fires,
        // so the initial state is applied explicitly on the next line with notify set to false.
        showMainPage(false, null, null)
        onPageChanged(pager.currentItem, false)
    }

    private fun bindFocusListener() {
        searchBinding.input.setOnFocusChangeListener { view, hasFocus ->
            this.onFocusChanged(view, hasFocus)
        }
    }

    private fun onFocusChanged(view: View, hasFocus: Boolean) {
        callback.onFocusChange(hasFocus)
    }

    private fun removeTextWatcher() {
        searchBinding.input.removeTextChangedListener(textWatcher)
    }

    /**
     * A SearchMode value of -1 means no end icon or no hint; a missing hint shows "-". On the
     * search page, a mode without its own icon falls back to an icon chosen by the current input
     * type.
     */
    private fun updateEndIconAndHint() {
        var showEndIcon = false
        if (currentMode.endIcon != -1) {
            searchBinding.actionIcon.setImageResource(currentMode.endIcon)
            searchBinding.actionIcon.visibility = View.VISIBLE
            showEndIcon = true
        } else {
            searchBinding.actionIcon.setImageDrawable(null)
            searchBinding.actionIcon.visibility = View.GONE
        }

        searchBinding.input.imeOptions = currentMode.imeOptions
        searchBinding.input.hint = if (currentMode.hint == -1) {
            "-"
        } else {
            contextResources.getString(currentMode.hint)
        }

        if (isSearchPage() && !showEndIcon) {
            updateEndIconForInput()
        }
    }

    /**
     * Enables exactly one page's controls and disables the other page's, so the hidden card cannot
     * take clicks or focus. A pager position other than 0 or 1 throws.
     */
    private fun updateViewVisibility() {
        val currentItem = pager.currentItem
        if (currentItem != 0) {
            if (currentItem != 1) {
                throw RuntimeException("Invalid pager position")
            }
            setViewEnabled(drawerBinding.icon, false)
            setViewEnabled(drawerBinding.layout, false)
            setViewEnabled(searchBinding.container, true)
            setViewEnabled(searchBinding.input, true)
            setViewEnabled(searchBinding.icon, true)
            setViewEnabled(searchBinding.actionIcon, true)
        } else {
            setViewEnabled(drawerBinding.icon, true)
            setViewEnabled(drawerBinding.layout, true)
            setViewEnabled(searchBinding.container, false)
            setViewEnabled(searchBinding.input, false)
            setViewEnabled(searchBinding.icon, false)
            setViewEnabled(searchBinding.actionIcon, false)
        }
    }

    /**
     * Text fields and image views are switched with isEnabled; containers and other views only
     * lose clickability and focusability and keep their enabled state.
     */
    private fun setViewEnabled(view: View, enable: Boolean) {
        if (view is EditText || view is AppCompatImageView) {
            view.isEnabled = enable
        } else {
            view.isClickable = enable
            view.isFocusable = enable
        }
    }

    private fun updateEndIconForInput() {
        // Compares for exact equality, so only a plain number class with no flags selects the
        // first icon.
        if (searchBinding.input.inputType == InputType.TYPE_CLASS_NUMBER) {
            searchBinding.actionIcon.setImageResource(2131231165)
        } else {
            searchBinding.actionIcon.setImageResource(2131230956)
        }

        searchBinding.actionIcon.visibility = View.VISIBLE
    }

    private fun isCurrentPage(id: Int): Boolean {
        return pager.currentItem == id
    }

    /**
     * Runs as the after-hook when switchMode leaves page 0. It rebinds the focus listener removed
     * in onOpenStart, requests the keyboard and reports mode 1 as settled before running the
     * caller's hook.
     */
    private fun onCloseFinished(onAfter: (() -> Unit)?) {
        searchOpen = false
        bindFocusListener()
        showKeyboard()
        callback.onModeSettled(1)
        onAfter?.invoke()
    }

    /**
     * Runs as the before-hook when switchMode leaves page 1, so focus changes stop reaching the
     * callback during the transition.
     */
    private fun onOpenStart(type: SearchMode) {
        currentMode = type
        searchOpen = true
        clearFocusListener()
        updateViewVisibility()
        callback.onModeOpened(0)
    }

    private fun onCloseStart(onAfter: (() -> Unit)?) {
        searchOpen = false
        hideKeyboard()
        callback.onModeSettled(0)
        onAfter?.invoke()
    }

    private fun onOpenFinished(type: SearchMode) {
        currentMode = type
        searchOpen = true
        updateEndIconAndHint()
        updateViewVisibility()
        callback.onModeOpened(1)
    }

    private fun onBackClicked(view: View) {
        callback.onBackPressed(view)
    }

    private fun onNavigationClicked(view: View) {
        switchMode(SearchMode.NONE, null)
    }

    private fun onEndIconClicked(view: View) {
        callback.onSearchAction(view, currentMode)
    }

    /**
     * Search and Done hide the keyboard; every action, including unhandled ones, returns true, so
     * the editor treats all of them as consumed.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                hideKeyboard()
                return true
            }
            EditorInfo.IME_ACTION_DONE -> {
                hideKeyboard()
                return true
            }
        }
        return true
    }

    private fun resetCurrentMode() {
        currentMode = SearchMode.NONE
    }

    private fun onChipClicked(chip: ChipMenuItem) {
        callback.onChipSelected(chip.groupType, chip.id, chip.payload)
    }

    private fun showSearchPage(animate: Boolean, onBefore: (() -> Unit)?, onAfter: (() -> Unit)?) {
        animateToPage(
            1, animate,
            onBefore?.let { Runnable { it() } },
            onAfter?.let { Runnable { it() } }
        )
    }

    private fun showMainPage(animate: Boolean, onBefore: (() -> Unit)?, onAfter: (() -> Unit)?) {
        animateToPage(
            0,
            animate,
            onBefore?.let { Runnable { it() } },
            onAfter?.let { Runnable { it() } }
        )
    }

    /**
     * Runs on every selection and once at construction. Icon and hint are refreshed before the
     * mode reset below, so they still reflect the previous mode, and onModeChanged also receives
     * that mode. The mode goes back to NONE only after listeners have been told.
     */
    private fun onPageChanged(position: Int, notify: Boolean) {
        updateViewVisibility()
        updateEndIconAndHint()
        backCallback.isEnabled = position == 1
        drawerBinding.root.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
        searchBinding.root.visibility = if (position == 1) View.VISIBLE else View.INVISIBLE

        val isMain = isMainIndex(position)
        val isSearch = isSearchIndex(position)

        // Both checks cover the only valid positions, so the input is cleared and set back to
        // sentence case on every page change.
        if (isMain || isSearch) {
            resetInput(false)
        }

        if (notify) {
            callback.onModeChanged(position, currentMode)
        }

        if (isMainPage()) {
            resetCurrentMode()
        }
    }

    private fun addTextWatcher() {
        searchBinding.input.addTextChangedListener(textWatcher)
    }

    private fun clearFocusListener() {
        searchBinding.input.onFocusChangeListener = null
    }

    private fun hideKeyboardAndClearFocus() {
        KeyboardHelper.hideKeyboard(searchBinding.input)
        searchBinding.input.clearFocus()
    }

    private fun showKeyboardAndFocus() {
        searchBinding.input.requestFocus()
        KeyboardHelper.showKeyboard(searchBinding.input)
    }

    /**
     * With notifyInner false the watcher is detached first, so neither the clear nor the type
     * change schedules a debounced notification; a message already pending from earlier typing is
     * not cancelled.
     */
    private fun resetInput(notifyInner: Boolean) {
        if (!notifyInner) {
            removeTextWatcher()
        }

        clearText()
        setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        if (!notifyInner) {
            addTextWatcher()
        }
    }

    /**
     * Returns without running onAfter while the callback is busy; on page 0 it runs onAfter
     * immediately, otherwise it goes through switchMode.
     */
    fun switchToMainPage(onAfter: (() -> Unit)?) {
        if (callback.isBusy()) {
            return
        }

        if (isMainPage()) {
            onAfter?.invoke()
        } else {
            switchMode(SearchMode.NONE, onAfter)
        }
    }

    /**
     * Toggles between the pages. From page 0, onOpenFinished is posted as the before-hook and
     * onCloseFinished runs after page 1 is selected. From page 1, onOpenStart is posted and
     * onCloseStart runs after page 0 is selected.
     */
    fun switchMode(type: SearchMode = SearchMode.NONE, onAfter: (() -> Unit)? = null) {
        if (callback.isBusy()) {
            return
        }

        if (isMainPage()) {
            showSearchPage(animateByDefault, { onOpenFinished(type) }, { onCloseFinished(onAfter) })
        } else {
            showMainPage(animateByDefault, { onOpenStart(type) }, { onCloseStart(onAfter) })
        }
    }

    fun setTitleRes(title: Int) {
        drawerBinding.label.setTitle(title)
    }

    /**
     * Both scheduling methods only delegate to the progress controller, show for the after-hook
     * and hide for the before-hook.
     */
    fun scheduleOnAfter(onAfter: (() -> Unit)? = null) {
        progressController.show(onAfter)
    }

    fun scheduleOnBefore(onBefore: (() -> Unit)? = null) {
        progressController.hide(onBefore)
    }

    fun getInputType(): Int = searchBinding.input.inputType

    fun hasInputType(type: Int): Boolean = getInputType() == type

    fun isSearchPage(): Boolean = isCurrentPage(1)

    fun isMainPage(): Boolean = isCurrentPage(0)

    fun removeListener(callback: SearchListener) {
        listeners.remove(callback)
    }

    /**
     * Both keyboard methods post to the input view, so they run on a later main-thread turn after
     * the current page-change or text work has returned.
     */
    fun hideKeyboard() {
        searchBinding.input.post {
            hideKeyboardAndClearFocus()
        }
    }

    fun showKeyboard() {
        searchBinding.input.post {
            showKeyboardAndFocus()
        }
    }

    /**
     * Any type other than plain number, including the all-caps text type, switches to number;
     * number switches back to sentence-case text. The change is logged, then the end icon and
     * keyboard are refreshed so the icon matches the new type.
     */
    fun toggleKeyboardType() {
        val inputType = if (!hasInputType(InputType.TYPE_CLASS_NUMBER)) {
            InputType.TYPE_CLASS_NUMBER
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        }

        if (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES == inputType) {
            FlowHelper.logAction(FlowHelper.ActionType.H_SEARCH_KEYBOARD_TYPE_INTO_TEXT)
        } else if (InputType.TYPE_CLASS_NUMBER == inputType) {
            FlowHelper.logAction(FlowHelper.ActionType.H_SEARCH_KEYBOARD_TYPE_INTO_NUMBER)
        }

        setInputType(inputType)
        updateEndIconAndHint()
        showKeyboard()
    }

    fun addListener(callback: SearchListener) {
        listeners.add(callback)
    }

    fun setInputType(inputType: Int) {
        searchBinding.input.inputType = inputType
    }

    fun setGroupItems(groupType: GroupType, items: List<ChipMenuItem>) {
        // Returns quietly only when the tab strip has no adapter; an adapter of another type fails
        // the cast.
        val adapter = viewBinder.tabs.adapter as ChipMenuAdapter? ?: return
        adapter.updateGroup(groupType, items)
    }

    fun setChipMenuVisible(visible: Boolean) {
        viewBinder.tabs.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun clearGroup(groupType: GroupType) {
        val adapter = viewBinder.tabs.adapter as ChipMenuAdapter? ?: return
        adapter.updateGroup(groupType, null)
    }

    fun clearText() {
        searchBinding.input.text?.clear()
    }

    /**
     * The before-hook is posted first, so it runs before the after-hook, which is also posted. If
     * the pager is already on the requested page, the after-hook is posted at once. Otherwise a
     * one-shot PageSettleListener posts it when that page is selected. Nothing runs, hooks
     * included, while the callback is busy.
     */
    fun animateToPage(requestedPosition: Int, animate: Boolean, onBefore: Runnable?, onAfter: Runnable?) {
        if (callback.isBusy()) {
            return
        }

        if (onBefore != null) {
            pager.post(onBefore)
        }

        if (pager.currentItem == requestedPosition) {
            postRunnable(onAfter, this)
        } else {
            pager.addOnPageChangeListener(PageSettleListener(requestedPosition, this, onAfter))
            pager.setCurrentItem(requestedPosition, animate)
        }
    }

    fun getChipMenuHeight(): Int = viewBinder.tabs.height

    fun getPagerBottom(): Int = pager.bottom + pager.height

    companion object {
        private fun postRunnable(runnable: Runnable?, loadingIndicator: LoadingIndicator) {
            if (runnable != null) {
                loadingIndicator.pager.post(runnable)
            }
        }

        fun isSearchIndex(index: Int): Boolean = index == 1

        fun isMainIndex(index: Int): Boolean = index == 0
    }

    interface SearchListener {
        fun onSearchTextChanged(text: String?, type: SearchMode)
    }

    /**
     * One-shot listener: it ignores selections of other pages, and on the requested page it posts
     * onAfter and unregisters itself.
     */
    class PageSettleListener(
        private val requestedPosition: Int,
        private val loadingIndicator: LoadingIndicator,
        private val onAfter: Runnable?
    ) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (this.requestedPosition == position) {
                postRunnable(this.onAfter, this.loadingIndicator)
                this.loadingIndicator.pager.removeOnPageChangeListener(this)
            }
        }
    }

    /**
     * isBusy gates every page transition. In the code shown here, onModeOpened and onModeSettled
     * receive 0 at the start of a switch and 1 at its end, while onModeChanged receives the pager
     * position.
     */
    interface Callback : SearchListener {
        fun onModeChanged(mode: Int, state: SearchMode)

        fun onChipSelected(selectedId: GroupType, itemId: Int, payload: Any?)

        fun onSearchAction(view: View, state: SearchMode)

        fun onBackPressed(view: View)

        fun onSlide(slideOffset: Float)

        fun isBusy(): Boolean

        fun onModeSettled(mode: Int)

        fun onFocusChange(focused: Boolean)

        fun onModeOpened(mode: Int)
    }

    /**
     * -1 in endIcon or hint marks the absence of an icon or hint, which updateEndIconAndHint
     * checks before using them as resource ids.
     */
    enum class SearchMode(val imeOptions: Int, val endIcon: Int, val hint: Int) {
        NONE(EditorInfo.IME_ACTION_NONE, -1, -1),
        SEARCH(EditorInfo.IME_ACTION_SEARCH, -1, 2132017718)
    }
}
