/*
 * Makes the module config an AnimatedIntegerValue without adding members of its own.
 */
package app.adapter.module2

import animation.AnimatedIntegerValue

public interface ModuleConfig: AnimatedIntegerValue
