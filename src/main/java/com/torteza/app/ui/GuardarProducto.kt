/*
 * Turns the edit form's states into a product and its variants, saves them in one DAO call, then
 * calls atras. guardar suspends, and if the save throws, atras is never called.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.torteza.app.nombrePropio
import com.torteza.app.AppVm
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Variante

internal class GuardarProducto(private val db: AppDb, private val variantes: SnapshotStateList<VarianteEdicion>, private val id: Long, private val vm: AppVm, private val categoriaId: MutableState<Long?>, private val nombre: MutableState<String>, private val activo: MutableState<Boolean>, private val precio: MutableState<Long>) {

    /** Guarda el ítem (simple o padre) y sus variantes. */
    suspend fun guardar() {
        val dao = db.catalogo()
        val p = Producto(
            id = id,
            categoriaId = categoriaId.value,
            nombre = nombre.value.nombrePropio(),
            precio = if (precio.value > 0) precio.value else variantes.minOfOrNull { it.precio } ?: 0L,
            activo = activo.value)
        dao.guardarProducto(p, variantes.map {
            // Each variant is rebuilt with this product's id, and its name is passed through
            // nombrePropio like the product name.
            Variante(productoId = id, nombre = it.nombre.nombrePropio(), precio = it.precio)
        })
        vm.atras()
    }}
