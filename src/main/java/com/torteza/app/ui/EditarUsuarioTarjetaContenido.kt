/*
 * Renders the body of a user form into the caller's column, with a name field, a three-way role
 * picker, a PIN field, an active switch and a save button. Every value lives in a MutableState
 * owned by the caller, so this function only reads and writes those states. Any edit clears the
 * error message. Saving marks the form busy and passes the current values to AppVm.guardarUsuario.
 * A null actual means a new user, which changes the PIN label and hides the switch.
 */
package com.torteza.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torteza.app.AppVm
import com.torteza.app.datos.Rol
import com.torteza.app.datos.Usuario

@Composable
internal fun ColumnScope.EditarUsuarioTarjetaContenido(
    nombreState: MutableState<String>,
    rolState: MutableState<String>,
    pinState: MutableState<String>,
    activoState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    ocupadoState: MutableState<Boolean>,
    id: Long,
    vm: AppVm,
    actual: Usuario?
) {
    CampoTexto(
        etiqueta = "Nombre",
        valor = nombreState.value,
        onCambio = {
            nombreState.value = it
            errorState.value = null
        }
    )

    Text("Rol", color = Colores.texto, fontWeight = FontWeight.Bold)
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each pair maps a role value to its card label, and the text after the newline shows as a
        // second centred line. A card is selected only when rolState holds exactly that value.
        listOf(
            Rol.MESERO to "Mesero\nsolo registra",
            Rol.CAJERO to "Cajero\nregistra y cobra",
            Rol.ADMIN to "Admin\ntodo"
        ).forEach { (rol, etiqueta) ->
            val seleccionado = rolState.value == rol
            // weight(1f) splits the row into three equal cards. Clipping comes before clickable so
            // the press ripple stays inside the rounded corners. Padding comes after clickable so
            // the whole card takes taps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(if (seleccionado) Colores.principal else Colores.tarjeta, RoundedCornerShape(12.dp))
                    .border(2.dp, if (seleccionado) Colores.principal else Colores.borde, RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        rolState.value = rol
                        errorState.value = null
                    }
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    etiqueta,
                    color = if (seleccionado) Color.White else Colores.texto,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    // For an existing user the label says an empty PIN keeps the current one, and pinState is
    // still passed to guardarUsuario as typed.
    val etiquetaPin = if (actual == null) "PIN (4 números)" else "Nuevo PIN (déjalo vacío para no cambiarlo)"
    CampoPin(etiquetaPin, pinState.value, { pinState.value = it; errorState.value = null })

    // For a new user the switch is hidden, so the save sends whatever value activoState already
    // holds.
    if (actual != null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text("Activo", color = Colores.texto, fontWeight = FontWeight.Bold)
                TextoSuave("Si lo desactivas, ya no puede entrar.")
            }
            Switch(
                checked = activoState.value,
                onCheckedChange = { activoState.value = it; errorState.value = null }
            )
        }
    }

    TextoError(errorState.value)
    // The busy flag is set before the call, and the id and all field values go to the view model
    // as they stand.
    BotonPrincipal(
        "Guardar",
        ocupado = ocupadoState.value,
        onClick = {
            ocupadoState.value = true
            vm.guardarUsuario(id, nombreState.value, rolState.value, pinState.value, activoState.value) { error ->
                errorState.value = error
                // The callback's message, possibly null, replaces any earlier error, and clearing
                // the busy flag ends the busy state so another save can be attempted.
                ocupadoState.value = false
            }
        }
    )
}
