/*
 * Renders the card for one pending account in a split bill. It shows either the account's name and
 * subtotal or an inline rename editor, then its item lines, a charge button and quick actions. Two
 * shared states coordinate the cards: `renombrando` holds the id and draft name of the account
 * being renamed, and `eliminar` holds the id armed for deletion. Deleting takes two taps, and the
 * save and delete work runs in `scope` coroutines.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.CuentaRepartida
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.datos.Mesa
import com.torteza.app.pesos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Contenido de la tarjeta de una cuenta en el panel de dividir cuenta del cobro
// con mesa: nombre (o editor de renombrado en linea), subtotal, items,
// boton cobrar y acciones rapidas (imprimir, renombrar, eliminar con
// doble-tap).
internal class PanelDividirCuenta(
    private val pendiente: CuentaPendiente,
    private val repartida: CuentaRepartida,
    private val onCobrar: (Cobrando) -> Unit,
    private val porCuenta: Map<Long, Int>,
    private val renombrando: MutableState<Pair<Long, String>?>,
    private val scope: CoroutineScope,
    private val vm: AppVm,
    private val ctxDividir: Context,
    private val caja: Caja,
    private val mesa: Mesa,
    private val eliminar: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(tarjeta: ColumnScope) {
        val suave = Colores.suave
        // The editor shows only when the stored pair's id matches this account, so at most one
        // card edits at a time. For example, with (7, "Ana") stored, card 7 shows the editor and
        // card 8 shows its name.
        val editandoNombre = renombrando.value?.takeIf { it.first == pendiente.id }
        if (editandoNombre != null) {
            // Each keystroke rewrites the whole pair with this account's id and the new text,
            // which recomposes the card with the current draft.
            CampoTexto(
                etiqueta = "Nombre",
                valor = editandoNombre.second,
                onCambio = { renombrando.value = pendiente.id to it },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(Modifier.weight(1f)) {
                    // Clearing the state returns every card to the name-and-subtotal view without
                    // saving.
                    BotonBorde("Cancelar", Colores.suave, onClick = { renombrando.value = null })
                }
                // A draft that is empty or only whitespace, such as "  ", disables Guardar.
                val puedeGuardar = editandoNombre.second.isNotBlank()
                Box(Modifier.weight(1f)) {
                    BotonPrincipal("Guardar", habilitado = puedeGuardar) {
                        // Saving runs in the coroutine scope because renombrarCuentaDividir suspends;
                        // it receives the renombrando state.
                        scope.launch {
                            renombrarCuentaDividir(
                                vm,
                                ctxDividir,
                                pendiente,
                                editandoNombre,
                                caja,
                                renombrando,
                            )
                        }
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    pendiente.nombre,
                    color = Colores.titulo,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 17.sp,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    pesos(repartida.subtotal),
                    color = Colores.texto,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 17.sp,
                )
            }
        }
        // Joins the lines as "quantity name" with " · ", adding " (variant)" only when the variant
        // is non-null. For example: "2 Taco (verde) · 1 Agua".
        Text(
            repartida.lineas.joinToString(" · ") { "${it.cantidad} ${it.item.nombre}${it.item.variante.let { v -> v?.let { s -> " ($s)" } ?: "" }}" },
            color = Colores.suave,
            fontSize = 13.sp,
        )
        BotonPrincipal("Cobrar ${pesos(repartida.subtotal)}") {
            // Hands the caller a Cobrando built from this account's name, the porCuenta map and
            // its id.
            onCobrar(Cobrando(pendiente.nombre, porCuenta, pendiente.id))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Opens the document screen with a partial document for this table, built from the
            // same porCuenta map and name used for charging.
            TextButton(onClick = {
                vm.ir(
                    Pantalla.Documento(Doc.Parcial(mesa.id, porCuenta, pendiente.nombre)),
                )
            }) { Text("Imprimir", color = suave) }
            // Starting a rename also disarms any pending deletion, so the two modes never show
            // together.
            TextButton(onClick = {
                renombrando.value = pendiente.id to pendiente.nombre
                eliminar.value = null
            }) { Text("Editar nombre", color = suave) }
            // The weighted spacer pushes the delete action to the row's right edge.
            Spacer(Modifier.weight(1f))
            TextButton(onClick = {
                if (eliminar.value == pendiente.id) {
                    scope.launch {
                        eliminarCuentaDividir(vm, ctxDividir, pendiente, caja, eliminar)
                    }
                } else {
                    eliminar.value = pendiente.id
                }
            }) {
                // The label changes while this card is armed, which tells the user a second tap
                // will delete.
                Text(
                    if (eliminar.value == pendiente.id) {
                        "Volver a tocar para eliminar"
                    } else {
                        "Eliminar"
                    },
                    color = Colores.rojo,
                )
            }
        }
    }
}
