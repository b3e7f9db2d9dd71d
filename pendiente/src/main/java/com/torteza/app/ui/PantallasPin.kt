package com.torteza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.torteza.app.AppVm

@Composable
fun PantallaRecuperarPin(vm: AppVm) {
    val contexto = LocalContext.current
    // Starts from any code already received, so the field is prefilled.
    var codigoPin by remember { mutableStateOf(vm.codigoPinRecibido) }
    var mensaje by remember { mutableStateOf<String?>(null) }
    var listo by remember { mutableStateOf(false) }
    var ocupado by remember { mutableStateOf(false) }
    // Re-read from vm only when listo changes, so the request shown stays fixed while the user
    // types and refreshes after a successful recovery.
    val solicitud = remember(listo) { vm.solicitudPin }

    // Un código ya recibido se aplica en cuanto aparece.
    LaunchedEffect(vm.codigoPinRecibido) {
        // A blank code is ignored, so the effect does nothing on a first open without a received
        // code.
        if (vm.codigoPinRecibido.isNotBlank()) {
            codigoPin = vm.codigoPinRecibido
            // Stays true until the callback runs, so ocupado covers the whole recovery call.
            ocupado = true
            vm.recuperarPin(codigoPin) { msg, ok ->
                mensaje = msg
                // Only a successful result switches the screen to the answer view.
                listo = ok
                ocupado = false
            }
        }
    }

    Formulario {
        BotonBorde("← Volver", Colores.suave) { vm.atras() }
        Titulo("¿Olvidaste tu PIN?", 24)

        if (listo) {
            Tarjeta { RespuestaPin(vm, mensaje) }
            // Returning here skips the explanation and both cards, leaving only the back button,
            // title and answer.
            return@Formulario
        }

        TextoSuave(
            "Si el administrador olvidó su PIN, envía este código a quien te vendió la app. " +
                "Te devolverá un código con un PIN temporal para entrar y cambiarlo."
        )

        Tarjeta {
            SolicitudPinTarjeta(solicitud, vm, contexto)
        }

        Tarjeta {
            RecuperarPinTarjeta(
                vm = vm,
                codigoPin = codigoPin,
                onCodigoPin = { codigoPin = it },
                mensaje = mensaje,
                onMensaje = { mensaje = it },
                ocupado = ocupado,
                onOcupado = { ocupado = it },
                onListo = { listo = it }
            )
        }
    }
}

/** Cambiar el propio PIN; si es [obligatorio] no se ofrece volver atrás. */
@Composable
fun PantallaCambiarPin(vm: AppVm, obligatorio: Boolean) {
    var nuevo by remember { mutableStateOf("") }
    var confirmar by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }

    // A mandatory change hides the back action, so the user cannot leave without a new PIN.
    ConBarra(vm, "Cambiar mi PIN", atras = !obligatorio) {
        Formulario {
            CambiarPinCampos(
                obligatorio, vm, nuevo, error, confirmar, ocupado,
                onNuevo = { nuevo = it },
                onError = { error = it },
                onConfirmar = { confirmar = it },
                onOcupado = { ocupado = it }
            )
        }
    }
}
