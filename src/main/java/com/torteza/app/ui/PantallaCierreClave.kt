package com.torteza.app.ui

/** Clave del item en la posición [i], calculada con [key] sobre el elemento de [items]. */
class PantallaCierreClave(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * i must be a valid index into items, or the list access throws. The key returned should stay
     * the same for the same item across updates.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
