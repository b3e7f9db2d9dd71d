package com.torteza.app.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.datos.AppDb

import kotlinx.coroutines.launch

@androidx.compose.runtime.Composable
internal fun androidx.compose.foundation.layout.ColumnScope.MesaTarjeta(mesa: com.torteza.app.datos.Mesa, editando: androidx.compose.runtime.MutableState<com.torteza.app.datos.Mesa?>, nombre: androidx.compose.runtime.MutableState<String>, scope: kotlinx.coroutines.CoroutineScope, db: AppDb, ocupadas: Set<Long>, aviso: androidx.compose.runtime.MutableState<String?>) {
    // Only the table whose id matches the one being edited shows the name field; every other card
    // shows its normal row.
    if (editando.value?.id == mesa.id) {
        CampoTexto("Nombre", nombre.value, { nombre.value = it })
        androidx.compose.foundation.layout.Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
            androidx.compose.foundation.layout.Box(Modifier.weight(1f)) { BotonBorde("Cancelar", Colores.suave, onClick = { editando.value = null }) }
            androidx.compose.foundation.layout.Box(Modifier.weight(1f)) {
                BotonPrincipal("Guardar", habilitado = nombre.value.isNotBlank(), onClick = {
                    scope.launch { db.mesas().actualizar(mesa.copy(nombre = nombre.value.trim().ifBlank { mesa.nombre })); editando.value = null }
                })
            }
        }
    } else {
        androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            androidx.compose.material3.Text(mesa.nombre, fontSize = 16.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, color = Colores.titulo, modifier = Modifier.weight(1f))
            // Copies the current name into the shared field so editing starts from the stored
            // value, not text left over from another table.
            androidx.compose.material3.TextButton(onClick = { editando.value = mesa; nombre.value = mesa.nombre }) { androidx.compose.material3.Text("Editar", fontFamily = Calibri, color = Colores.acento) }
            androidx.compose.material3.TextButton(onClick = {
                if (mesa.id in ocupadas) aviso.value = "No se puede eliminar una mesa ocupada: ${mesa.nombre}"
                else scope.launch { db.mesas().borrarPorId(mesa.id) }
            }) { androidx.compose.material3.Text("Eliminar", fontFamily = Calibri, color = Colores.alerta) }
        }
    }
}
