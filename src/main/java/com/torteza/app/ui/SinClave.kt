/*
 * A key function that returns null for every item.
 */
package com.torteza.app.ui

internal object SinClave : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
