package com.torteza.app

import com.torteza.app.datos.Mesa

/**
 * Crea una mesa nueva con el nombre dado, escrito como nombre propio, al final
 * del orden. Devuelve el mensaje de error, o null si la creó.
 */
internal suspend fun Caja.nuevaMesaSinRepetir(nombre: String): String? {
    val nombreLimpio = nombre.trim().nombrePropio()
    if (nombreLimpio.isBlank()) return "Escribe el nombre de la mesa."
    // The duplicate check runs on the normalized name, so differences in spacing or capitals do
    // not get past it.
    if (db.mesas().porNombre(nombreLimpio) != null) return "Ya hay una mesa o cliente llamado $nombreLimpio."
    // Goes after the highest current order; two creations at the same moment could read the same
    // value.
    db.mesas().insertar(Mesa(nombre = nombreLimpio, orden = db.mesas().ultimoOrden() + 1))
    return null
}
