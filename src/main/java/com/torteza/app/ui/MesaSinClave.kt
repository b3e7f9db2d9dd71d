/*
 * A function object that ignores its argument and always returns null.
 */
package com.torteza.app.ui

object MesaSinClave : (Any) -> Any? { override fun invoke(p: Any) = null }
