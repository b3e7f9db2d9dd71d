package com.torteza.app.ui

/** Tipo de contenido por defecto de cada item de la lista: siempre null. */
object PantallaCierreSinTipo : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one content type, so Compose may reuse any
     * item's slot for any other.
     */
    override fun invoke(item: Any?): Nothing? = null
}
