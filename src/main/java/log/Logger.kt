/*
 * Declares five log levels whose tag and message arrive as lambdas, so implementations can skip
 * building unused strings.
 */
package log

interface Logger {
    fun debug(tag: () -> String, msg: () -> String): Int
    fun error(tag: () -> String, msg: () -> String): Int
    fun info(tag: () -> String, msg: () -> String): Int
    fun errorThrowable(tag: () -> String, msg: () -> String, throwable: (() -> Throwable)?): Int
    fun warn(tag: () -> String, msg: () -> String): Int
}
