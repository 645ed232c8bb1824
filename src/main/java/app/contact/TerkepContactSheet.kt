/*
 * A bottom-sheet contact form that collects a name, e-mail, subject and message, checks them,
 * shows a live text preview of the message it would send, and sends it by e-mail or through a
 * share dialog. Each text change goes to a main-thread handler that waits for a pause in typing
 * and then calls updatePreview. updatePreview re-checks only fields that already show an error and
 * rebuilds the preview from buildMessageBody. The two send clicks go through sendFeedback, which
 * checks every field and falls back from e-mail to the share dialog. The installation id fetched
 * in onCreateView is added to the message once it has arrived.
 */
package app.contact

import sheet.SheetViewModel
import app.maps.ClipboardHelper
import app.maps.EmailValidator
import util.FeedbackDialog
import app.maps.ActionLauncher
import text.StringHelper
import ui.TextViewUtils
import animation.ViewAnimator
import app.home.agency.AbstractAgencyFragment
import app.ui.binding.ExpandableFormBinding
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ActionType
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent
import hu.hd.jalterix.view.expandable.ExpandableLayout

/**
 * Binding and view model types come from AbstractAgencyFragment, which supplies binding,
 * viewModel, presenter and showInfo used throughout.
 */
class TerkepContactSheet : AbstractAgencyFragment<ExpandableFormBinding, SheetViewModel.AgencyPayload>() {

    // Leaving with typed input needs a second back press within 2 seconds
    private val backCallback = object : OnBackPressedCallback(false) {
        // Starts at -1, so a first press can never fall inside the 2000 ms window for any real
        // clock time.
        private var lastBackPress: Long = -1L

        override fun handleOnBackPressed() {
            // The order of the checks matters: scroll to the top first, then pop an inner page,
            // and only then leave the sheet.
            if (viewModel.hasScrolledContent() && !binding.scrollView.isAtTop()) {
                binding.scrollView.tryScrollToTop()
            } else if (viewModel.hasPreviousPage()) {
                viewModel.popPage()
            } else if (hasAnyInput()) {
                // Example: a first press at 10000 ms stores that time, and a second press at 11500
                // ms passes because 12000 > 11500, so the sheet closes. A press at 12500 ms would
                // instead restart the window and show the hint again.
                if (lastBackPress + 2000 > System.currentTimeMillis()) {
                    viewModel.goBack()
                } else {
                    lastBackPress = System.currentTimeMillis()
                    showInfo(R.string.test_locusscheme_listener_title)
                }
            } else {
                viewModel.goBack()
            }
        }
    }
    /**
     * Stays null until the installation id request in onCreateView succeeds. Until then
     * buildMessageBody leaves out the identifier line.
     */
    private var installationId: String? = null

    // Refreshes the preview once typing has paused
    private val handler = Handler(Looper.getMainLooper()) {
        // A delayed message can arrive after the fragment is detached, when binding and resources
        // are no longer usable.
        if (isAdded) {
            updatePreview()
        }
        true
    }

