/*
 * Severity levels; Issue ordering follows declaration order, so WARNING sorts lowest and HIDDEN
 * highest.
 */
package app.lint

public enum class Severity {
    WARNING,
    ERROR,
    HIDDEN
}
