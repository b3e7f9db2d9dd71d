package com.torteza.app.sync

import android.content.Context
import org.json.JSONObject

// El payload es {tipo, cuenta, nombre}.
internal suspend fun Mesero.renombrarCuenta(ctx: Context, cuenta: Long, nombre: String): JSONObject =
    operar(ctx, JSONObject()
        .put("tipo", "renombrarCuenta").put("cuenta", cuenta).put("nombre", nombre))
