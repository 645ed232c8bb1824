package math

import app.base.ComponentBase

/**
 * Base of the number helpers.
 */
abstract class MathBase : ComponentBase()
