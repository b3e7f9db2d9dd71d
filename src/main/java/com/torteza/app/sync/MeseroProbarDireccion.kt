/*
 * Probes a typed host[:port] with GET /hola and builds a Caja from the reply, or returns null on
 * any failure.
 */
package com.torteza.app.sync

import com.torteza.app.sync.Mesero.Caja
import com.torteza.app.sync.Mesero.pedir

import org.json.JSONObject

// --- Adición manual: clavar IP[:puerto] ---
internal fun probarDireccion(direccion: String): Caja? {
    val partes = direccion.trim().split(":")
    val host = partes[0]
    val puerto = partes.getOrNull(1)?.toIntOrNull() ?: Principal.PUERTO
    return try {
        val o = JSONObject(pedir("GET", "http://$host:$puerto/hola", null))
        Caja(
            o.optString("negocio").ifBlank { "Mi Comanda" },
            host, puerto, o.optString("lic")
        )
    } catch (e: Exception) {
        null
    }
}
