package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.Pantalla
import com.torteza.app.datos.Factura
import com.torteza.app.sync.Mesero
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
/** Implementa la pantalla o componente Acciones Factura Item. */
fun LazyItemScope.AccionesFacturaItem(
    f: Factura,
    scope: CoroutineScope,
    vm: AppVm,
    context: Context,
    caja: Caja,
    confirmarAnular: MutableState<Boolean>,
) {
    // Delegating to the caller's MutableState keeps the open-panel flag across recompositions and
    // item recycling in the lazy list.
    var anulando by confirmarAnular

    // Fase 1: boton que abre el panel de anulacion.
    if (!anulando) {
        BotonBorde("Anular factura", Colores.rojo) { anulando = true }
        // The early return means the button and the panel are never shown together.
        return
    }

    // Fase 2: el PanelAnular pide el motivo y permite anular o reabrir.
    PanelAnular(
        f.codigo,
        { anulando = false },
        { motivo ->
            scope.launch {
                // In mesero mode a non-null result from Mesero.anular is an error message and is
                // shown; the panel closes either way.
                if (!vm.modoMesero) caja.anular(f.id, motivo)
                else Mesero.anular(context, f.id, motivo, vm.usuario?.id)?.let { Avisos.error(it) }
                anulando = false
            }
        },
        // Consulta si la mesa de la factura esta ocupada antes de reabrir.
        { if (vm.modoMesero) Mesero.ocupadaParaReabrir(context, f.id, vm.usuario?.id) else caja.mesaOcupadaParaReabrir(f.id) },
        { motivo, unir, alError ->
            scope.launch {
                try {
                    // Navigation runs only if reabrir returns without throwing; any exception goes
                    // to alError, with a default text when its message is null.
                    val mesaId = if (!vm.modoMesero) caja.reabrir(f.id, motivo, unir, vm.usuario)
                        else Mesero.reabrir(context, f.id, motivo, unir, vm.usuario?.id)
                    // Abre la mesa reabierta.
                    vm.reemplazar(Pantalla.Mesa(mesaId))
                } catch (e: Exception) {
                    alError(e.message ?: "No se pudo reabrir")
                }
            }
        },
    )
}
