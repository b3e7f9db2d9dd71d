/*
 * Compose screens for entering, recovering and changing the PIN, plus a dialog that unlinks a
 * waiter's phone from the till once an administrator PIN is given. Each screen keeps its own state
 * in remembered mutableStateOf values and passes those values, with setter lambdas, to card
 * composables that hold no state of their own. Actions call AppVm methods with callbacks, and
 * those callbacks write the message and result back into that state. A busy flag is set before
 * each call and cleared in the callback, which blocks a second submit while a call is pending.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import kotlinx.coroutines.launch

/** Entrada con el PIN de 4 números; al completarlo se intenta entrar. */
@Composable
fun PantallaPin(vm: AppVm) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }
    var desconectar by remember { mutableStateOf(false) }

    fun entrar() {
        // Typing the fourth digit submits, and so can the button, so this guard stops a second
        // vm.entrar while the first has not answered.
        if (ocupado) return
        ocupado = true
        // Only a failure is handled here; on success this screen just clears the busy flag.
        vm.entrar(pin) { ok ->
            // A wrong PIN is cleared so the next one can be typed right away.
            if (!ok) { error = "PIN incorrecto. Intenta de nuevo."; pin = "" }
            ocupado = false
        }
    }

    Formulario {
        // A blank business name falls back to the default title.
        Titulo(vm.nombreNegocio.ifBlank { "Mi Comanda" }, 26)
        if (vm.modoMesero) EstadoConCaja()
        Tarjeta {
            Text("Escribe tu PIN", color = Colores.titulo, fontWeight = FontWeight.Bold)
            CampoPin("PIN (4 números)", pin) {
                pin = it
                error = null
                // The PIN is submitted as soon as it reaches 4 characters: typing "123" and then
                // "4" calls entrar with "1234" and no button press.
                if (it.length == 4) entrar()
            }
            TextoError(error)
            BotonPrincipal("Entrar", ocupado, habilitado = pin.length == 4) { entrar() }
        }
        // En un celular de mesero los usuarios vienen de la caja: se ofrece su conexión y desconectarse.
        if (vm.modoMesero) {
            BotonBorde("📶 Conexión con la caja", Colores.suave) { vm.ir(Pantalla.Emparejar) }
            BotonBorde("Desconectar de la caja", Colores.rojo) { desconectar = true }
        } else BotonBorde("¿Olvidaste tu PIN?", Colores.suave) { vm.ir(Pantalla.RecuperarPin) }
    }
    // The dialog is drawn outside the form while the flag is true, and its close callback resets
    // the flag.
    if (desconectar) DesconectarDeLaCaja(vm) { desconectar = false }
}

/** Desconecta este celular de mesero de la caja; lo autoriza el PIN de un administrador. */
@Composable
private fun DesconectarDeLaCaja(vm: AppVm, cerrar: () -> Unit) {
    // esPinAdmin is called inside a coroutine launched from this scope, so the check is tied to
    // the dialog's lifetime in the composition.
    val scope = rememberCoroutineScope()
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }
    Dialogo(
        titulo = "¿Desconectar de la caja?",
        subtitulo = "Este celular deja de ser mesero. Lo autoriza un administrador con su PIN.",
        accion = "Desconectar",
        colorAccion = Colores.rojo,
        ocupado = ocupado,
        onCerrar = cerrar,
        onAccion = {
            ocupado = true
            scope.launch {
                // On success the busy flag is never reset, because the dialog is closed. On
                // failure the PIN is cleared and the button becomes usable again.
                if (vm.esPinAdmin(pin)) { cerrar(); vm.dejarDeSerMesero() }
                else { error = "Ese no es el PIN de un administrador."; pin = ""; ocupado = false }
            }
        },
    ) {
        CampoPin("PIN de un administrador", pin) { pin = it; error = null }
        TextoError(error)
    }
}

