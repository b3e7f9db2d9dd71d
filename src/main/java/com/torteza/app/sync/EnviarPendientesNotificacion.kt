package com.torteza.app.sync

import com.torteza.app.ui.Avisos

/**
 * Avisa del resultado de un vaciado: cuántos se enviaron a la caja y, si algo
 * no llegó, cuál fue el primero que falló. Si no hubo nada que enviar, no se
 * avisa.
 */
internal suspend fun enviarPendientesNotificacion(enviados: Int, fallidos: List<String>) {
    if (enviados > 0) {
        val palabra = if (enviados == 1) "enviado" else "enviados"
        Avisos.ok("✓ $enviados $palabra a la caja")
    }
    // Only the first failure is named and the rest are counted, so three failures give "(y 2
    // más)". An empty list shows no error.
    fallidos.firstOrNull()?.let { primero ->
        val mas = if (fallidos.size > 1) " (y ${fallidos.size - 1} más)" else ""
        Avisos.error("No se pudo enviar $primero$mas")
    }
}
