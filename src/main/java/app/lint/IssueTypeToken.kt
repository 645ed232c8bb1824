/*
 * Gson type token for ToggleableIssue, built as an anonymous subclass so the type argument
 * survives to runtime.
 */
package app.lint

import com.google.gson.reflect.TypeToken

val TOKEN: TypeToken<ToggleableIssue> = object : TypeToken<ToggleableIssue>() {

}
