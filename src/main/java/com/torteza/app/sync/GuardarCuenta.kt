package com.torteza.app.sync

import android.content.Context

import org.json.JSONObject

/**
 * Guarda en la caja una cuenta de la mesa con el nombre dado. `escogido` lleva
 * un entero por cada id de producto.
 */
internal suspend fun guardarCuenta(
    ctx: Context, mesa: Long, nombre: String, escogido: Map<Long, Int>,
): JSONObject {
    // Each product id maps to its integer, converted by Mesero.mapaJson. An empty map is still
    // sent.
    val body = JSONObject().put("tipo", "guardarCuenta").put("mesa", mesa)
        .put("nombre", nombre).put("escogido", Mesero.mapaJson(escogido))
    return Mesero.operar(ctx, body)
}
