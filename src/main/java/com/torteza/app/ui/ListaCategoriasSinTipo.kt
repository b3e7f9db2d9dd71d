package com.torteza.app.ui

// Tipo de contenido por defecto: ninguno.
object ListaCategoriasSinTipo : (Any?) -> Nothing? {
    /**
     * Always null, so every row shares the same default content type.
     */
    override fun invoke(item: Any?): Nothing? {
        // The Nothing? return type admits only null, so no other content type can be returned.
        return null
    }
}
