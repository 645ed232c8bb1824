package app.lint

public abstract class Issue : Comparable<Issue> {
    public abstract val severity: Severity

    // Sorts by severity; on a tie, an issue that is not suppressed sorts after a suppressed one
    public override fun compareTo(other: Issue): Int {
        // Enum declaration order decides this: WARNING < ERROR < HIDDEN.
        val delta = severity.compareTo(other.severity)
        if (delta == 0 && !isSuppressed && other.isSuppressed) {
            return 1
        }
        if (delta == 0 && isSuppressed && !other.isSuppressed) {
            return -1
        }

        return delta
    }

    public abstract val isSuppressed: Boolean
}
