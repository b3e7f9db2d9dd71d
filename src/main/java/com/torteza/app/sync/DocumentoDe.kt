package com.torteza.app.sync

import android.content.Context

import com.torteza.app.Ajustes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

// Documento armado por la caja, con el ancho de papel y las tildes del celular.
suspend fun documentoDe(ctx: Context, o: JSONObject): DocRemoto = withContext(Dispatchers.IO) {
    val aj = Ajustes.leer(ctx)
    // This changes the caller's object. Any papel or tildes it already had are overwritten with
    // the phone's settings.
    o.put("papel", aj.anchoPapel).put("tildes", aj.tildes)
    try {
        DocRemoto.deJson(
            Mesero.pedir("POST", Mesero.base(ctx) + "/doc", Mesero.token(ctx), o.toString(), leer = 20000))
    } catch (e: Mesero.RechazoCaja) { throw e } catch (e: Exception) { throw Mesero.SinConexion() }
}
