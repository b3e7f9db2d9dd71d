package com.torteza.app.sync

import android.content.Context

import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura

import org.json.JSONObject

/**
 * Pide a la caja una factura por su id, con su detalle. Un rechazo de la caja
 * se deja pasar; cualquier otro fallo se trata como falta de conexión.
 */
internal suspend fun consultarFactura(id: Long, ctx: Context): Pair<Factura, List<DetalleFactura>> {
    val body = JSONObject().put("tipo", "factura").put("id", id)
    return try {
        Consultas.facturaConDetalleDeJson(
            Mesero.pedir("POST", Mesero.base(ctx) + "/consulta", Mesero.token(ctx), body.toString())
        )
    } catch (e: Mesero.RechazoCaja) {
        // Rethrown first so a rejection from the caja is not caught by the general handler below
        // and reported as lost connection.
        throw e
    } catch (e: Exception) {
        // Any other failure, including a reply that cannot be parsed, reaches the caller as
        // SinConexion.
        throw Mesero.SinConexion()
    }
}
