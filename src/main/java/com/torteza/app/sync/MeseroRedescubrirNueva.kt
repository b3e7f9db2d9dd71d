package com.torteza.app.sync

import android.content.Context

// Busca entre las cajas encontradas la que tiene la misma `lic` que la propia, si hay.
internal suspend fun Mesero.redescubrirNueva(ctx: Context): Mesero.Caja? = encontradas.firstOrNull { caja ->
    caja.lic.isNotBlank() && caja.lic == lic(ctx)
}
