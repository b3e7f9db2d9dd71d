package com.torteza.app

import com.torteza.app.datos.Usuario

/**
 * Pasa los productos y las cuentas de una mesa a otra y lo anota en la bitácora.
 * Devuelve el texto "origen → destino".
 */
suspend fun Caja.trasladarConCuentas(origenId: Long, destinoId: Long, usuario: Usuario?): String {
    require(origenId != destinoId) { "Escoge otra mesa" }
    val origen = db.mesas().mesaAhora(origenId)
        ?: error("La mesa ya no existe")
    val destino = db.mesas().mesaAhora(destinoId)
        ?: error("La mesa destino ya no existe")
    // Checked before moving anything, so an empty origin never gets closed or deleted.
    require(db.mesas().cantidadItems(origenId) > 0) { "No hay productos para trasladar" }
    db.mesas().moverItems(origenId, destinoId)
    db.cuentas().moverCuentas(origenId, destinoId)
    // El destino queda abierto desde la más antigua de las dos aperturas.
    db.mesas().actualizar(
        destino.copy(abiertaEn = listOfNotNull(origen.abiertaEn, destino.abiertaEn).minOrNull() ?: System.currentTimeMillis())
    )
    // Una cuenta temporal que se vació se borra; una mesa fija solo se cierra.
    if (origen.temporal) db.mesas().borrar(origen)
    else db.mesas().actualizar(origen.copy(abiertaEn = null))
    // The log entry goes on the destination, because the origin may already be deleted.
    anotar(usuario, destino, Bitacora.TRASLADO, null, "${Bitacora.cuenta(origen)} → ${Bitacora.cuenta(destino)}")
    return "${origen.nombre} → ${destino.nombre}"
}
