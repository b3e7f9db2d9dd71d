/*
 * Builds a Foto of the current state from the settings and from each table list returned by the
 * database's espejo accessor. It adds Principal.version and the value of Principal.huellaLogo. The
 * settings are not passed as fields but serialized into one JSON string.
 */
package com.torteza.app.sync

import android.content.Context

import com.torteza.app.Ajustes
import com.torteza.app.datos.AppDb

import org.json.JSONArray
import org.json.JSONObject

// Arma la foto del estado actual desde la base de datos.
internal suspend fun fotoDatos(ctx: Context): Foto {
    val db = AppDb.get(ctx).espejo()
    val a = Ajustes.leer(ctx)
    // cuentas is wrapped in a JSONArray so it is written as a JSON array inside the settings
    // string.
    val ajustes = JSONObject()
        .put("negocio", a.negocio).put("nit", a.nit).put("direccion", a.direccion)
        .put("telefono", a.telefono).put("propinaActiva", a.propinaActiva).put("propinaPct", a.propinaPct)
        .put("cuentas", JSONArray(a.cuentas)).put("fuenteNombre", a.fuenteNombre)
        .put("nombreMayusculas", a.nombreMayusculas)
    return Foto(
        version = Principal.version,
        negocio = a.negocio,
        usuarios = db.usuarios(),
        categorias = db.categorias(),
        productos = db.productos(),
        variantes = db.variantes(),
        mesas = db.mesas(),
        items = db.items(),
        cuentas = db.cuentas(),
        itemsCuenta = db.itemsCuenta(),
        ajustes = ajustes.toString(),
        logo = Principal.huellaLogo(ctx),
    )
}
