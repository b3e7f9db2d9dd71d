/*
 * Checks for a published update and returns a pair holding either the result or the caught
 * exception.
 */
package com.torteza.app

suspend fun AppVm.buscarActualizacionRevision(forzar: Boolean): Pair<VersionPublicada?, Exception?> {
    return try {
        Pair(Actualizaciones.revisar(ctx, forzar), null)
    } catch (e: Exception) {
        Pair(null, e)
    }
}
