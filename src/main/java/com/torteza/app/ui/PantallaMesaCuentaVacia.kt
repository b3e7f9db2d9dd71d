/*
 * Shows the empty-bill notice inside a lazy list item. For a temporary bill outside waiter mode,
 * it adds a red button that deletes the empty bill and then navigates back.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.Mesa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Aviso de cuenta vacía; fuera del modo mesero, una cuenta temporal vacía se puede eliminar. */
internal class PantallaMesaCuentaVacia(private val mesa: Mesa, private val vm: AppVm, private val scope: CoroutineScope, private val caja: Caja) {

    @Composable
    internal fun LazyItemScope.Content() {
        Vacio("La cuenta está vacía", "Toca Agregar para registrar lo que piden.")
        // Both conditions must hold, so a non-temporary table, or any table in waiter mode, only
        // gets the notice.
        if (mesa.temporal && !vm.modoMesero) {
            val rojo = Colores.rojo
            BotonBorde("Eliminar esta cuenta", rojo, onClick = {
                scope.launch {
                    caja.borrarCuentaVacia(mesa)
                    // Navigation runs only after borrarCuentaVacia returns in the coroutine, and
                    // if that call throws, atras is never reached.
                    vm.atras()
                }
            })
        }
    }
}
