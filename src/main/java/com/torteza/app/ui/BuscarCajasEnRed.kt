package com.torteza.app.ui

import com.torteza.app.sync.Mesero

/** Busca cajas en el wifi y agrega las que encuentre. */
internal suspend fun buscarCajasEnRed() {
    // Scan results are passed to agregarEncontradas, which adds them rather than resetting the
    // list.
    Mesero.agregarEncontradas(Mesero.buscarEnRed())
}
