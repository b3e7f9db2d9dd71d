package com.torteza.app

import com.torteza.app.datos.Mesa

/**
 * Tira la cuenta temporal que quedó vacía. Un pedido y una mesa normal no se
 * borran. Se cuenta en la base, no con la copia que se tenía en memoria.
 */
suspend fun Caja.borrarTemporalVacia(mesa: Mesa) {
    if (!mesa.temporal) return
    // Only temporary accounts are deleted, and only when the database holds zero items.
    if (db.mesas().cantidadItems(mesa.id) == 0) db.mesas().borrar(mesa)
}
