package com.torteza.app.sync

import android.content.Context

import com.torteza.app.datos.AppDb

/**
 * ¿Hay algún usuario guardado en el espejo local?
 */
internal suspend fun hayUsuarios(app: Context): Boolean =
    AppDb.get(app).espejo().usuarios().isNotEmpty()
