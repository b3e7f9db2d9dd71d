/*
 * Fetches a mesa's document from the caja's /doc endpoint, with a body built by Mesero.cuerpoDoc,
 * and parses the reply with DocRemoto.deJson.
 */
package com.torteza.app.sync

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Pide a la caja el documento de una mesa.
suspend fun documento(
    ctx: Context, tipo: String, mesa: Long, soloNuevo: Boolean, categoria: String?, envio: Long?
): DocRemoto = withContext(Dispatchers.IO) {
    // Called outside the try, so whatever it throws reaches the caller unchanged.
    Mesero.siEnLinea()
    try {
        DocRemoto.deJson(
            Mesero.pedir("POST", Mesero.base(ctx) + "/doc", Mesero.token(ctx),
                Mesero.cuerpoDoc(ctx, tipo, mesa, soloNuevo, categoria, envio))
        )
    } catch (e: Mesero.RechazoCaja) { throw e } catch (e: Exception) { throw Mesero.SinConexion() }
}
