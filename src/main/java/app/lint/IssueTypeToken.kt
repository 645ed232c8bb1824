package app.lint

import app.reflect.TypeTokens

/**
 * An anonymous subclass records ToggleableIssue as its generic supertype argument, which survives
 * erasure.
 */
val TOKEN: TypeTokens.TypeToken<ToggleableIssue> = object : TypeTokens.TypeToken<ToggleableIssue>() {

}
