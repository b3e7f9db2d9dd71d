/*
 * Edits or creates a category using caller-owned state for the name, two switches and a busy flag.
 * A blank name only sets an error. Otherwise saving builds a Categoria from the fields in the
 * given coroutine scope, writes it, and then goes back.
 */
package com.torteza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.torteza.app.AppVm
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Categoria
import com.torteza.app.nombrePropio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun PantallaEditarCategoriaContenido(
    scope: CoroutineScope,
    id: Long,
    db: AppDb,
    vm: AppVm,
    nombre: MutableState<String>,
    error: MutableState<String?>,
    vaACocina: MutableState<Boolean>,
    activa: MutableState<Boolean>,
    ocupado: MutableState<Boolean>
) {
    Tarjeta {
        // Typing clears any earlier error.
        CampoTexto("Nombre", nombre.value) { nombre.value = it; error.value = null }
        FilaInterruptor(
            "Sale en la comanda",
            "Sus productos salen en la comanda impresa (cocina, bar…).",
            vaACocina.value
        ) { vaACocina.value = it }
        FilaInterruptor("Activa", "Si la desactivas, no aparece al pedir.", activa.value) { activa.value = it }
        TextoError(error.value)
        BotonPrincipal("Guardar", ocupado = ocupado.value) {
            if (nombre.value.isBlank()) error.value = "Escribe el nombre."
            else {
                // Set before the launch so the button reflects the pending save.
                ocupado.value = true
                scope.launch {
                    val c = Categoria(
                        id,
                        nombre.value.nombrePropio(),
                        vaACocina.value,
                        activa.value
                    )
                    // An id of 0 means a new category and is inserted. An existing one is updated,
                    // and its new comanda flag is also passed to comandaDeCategoria.
                    if (id == 0L) db.catalogo().insertar(c) else {
                        db.catalogo().actualizar(c)
                        db.mesas().comandaDeCategoria(id, vaACocina.value)
                    }
                    // Runs only after the database calls finish, inside the coroutine.
                    vm.atras()
                }
            }
        }
    }
}
