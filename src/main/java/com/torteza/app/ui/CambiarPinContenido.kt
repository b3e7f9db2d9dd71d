/*
 * Shows the PIN change screen and owns the form state, remembered across recompositions, that
 * CambiarPinTarjeta reads and writes.
 */
package com.torteza.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.torteza.app.AppVm

@Composable
fun PantallaCambiarPin(obligatorio: Boolean, vm: AppVm) {
    val nuevo = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val confirmar = remember { mutableStateOf("") }
    val ocupado = remember { mutableStateOf(false) }
    // When obligatorio is true, the title changes, atras is false and a notice card comes before
    // the form.
    Contenido(titulo = if (obligatorio) "Establece un PIN nuevo" else "Cambiar PIN", atras = !obligatorio, vm = vm) {
        if (obligatorio) Tarjeta { Text("Por seguridad, cambia el PIN inicial antes de entrar.", color = Colores.texto) }
        Tarjeta { CambiarPinTarjeta(vm, nuevo, error, confirmar, ocupado) }
    }
}
