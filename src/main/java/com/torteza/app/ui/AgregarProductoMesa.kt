package com.torteza.app.ui

import android.content.Context

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Variante
import com.torteza.app.sync.Mesero

/**
 * Agrega un producto a una mesa. Fuera del modo mesero va directo a [Caja]; en modo mesero se
 * envía mediante [Mesero] y se muestra su respuesta. Suspendida porque se debe llamar dentro de
 * una corrutina.
 */
internal suspend fun agregarProductoMesa(
    ctx: Context, vm: AppVm, caja: Caja, mesaId: Long,
    p: Producto, v: Variante?, cant: Int, nota: String,
) {
    // Outside waiter mode the item goes straight to Caja; in waiter mode it goes through Mesero
    // and only its reply is shown.
    if (!vm.modoMesero) caja.agregar(mesaId, p, v, cant, nota, vm.usuario)
    else Mesero.mostrar(Mesero.agregar(ctx, mesaId, p.id, v?.id, cant, nota, vm.usuario?.id))
}
