/*
 * Labels the delete button, showing "¿Eliminar?" only while eliminar holds this account's id, and
 * "Eliminar" otherwise.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.datos.CuentaPendiente

@Composable
fun RowScope.EliminarTextoBoton(c: CuentaPendiente, eliminar: MutableState<Long?>) {
    Text(if (eliminar.value == c.id) "¿Eliminar?" else "Eliminar", color = Colores.rojo)
}
