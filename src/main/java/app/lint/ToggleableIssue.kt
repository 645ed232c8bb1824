/*
 * Issue whose suppression mirrors isDisabled, which is false unless a subclass overrides it.
 */
package app.lint

public abstract class ToggleableIssue : Issue() {
    public override val isSuppressed: Boolean
        get() = isDisabled
    public open val isDisabled: Boolean
        get() = false
}
