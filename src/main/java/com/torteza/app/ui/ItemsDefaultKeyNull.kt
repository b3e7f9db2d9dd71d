package com.torteza.app.ui

/**
 * Key selector that always returns null, so no explicit key is given.
 */
internal object ItemsDefaultKeyNull : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
