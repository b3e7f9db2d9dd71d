/*
 * Pairs the phone with a caja that has already been discovered, saves the returned token and the
 * caja's details in Mesero.prefs, and returns null on success or a message for the user.
 */
package com.torteza.app.sync

import android.content.Context

import com.torteza.app.Ajustes
import com.torteza.app.Licencia

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

// —— Emparejar con la caja ya descubierta: ingresa el código y guarda la sesión.
// Devuelve error legible, o null si quedó ok.
suspend fun emparejar(codigo: String, ctx: Context, caja: Mesero.Caja): String? = withContext(Dispatchers.IO) {
    try {
        // Non-digit characters are dropped, so "12 34" is sent as "1234".
        val cuerpo = JSONObject().put("codigo", codigo.filter { it.isDigit() })
            .put("nombre", Mesero.nombreCelular())
            .put("id", Licencia.codigoCelular(ctx))
            .toString()
        // No token is sent, since the session does not exist yet.
        val r = JSONObject(Mesero.pedir("POST",
            "http://" + caja.host + ":" + caja.puerto + "/emparejar", null, cuerpo))
        // A blank negocio falls back to the discovered caja's name, and a missing lic falls back
        // to caja.lic.
        Mesero.prefs(ctx).edit().putString("modo", "mesero").putString("token", r.getString("token"))
            .putString("caja_nombre", r.optString("negocio").ifBlank { caja.nombre })
            .putString("caja_host", caja.host).putInt("caja_puerto", caja.puerto)
            .putString("caja_lic", r.optString("lic", caja.lic)).apply()
        Ajustes.guardarNegocio(ctx, r.optString("negocio").ifBlank { caja.nombre })
        null
    } catch (e: Mesero.RechazoCaja) {
        // A refusal from the caja returns its own message, while any other failure gets the
        // generic wifi message.
        e.message
    } catch (e: Exception) {
        "No se pudo hablar con la caja. ¿Están en el mismo wifi?"
    }
}
