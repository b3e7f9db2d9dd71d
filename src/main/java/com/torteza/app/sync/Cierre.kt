/*
 * Asks the caja for a cash-register closing over the desde–hasta range by posting a "cierre" query
 * to /consulta on the IO dispatcher, and parses the reply into Consultas.Cierre.
 */
package com.torteza.app.sync

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

// Cierre de caja: la caja calcula los números y los devuelve.
suspend fun cierre(desde: Long, hasta: Long, conPendientes: Boolean, ctx: Context): Consultas.Cierre =
    withContext(Dispatchers.IO) {
        // RechazoCaja is rethrown unchanged so the caja's own refusal reaches the caller; any
        // other error, parsing included, becomes SinConexion.
        try {
            Consultas.cierreDeJson(Mesero.pedir("POST", Mesero.base(ctx) + "/consulta",
                Mesero.token(ctx), JSONObject().put("tipo", "cierre").put("desde", desde).put("hasta", hasta)
                    .put("conPendientes", conPendientes).toString(), 20000))
        } catch (e: Mesero.RechazoCaja) { throw e } catch (e: Exception) { throw Mesero.SinConexion() }
    }
