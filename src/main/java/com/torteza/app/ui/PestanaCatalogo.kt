package com.torteza.app.ui

// Las pestañas del catálogo, en orden, con su nombre para mostrar.
internal enum class PestanaCatalogo(val titulo: String) {
    /**
     * Declaration order is the tab order shown.
     */
    PRODUCTOS("Productos"),
    CATEGORIAS("Categorías")
}
