package com.torteza.app.sync

import android.content.Context
import org.json.JSONObject

// Traslado a otra mesa. Devuelve el aviso de la respuesta ('' si no hay).
internal suspend fun Mesero.trasladar(ctx: Context, origen: Long, destino: Long, usuario: Long?): String {
    // The request completes before waiting on the destination table, so the move is sent first and
    // the notice is read only afterwards.
    val resp = operar(ctx, JSONObject()
        .put("tipo", "trasladar").put("origen", origen).put("destino", destino)
        .put("usuario", usuario ?: JSONObject.NULL))
    // espera a la mesa destino antes de devolver el aviso.
    esperarMesa(ctx, destino)
    // optString yields an empty string when "aviso" is absent.
    return resp.optString("aviso")
}
