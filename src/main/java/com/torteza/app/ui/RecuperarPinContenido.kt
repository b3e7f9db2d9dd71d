package com.torteza.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm

// La recuperación ya hecha, como pantalla propia: muestra [mensaje] con el PIN temporal.
@Composable
fun PantallaRecuperarPin(vm: AppVm, mensaje: String?) {
    Contenido(titulo = "Recuperar PIN", atras = false, vm = vm) {
        Tarjeta { RespuestaPin(vm, mensaje) }
    }
}

// Respuesta de una recuperación que salió bien: el mensaje y el camino a escribir el PIN.
@Composable
fun RespuestaPin(vm: AppVm, mensaje: String?) {
    Text(
        "\u2705 " + (mensaje ?: ""),
        color = Colores.verde,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
    // The button leaves through vm.atras(), since the screen has no back action of its
    // own.
    BotonPrincipal("Ir a escribir el PIN") { vm.atras() }
}
