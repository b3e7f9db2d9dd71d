package com.torteza.app.ui

/** Tipo de contenido del item en la posición [i], calculado con [contentType]. */
class PantallaCierreTipo(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * i must be a valid index into items. The value returned comes straight from contentType.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
