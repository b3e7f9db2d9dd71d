package com.torteza.app

import com.torteza.app.datos.CuentaPendiente

/** Una cuenta con las líneas que le tocan. */
class CuentaRepartida(val cuenta: CuentaPendiente, val lineas: List<LineaParte>) {
    /**
     * Recomputed on every read, so it always matches the current lines.
     */
    val subtotal get() = lineas.sumOf { it.subtotal }
}