@Composable
fun PantallaRecuperarPin(vm: AppVm) {
    val contexto = LocalContext.current
    // This starts with any code the AppVm already received, so the field is filled in before the
    // user types.
    var codigoPin by remember { mutableStateOf(vm.codigoPinRecibido) }
    var mensaje by remember { mutableStateOf<String?>(null) }
    var listo by remember { mutableStateOf(false) }
    var ocupado by remember { mutableStateOf(false) }
    // Keyed on listo, the request is read again from the AppVm only when recovery succeeds or
    // resets; it stays the same across other recompositions.
    val solicitud = remember(listo) { vm.solicitudPin }

    // Un código ya recibido se aplica en cuanto aparece.
    LaunchedEffect(vm.codigoPinRecibido) {
        if (vm.codigoPinRecibido.isNotBlank()) {
            codigoPin = vm.codigoPinRecibido
            ocupado = true
            vm.recuperarPin(codigoPin) { msg, ok ->
                mensaje = msg
                listo = ok
                ocupado = false
            }
        }
    }

    Formulario {
        BotonBorde("← Volver", Colores.suave) { vm.atras() }
        Titulo("¿Olvidaste tu PIN?", 24)

        // After a successful recovery only the response card is shown; the early return skips the
        // request and code cards.
        if (listo) {
            Tarjeta { RespuestaPin(vm, mensaje) }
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

    ConBarra(vm, "Cambiar mi PIN", mostrarAtras = !obligatorio) {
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

/** La solicitud que se envía para pedir el código de recuperación, con el código del celular. */
@Composable
fun SolicitudPinTarjeta(solicitud: String, vm: AppVm, ctx: Context) {
    var copiado by remember { mutableStateOf(false) }
    Text("① Envía tu solicitud", color = Colores.titulo, fontWeight = FontWeight.Bold)
    Text(solicitud, color = Colores.titulo, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    TextoSuave("Celular: ${vm.codigoCelular}")
    BotonBorde(if (copiado) "✓ Solicitud copiada" else "📋 Copiar la solicitud", Colores.rojo) {
        // The copied text bundles the phone code with the request, so the receiver gets both in
        // one message.
        copiar(ctx, "Recuperar PIN · celular ${vm.codigoCelular} · solicitud $solicitud")
        // The label stays "copied" for as long as this card stays in the composition; it does not
        // reset by itself.
        copiado = true
    }
}

/** El código recibido para recuperar el PIN; un código que no sirve muestra su mensaje. */
@Composable
fun RecuperarPinTarjeta(
    vm: AppVm,
    codigoPin: String,
    onCodigoPin: (String) -> Unit,
    mensaje: String?,
    onMensaje: (String?) -> Unit,
    ocupado: Boolean,
    onOcupado: (Boolean) -> Unit,
    onListo: (Boolean) -> Unit,
) {
    Text("② Escribe el código que te enviaron", color = Colores.titulo, fontWeight = FontWeight.Bold)
    // Input is trimmed, so pasted spaces or line breaks do not count; a code that is blank after
    // trimming keeps the button disabled.
    Campo(codigoPin, { onCodigoPin(it.trim()); onMensaje(null) }, "Código de recuperación")
    TextoError(mensaje)
    BotonPrincipal("Recuperar PIN", ocupado, habilitado = codigoPin.isNotBlank()) {
        onOcupado(true)
        // The same recuperarPin callback is used by the automatic path in PantallaRecuperarPin, so
        // both paths set the message, listo and the busy flag the same way.
        vm.recuperarPin(codigoPin) { msg, ok ->
            onMensaje(msg)
            onListo(ok)
            onOcupado(false)
        }
    }
}

/** Los campos del cambio de PIN, con el estado en manos de quien llama. */
@Composable
fun CambiarPinCampos(
    obligatorio: Boolean, vm: AppVm, nuevo: String, error: String?, confirmar: String, ocupado: Boolean,
    onNuevo: (String) -> Unit, onError: (String?) -> Unit, onConfirmar: (String) -> Unit, onOcupado: (Boolean) -> Unit,
) {
    // A forced change shows this notice; the caller also hides the back option then.
    if (obligatorio) Tarjeta { Text("Por seguridad, cambia el PIN inicial antes de entrar.", color = Colores.texto) }
    Tarjeta {
        CampoPin("PIN nuevo (4 números)", nuevo) { onNuevo(it); onError(null) }
        CampoPin("Repite el PIN", confirmar) { onConfirmar(it); onError(null) }
        TextoError(error)
        // No habilitado condition is given, so empty or mismatched PINs reach vm.cambiarPin, and
        // its message is shown as the error.
        BotonPrincipal("Guardar PIN", ocupado) {
            onOcupado(true)
            // The callback's message goes straight into the error slot, so whatever text
            // cambiarPin returns is shown under the fields.
            vm.cambiarPin(nuevo, confirmar) { msg -> onError(msg); onOcupado(false) }
        }
    }
}
