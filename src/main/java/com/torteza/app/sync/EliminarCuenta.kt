package com.torteza.app.sync

import android.content.Context

import org.json.JSONObject

// Eliminar una cuenta: se lo pide a la caja.
suspend fun eliminarCuenta(ctx: Context, cuenta: Long): JSONObject {
    val o = JSONObject().put("tipo", "eliminarCuenta").put("cuenta", cuenta)
    // The caja's reply is returned as is, and callers read the fields they need.
    return Mesero.operar(ctx, o)
}
