/*
 * Renders one table's card inside a column: an inline rename form when that table is the one being
 * edited, otherwise its name with edit and delete buttons. The caller owns the editing, name and
 * notice states. Each button's click handler is built from those states together with the
 * coroutine scope and the database.
 */
package com.torteza.app.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.datos.AppDb

@androidx.compose.runtime.Composable
internal fun androidx.compose.foundation.layout.ColumnScope.MesaTarjeta(mesa: com.torteza.app.datos.Mesa, editando: androidx.compose.runtime.MutableState<com.torteza.app.datos.Mesa?>, nombre: androidx.compose.runtime.MutableState<String>, scope: kotlinx.coroutines.CoroutineScope, db: AppDb, ocupadas: Set<Long>, aviso: androidx.compose.runtime.MutableState<String?>) {
    // Editing is matched by id, so only the card whose id equals the id of the table held in
    // editando shows the form.
    if (editando.value?.id == mesa.id) {
        CampoTexto("Nombre", nombre.value, ListaMesasNombre(nombre))
        androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
            androidx.compose.foundation.layout.Box(Modifier.weight(1f)) { BotonBorde("Cancelar", Colores.suave, onClick = ListaMesasCerrar(editando)) }
            androidx.compose.foundation.layout.Box(Modifier.weight(1f)) {
                // Saving stays disabled while the name is empty or whitespace only.
                BotonPrincipal("Guardar", habilitado = nombre.value.isNotBlank(), onClick = ListaMesasGuardar(scope, db, mesa, nombre, editando))
            }
        }
    } else {
        androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            androidx.compose.material3.Text(mesa.nombre, fontSize = 16.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, color = Colores.titulo, modifier = Modifier.weight(1f))
            androidx.compose.material3.TextButton(onClick = ListaMesasEditar(mesa, editando, nombre, aviso)) { androidx.compose.material3.Text("Editar", color = Colores.acento) }
            androidx.compose.material3.TextButton(onClick = BorrarMesa(ocupadas, mesa, scope, aviso, db)) { androidx.compose.material3.Text("Eliminar", color = Colores.alerta) }
        }
    }
}
