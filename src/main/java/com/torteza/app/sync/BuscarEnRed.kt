package com.torteza.app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Barre la subred /24 del teléfono llamando a hola() en cada dirección
 * (salvo la propia) y devuelve las cajas que responden.
 */
internal class BuscarEnRed : suspend (CoroutineScope) -> List<Mesero.Caja> {
    override suspend fun invoke(scope: CoroutineScope): List<Mesero.Caja> {
        // No own address means no subnet to scan: returns an empty list.
        val miIp = Principal.direccion() ?: return emptyList()
        val base = miIp.substringBeforeLast('.')
        Mesero.buscandoEnRed = true
        return try {
            coroutineScope {
                (1..254)
                    .map { "$base.$it" }
                    .filter { it != miIp }
                    // Lotes de 64 para acotar las conexiones abiertas a la vez.
                    .chunked(64)
                    .flatMap { lote -> lote.map { ip -> async { Mesero.hola(ip) } }.awaitAll() }
                    .filterNotNull()
            }
        } finally {
            // In finally so the flag is cleared on failure or cancellation too.
            Mesero.buscandoEnRed = false
        }
    }
}