    /**
     * The error text is set before error mode is switched on. validateFields later reads
     * isErrorEnabled to decide which fields to re-check.
     */
    private fun showError(layout: TextInputLayout, error: String) {
        layout.setError(error)
        layout.isErrorEnabled = true
        layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    private fun clearError(layout: TextInputLayout) {
        layout.setError(null)
        layout.isErrorEnabled = false
    }

    private fun onSuccess() {
        showInfo(R.string.app_review_animation)
    }

    /**
     * The message is copied to the clipboard so the user can still paste it elsewhere.
     */
    private fun onSendFallback(shareSheetMessage: String) {
        showInfo(R.string.app_review_database)
        ClipboardHelper.copy(requireContext(), "ExampleTeam", shareSheetMessage)
    }

    override fun getScreenContent(): ScreenContent = ScreenContent.BS_H_CONTACT

    override fun onAlphaScrimChanged(alpha: Float, alphaReversed: Float) {
        super.onAlphaScrimChanged(alpha, alphaReversed)
        binding.icon.applyBackRotation(alpha)
    }

    /**
     * With showError false every field is checked; with true only fields that already show an error
     * are checked. Stops at the first failing field, so at most one error is shown per call.
     */
    private fun validateFields(showError: Boolean): Boolean {
        val name = getNameText()
        val email = getEmailText()
        val subject = getSubjectText()
        val message = getBodyText()

        // When called from updatePreview, a field with no error is skipped even if empty. The
        // preview is therefore built as long as no field currently shows an error.
        if (!showError || binding.tertiaryInputLayout.isErrorEnabled) {
            if (name.isNullOrEmpty()) {
                showError(binding.tertiaryInputLayout, "Kötelező!")
                return false
            }
            clearError(binding.tertiaryInputLayout)
        }

        if (!showError || binding.secondaryInputLayout.isErrorEnabled) {
            if (email.isNullOrEmpty()) {
                showError(binding.secondaryInputLayout, "Kötelező!")
                return false
            } else if (!EmailValidator.isValidEmail(email)) {
                showError(binding.secondaryInputLayout, "Érvénytelen!")
                return false
            }
            clearError(binding.secondaryInputLayout)
        }

        if (!showError || binding.quaternaryInputLayout.isErrorEnabled) {
            if (subject.isNullOrEmpty()) {
                showError(binding.quaternaryInputLayout, "Kötelező!")
                return false
            }
            clearError(binding.quaternaryInputLayout)
        }

        if (!showError || binding.primaryInputLayout.isErrorEnabled) {
            if (message.isNullOrEmpty()) {
                showError(binding.primaryInputLayout, "Kötelező!")
                return false
            }
            clearError(binding.primaryInputLayout)
        }

        return true
    }

    private fun buildMessageBody(): SpannableStringBuilder {
        val messageBuilder = SpannableStringBuilder()
        // An entry is dropped only when its text is null. If both are null, the list becomes null
        // and no key-value lines are written.
        val keyValuePairs = listOf(
            "Tárgy" to getSubjectText(),
            "Email" to getEmailText()
        ).filter { it.second !== null }.ifEmpty { null }

        messageBuilder.appendLine("Tisztelt ExampleTeam!")
        messageBuilder.append('\n')

        keyValuePairs?.forEach { (key, value) ->
            messageBuilder.append("$key: $value").appendLine()
        }

        val body = getBodyText()
        // The blank separator line before the message is added only when at least one key-value
        // line precedes it.
        if (body !== null) {
            if (keyValuePairs !== null && keyValuePairs.isNotEmpty()) {
                messageBuilder.append('\n')
            }
            messageBuilder.append("Üzenet: $body").append('\n')
        }

        messageBuilder.append('\n')
        messageBuilder.appendLine("Alkalmazás:")
        messageBuilder.appendLine("- Név: ${resources.getString(R.string.app_name)}")
        messageBuilder.appendLine("- Verzió: 4.0.1 - 401")
        messageBuilder.appendLine("- Csomagnév: hu.hd.jalterix.mav")
        // Only present once the asynchronous installation id lookup has finished.
        installationId?.let { messageBuilder.appendLine("- Azonosító: \"$it\"") }

        messageBuilder.append('\n')
        messageBuilder.appendLine("Üdvözlettel")
        // A fixed fallback signature is used when no name was entered.
        messageBuilder.append(getNameText() ?: "Felhasználó")

        return messageBuilder
    }

    private fun clearFields() {
        // Each setText fires the text watchers, so clearing also schedules a preview refresh that
        // hides the clear icon again.
        for (input in getInputFields()) {
            input.setText(null)
        }
    }

    private fun getBodyText(): String? {
        return TextViewUtils.textOf(binding.primaryInput)
    }

    private fun getEmailText(): String? {
        return TextViewUtils.textOf(binding.secondaryInput)
    }

    private fun getNameText(): String? {
        return TextViewUtils.textOf(binding.tertiaryInput)
    }

    private fun getSubjectText(): String? {
        return TextViewUtils.textOf(binding.quaternaryInput)
    }

    /**
     * Order is name, e-mail, subject, message, the same order in which validateFields checks them.
     */
    private fun getInputFields(): List<TextInputEditText> {
        return listOf(
            binding.tertiaryInput,
            binding.secondaryInput,
            binding.quaternaryInput,
            binding.primaryInput
        )
    }

    private fun hasAnyInput(): Boolean {
        // Sums the lengths of all four fields, so a single typed character in any field is enough
        // to return true.
        return listOf(
            StringHelper.lengthOf(getNameText()),
            StringHelper.lengthOf(getEmailText()),
            StringHelper.lengthOf(getSubjectText()),
            StringHelper.lengthOf(getBodyText())
        ).sum() > 0
    }

    /**
     * Called only from the debounce handler, 250 ms after the last text change.
     */
    private fun updatePreview() {
        binding.clearIcon.visibility = if (hasAnyInput()) View.VISIBLE else View.GONE

        if (validateFields(true)) {
            val body = buildMessageBody()
            binding.detailsTitle.setText(body, TextView.BufferType.SPANNABLE)
        } else {
            binding.detailsTitle.setText("", TextView.BufferType.NORMAL)
        }
    }

    /**
     * The action is logged before validation, so failed attempts are logged too. An e-mail
     * fallback logs the shared action as well.
     */
    private fun sendFeedback(isEmail: Boolean) {
        if (isEmail) {
            FlowHelper.logAction(ActionType.H_CONTACT_EMAILED)
        } else {
            FlowHelper.logAction(ActionType.H_CONTACT_SHARED)
        }

        // Full validation marks the first failing field and stops the send.
        if (!validateFields(false)) {
            return
        }

        val agencyName = getString(R.string.app_jalterix)
        // Validation just passed, so the subject is non-null, which the non-null assertion relies
        // on.
        val message = getSubjectText()!!
        val subject = "Visszajelzés: $message"
        val shareSheetMessage = buildMessageBody().toString()

        if (isEmail) {
            // Falls back to the share dialog when no e-mail app handles the request
            if (ActionLauncher.sendEmail(presenter, agencyName, subject, shareSheetMessage)) {
                onSuccess()
            } else {
                // Re-enters with isEmail false, which validates again and opens the share dialog
                // with the same content.
                sendFeedback(false)
            }
        } else {
            val feedback = FeedbackDialog.create(presenter)
            feedback.setTitle(agencyName)
            feedback.setMessage(subject)
            feedback.setBody(shareSheetMessage)
            // The first lambda runs on the dialog action. The trailing lambda runs the clipboard
            // fallback.
            feedback.setAction(R.string.app_review_firestore, { onSuccess() }) {
                onSendFallback(shareSheetMessage)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When already loaded, the binding, listeners and back callback below are not set up
        // again.
        if (isLoaded) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        setBinding(ExpandableFormBinding.inflate(inflater, container, false))

        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        presenter.onBackPressedDispatcher
            .addCallback(this, backCallback)

        ViewAnimator.setAlpha(views = arrayOf(binding.icon, binding.clearIcon, binding.caption, binding.submitButton))

        binding.frame.setOnClickListener {
            viewModel.close()
        }

        binding.icon.setOnClickListener {
            // The toolbar icon reuses the full back-press logic, including the double-press rule.
            backCallback.handleOnBackPressed()
        }

        binding.clearIcon.setOnClickListener {
            clearFields()
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

        binding.caption.setOnClickListener {
            sendFeedback(false)
        }

        binding.submitButton.setOnClickListener {
            sendFeedback(true)
        }

        binding.heading.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            view.post {
                // Posting defers the selection check until after the focus change has been
                // processed.
                if (hasFocus && binding.heading.hasSelection()) {
                    ClipboardHelper.copy(view.context, "ExampleTeam", TextViewUtils.textOf(binding.heading)!!)
                }
            }
        }

        binding.detailsTitle.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            view.post {
                TextViewUtils.textOf(binding.detailsTitle)?.let {
                    ClipboardHelper.copy(view.context, "ExampleTeam", it)
                }
            }
        }

        // Every field gets the same touch handling and the same debounced preview refresh.
        for (input in getInputFields()) {
            // Keeps the parent scroll view from stealing the gesture while touching a field
            input.setOnTouchListener { inputView, event ->
                inputView.parent.requestDisallowInterceptTouchEvent(true)
                // ACTION_MASK removes the pointer index bits, so multi-touch events compare
                // correctly.
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    inputView.parent.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false leaves the event to the field itself, so cursor placement and
                // selection keep working.
                return@setOnTouchListener false
            }

            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Removing the pending message first restarts the 250 ms delay. Text typed
                    // every 100 ms therefore refreshes the preview only once, 250 ms after the
                    // last keystroke.
                    handler.removeMessages(0)
                    handler.sendEmptyMessageDelayed(0, 250)
                }
            })
        }

