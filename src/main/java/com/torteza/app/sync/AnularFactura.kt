package com.torteza.app.sync

import android.content.Context
import org.json.JSONObject

/** Pide la anulación de una factura, con el motivo si lo hay. */
internal class AnularFactura(
    private val ctx: Context,
    private val factura: Long,
    private val motivo: String?,
) : suspend () -> JSONObject {
    override suspend fun invoke(): JSONObject {
        val pedido = JSONObject().put("tipo", "anular").put("factura", factura)
        // Null motivo goes in as JSONObject.NULL, because org.json's put with null removes the
        // key; the "motivo" key is therefore always present.
        return Mesero.operar(ctx, pedido.put("motivo", motivo ?: JSONObject.NULL))
    }
}
