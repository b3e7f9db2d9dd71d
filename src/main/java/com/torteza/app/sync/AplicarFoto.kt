package com.torteza.app.sync

import android.content.Context
import com.torteza.app.datos.AppDb

/**
 * Sustituye el espejo local por el de la foto recibida y después reaplica
 * los pendientes del Mesero.
 */
internal class AplicarFoto(
    private val db: AppDb,
    private val foto: Foto,
    private val ctx: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Clears the mirror first, so rows absent from the snapshot do not survive.
        Mesero.borrarTodo(db)
        val d = db.espejo()
        d.ponerUsuarios(foto.usuarios)
        d.ponerCategorias(foto.categorias)
        d.ponerProductos(foto.productos)
        d.ponerVariantes(foto.variantes)
        d.ponerMesas(foto.mesas)
        d.ponerItems(foto.items)
        d.ponerCuentas(foto.cuentas)
        d.ponerItemsCuenta(foto.itemsCuenta)
        // Runs last so pending changes are applied on top of the new snapshot instead of being
        // wiped by it.
        Mesero.reaplicarPendientes(ctx)
    }
}