        binding.section.setOnClickListener { view ->
            if (binding.expandable.isCollapsed) {
                // Opening the preview requires every field to pass. Closing it needs no check.
                if (!validateFields(false)) {
                    return@setOnClickListener
                }
                FlowHelper.logAction(ActionType.H_CONTACT_PREVIEW_OPENED)
            } else {
                FlowHelper.logAction(ActionType.H_CONTACT_PREVIEW_CLOSED)
            }
            binding.expandable.toggle()
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

        binding.expandable.setOnExpansionUpdateListener(object : ExpandableLayout.OnExpansionUpdateListener {
            override fun onExpansionUpdate(fraction: Float, state: ExpandableLayout.ExpansionState) {
                // Example: halfway through the animation, fraction 0.5 turns the arrow by 45
                // degrees.
                binding.expandArrow.rotation = fraction * 90.0f
                if (ExpandableLayout.ExpansionState.EXPANDED.equals(state)) {
                    // Scrolls once the expansion is complete so the opened preview comes into
                    // view.
                    binding.scrollView.scrollToView(binding.section)
                }
            }
        })

        // The result arrives asynchronously, and failures leave installationId null.
        FirebaseInstallations.getInstance().id.addOnSuccessListener { id ->
            installationId = id
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    public override fun onPause() {
        // The callback is active only while the fragment is resumed, so back presses are not
        // intercepted while it is paused.
        backCallback.isEnabled = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        backCallback.isEnabled = true
    }

    public override fun onStart() {
        super.onStart()
        // Refreshes and renders the view model state each time the fragment becomes visible.
        viewModel.refresh(render = true)
    }

}
