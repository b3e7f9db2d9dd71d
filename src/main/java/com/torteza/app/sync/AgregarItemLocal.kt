package com.torteza.app.sync

import android.content.Context
import com.torteza.app.datos.ItemMesa

/** Registra el ítem en la mesa de forma local. */
internal class AgregarItemLocal(
    private val ctx: Context,
    private val item: ItemMesa,
) : suspend () -> Unit {
    /**
     * Runs only the local write; nothing is sent in this step.
     */
    override suspend fun invoke() {
        Mesero.ponerLocal(ctx, item)
    }
}
