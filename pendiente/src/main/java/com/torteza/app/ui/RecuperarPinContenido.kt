package com.torteza.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm

@Composable
fun PantallaRecuperarPin(vm: AppVm) {
    // Nothing here sets mensaje, so unless it is set elsewhere, the text shows only the check
    // mark.
    val mensaje = remember { mutableStateOf<String?>(null) }
    Contenido(titulo = "Recuperar PIN", atras = false, vm = vm) {
        Tarjeta {
            Text(
                "\u2705 " + (mensaje.value ?: ""),
                color = Colores.verde,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            // The button leaves through vm.atras(), since the screen has no back action of its
            // own.
            BotonPrincipal("Ir a escribir el PIN") { vm.atras() }
        }
    }
}
