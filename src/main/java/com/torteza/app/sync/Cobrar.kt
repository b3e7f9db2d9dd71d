/*
 * Sends a "cobrar" operation for one mesa through Mesero.operar and returns the invoice number
 * with the quedan flag as a Cobrado.
 */
package com.torteza.app.sync

import android.content.Context

import com.torteza.app.Cobrado
import com.torteza.app.Parte

import org.json.JSONObject

// Cobrar: la caja factura y devuelve el número de factura.
suspend fun cobrar(
    mesa: Long, propina: Long, propinaPct: Int, efectivo: Long, transferencia: Long,
    cuenta: String?, pagaCon: Long, usuario: Long?, parte: Parte?, ctx: Context,
): Cobrado {
    // Null cuenta, usuario or parte go out as JSON null rather than being left out, so every key
    // is present; a parte sends its escogido map and cuentaId.
    val o = JSONObject().put("tipo", "cobrar").put("mesa", mesa).put("propina", propina)
        .put("propinaPct", propinaPct).put("efectivo", efectivo).put("transferencia", transferencia)
        .put("cuenta", cuenta ?: JSONObject.NULL).put("pagaCon", pagaCon)
        .put("usuario", usuario ?: JSONObject.NULL)
        .put("parte", if (parte != null)
            JSONObject().put("escogido", Mesero.mapaJson(parte.escogido)).put("cuenta", parte.cuentaId ?: JSONObject.NULL)
        else JSONObject.NULL)
    val r = Mesero.operar(ctx, o)
    // getLong and getBoolean throw JSONException if the reply lacks factura or quedan.
    return Cobrado(r.getLong("factura"), r.getBoolean("quedan"))
}
