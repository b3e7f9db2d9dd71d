package com.torteza.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.torteza.app.AppVm
import com.torteza.app.DIAS_PRUEBA
import com.torteza.app.Licencia
import com.torteza.app.Pantalla
import kotlinx.coroutines.launch

// Contenedor base de los formularios: fondo, margen y scroll.
@Composable
fun Formulario(contenido: @Composable () -> Unit) {
    // The scroll is applied before the padding, so the 16dp margin scrolls together with the
    // content.
    Column(
        Modifier
            .fillMaxSize()
            .background(Colores.fondo)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { contenido() }
}

// Pantalla con la barra superior y un formulario debajo.
@Composable
fun Contenido(titulo: String, atras: Boolean = true, vm: AppVm, contenido: @Composable () -> Unit) {
    ConBarra(vm, titulo, mostrarAtras = atras) { Formulario(contenido) }
}

@Composable
fun PantallaActivacion(vm: AppVm) {
    val ctx = LocalContext.current
    // Starts with any code already received, so a code that arrived before this screen opened
    // appears in the field without typing.
    val codigo = remember { mutableStateOf(vm.codigoRecibido) }
    val error = remember { mutableStateOf<String?>(null) }
    val copiado = remember { mutableStateOf(false) }

    // Si llega un codigo recibido, lo activa solo.
    LaunchedEffect(vm.codigoRecibido) {
        // Runs again each time vm.codigoRecibido changes. A blank value is skipped, so an empty
        // code never triggers an activation attempt.
        if (vm.codigoRecibido.isNotBlank()) {
            codigo.value = vm.codigoRecibido
            // The activation result is shown like a manual attempt: a non-null value is the error
            // text, and null leaves the field without an error.
            error.value = vm.activar(codigo.value)
        }
    }

    Formulario {
        when (val lic = vm.licencia) {
            // Prueba terminada: los datos siguen guardados y con el codigo
            // se retoma donde se iba.
            is Licencia.Estado.Vencida -> {
                Titulo("Tu periodo de prueba terminó", 24)
                TextoSuave(
                    "Terminó el ${lic.hasta}. Tus productos, mesas y ventas están guardados: " +
                    "con el código de activación sigues donde ibas.",
                )
            }
            // En prueba: se puede activar la version definitiva.
            is Licencia.Estado.Prueba -> {
                // En prueba o con licencia definitiva se puede volver si el vm lo
                // permite; en vencida no se muestra.
                if (vm.puedeVolver) BotonBorde("← Volver", Colores.suave) { vm.atras() }
                Titulo("Activar la versión definitiva", 24)
                TextoSuave(
                    "Estás en prueba hasta el ${lic.hasta}. Escribe el código que te enviaron " +
                    "para dejarla activa.",
                )
            }
            is Licencia.Estado.Definitiva -> {
                if (vm.puedeVolver) BotonBorde("← Volver", Colores.suave) { vm.atras() }
                Titulo("Actualizar plan", 24)
                val m = lic.a.meseros
                Text(
                    "Tu plan: " + when {
                        // Zero waiters means the plan covers only the register. One uses the
                        // singular "celular", and any other count uses the plural.
                        m == 0 -> "solo la caja"
                        else -> "$m ${if (m == 1) "celular" else "celulares"} de mesero"
                    },
                    color = Colores.texto, fontWeight = FontWeight.SemiBold,
                )
                TextoSuave(
                    "Para cambiarlo, pide a tu proveedor un código nuevo para este " +
                    "celular y escríbelo aquí. No se pierde nada.",
                )
            }
            // Sin licencia: bienvenida o licencia desactivada.
            else -> {
                // This branch covers every state other than Vencida, Prueba and Definitiva. The
                // disabled flag only chooses which message is shown.
                if (vm.desactivada) {
                    Titulo("Esta licencia fue desactivada en este celular", 22)
                    TextoSuave(
                        "Si es un error, comunícate con quien te vendió la app. Tus " +
                        "productos, mesas y ventas están guardados: con un código de " +
                        "activación sigues donde ibas.",
                    )
                } else {
                    Titulo("Activa Mi Comanda", 26)
                    TextoSuave("Para usar la app en este celular necesitas activarla una sola vez.")
                }
            }
        }

        // 1) Conseguir el codigo: copiar el mensaje listo.
        Tarjeta {
            Text("① Consigue tu código", color = Colores.titulo, fontWeight = FontWeight.Bold)
            TextoSuave(
                "Copia tu mensaje y pégalo en el chat de quien te vendió la app. " +
                "Solo te enviará el código que enciende tu equipo.",
            )
            Text("Código de este celular: ${vm.codigoCelular}", color = Colores.texto, fontWeight = FontWeight.SemiBold)
            // The label stays "copied" until this screen leaves composition, because copiado is
            // never reset.
            BotonBorde(
                if (copiado.value) "✓ Mensaje copiado" else "📋 Copiar mi mensaje",
                Colores.rojo,
            ) {
                copiar(ctx, vm.mensajeParaActivar())
                copiado.value = true
            }
        }

        // 2) Activar.
        Tarjeta {
            Text("② Activa con tu código", color = Colores.titulo, fontWeight = FontWeight.Bold)
            // Each keystroke is trimmed but keeps its letters (the code is case-sensitive), so
            // " aBc12 " is stored as "aBc12", and any earlier error is cleared once the user edits.
            Campo(codigo.value, { codigo.value = it.trim(); error.value = null },
                "Código de activación")
            error.value?.let { Text(it, color = Colores.error) }
            // vm.activar returns the error text, or null when there is nothing to show.
            BotonSolido("Activar", Colores.rojo) { error.value = vm.activar(codigo.value) }
        }

        // 3) Probar gratis: solo si no esta en prueba ni con licencia definitiva.
        if (vm.licencia !is Licencia.Estado.Prueba
            && vm.licencia !is Licencia.Estado.Definitiva
        ) {
            Tarjeta {
                Text("Prefiero probar gratis primero", color = Colores.titulo,
                    fontWeight = FontWeight.Bold)
                TextoSuave("Recuerda: si después no activas tu licencia, el uso quedará limitado.")
                BotonBorde("Empezar prueba de $DIAS_PRUEBA días", Colores.suave) { vm.empezarPrueba() }
            }
        }

        // Un celular de mesero no necesita licencia propia: se empareja con la caja.
        BotonBorde("Soy el celular de un mesero", Colores.suave) { vm.ir(Pantalla.Emparejar) }
    }
}

// Primer uso: crear el administrador o restaurar un respaldo.
@Composable
fun PantallaPrimerUso(vm: AppVm) {
    var negocio by remember { mutableStateOf("") }
    var nombre by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var confirmar by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }

    Formulario {
        Titulo("¡Bienvenido!", 26)
        TextoSuave("La app quedó activada. Crea el administrador: es quien maneja productos, usuarios y reportes.")
        Tarjeta {
            CampoTexto("Nombre del negocio", negocio) { negocio = it; error = null }
            CampoTexto("Nombre del administrador", nombre) { nombre = it; error = null }
            CampoPin("PIN", pin) { pin = it; error = null }
            CampoPin("Confirmar PIN", confirmar) { confirmar = it; error = null }
            error?.let { Text(it, color = Colores.error) }
            BotonSolido("Crear administrador", Colores.rojo) {
                // ocupado is set here and cleared in crearAdministrador's callback, so it blocks
                // re-entry while the administrator is being created.
                if (!ocupado) {
                    // The PIN comparison happens before the vm call. Two empty PINs are equal and
                    // still reach crearAdministrador, which decides whether they are valid.
                    if (pin != confirmar) {
                        error = "Los PIN no coinciden."
                    } else {
                        ocupado = true
                        // Business and admin names are trimmed, but the PIN is passed as typed.
                        // CampoPin already keeps it to at most 4 digits.
                        vm.crearAdministrador(negocio.trim(), nombre.trim(), pin, confirmar) {
                            error = it
                            ocupado = false
                        }
                    }
                }
            }
        }
        // Restaurar un respaldo traido de otro celular.
        Text("¿Vienes de otro celular?", color = Colores.titulo, fontWeight = FontWeight.Bold)
        ContenidoRespaldo(true, true)
    }
}

/**
 * Restaurar un respaldo (.mcr) desde un archivo. Si [confirmar], pregunta antes de reemplazar lo
 * que hay; [enTarjeta] lo dibuja en su propia tarjeta. Al terminar bien, la app se reinicia con
 * los datos restaurados; una falla queda escrita aquí.
 */
@Composable
fun ContenidoRespaldo(enTarjeta: Boolean, confirmar: Boolean) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ocupado = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val confirmarRestaurar = remember { mutableStateOf<Uri?>(null) }
    val restaurar: (Uri) -> Unit = { uri ->
        ocupado.value = true
        scope.launch { RestaurarRespaldo(ctx, uri, error, ocupado, confirmarRestaurar)(this) }
    }
    val elegir = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            error.value = null
            if (confirmar) confirmarRestaurar.value = uri else restaurar(uri)
        }
    }
    val cuerpo: @Composable ColumnScope.() -> Unit = {
        Text("Restaurar un respaldo", color = Colores.titulo, fontWeight = FontWeight.Bold)
        TextoSuave("Elige el archivo de respaldo (.mcr) que guardaste en el otro celular.")
        TextoError(error.value)
        BotonBorde(if (ocupado.value) "Restaurando…" else "📂 Restaurar desde un archivo") {
            if (!ocupado.value) elegir.launch(arrayOf("*/*"))
        }
    }
    if (enTarjeta) Tarjeta(contenido = cuerpo)
    else Column(verticalArrangement = Arrangement.spacedBy(10.dp), content = cuerpo)

    confirmarRestaurar.value?.let { uri ->
        Dialogo(
            titulo = "¿Restaurar este respaldo?",
            subtitulo = "Reemplaza todo lo que hay en este celular por lo del respaldo.",
            accion = "Restaurar",
            colorAccion = Colores.rojo,
            ocupado = ocupado.value,
            onCerrar = { confirmarRestaurar.value = null },
            onAccion = { restaurar(uri) },
        ) {}
    }
}

// Campo de texto del formulario.
@Composable
fun CampoTexto(etiqueta: String, valor: String, onCambio: (String) -> Unit) {
    OutlinedTextField(
        value = valor, onValueChange = onCambio, modifier = Modifier.fillMaxWidth(),
        label = { Text(etiqueta) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        singleLine = true,
    )
}

// Campo de una línea con su etiqueta.
@Composable
fun Campo(valor: String, onCambio: (String) -> Unit, etiqueta: String) {
    CampoTexto(etiqueta, valor, onCambio)
}

// Botón de ancho completo relleno con [color].
@Composable
fun BotonSolido(texto: String, color: Color, onClick: () -> Unit) {
    BotonPrincipal(texto, color = color, onClick = onClick)
}

// Campo de PIN: solo digitos, como mucho 4, y oculto.
@Composable
fun CampoPin(etiqueta: String, valor: String, onCambio: (String) -> Unit) {
    OutlinedTextField(
        value = valor,
        onValueChange = { v -> onCambio(v.filter { it.isDigit() }.take(4)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(etiqueta) },
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        singleLine = true,
    )
}

/**
 * The message is placed on the clipboard as plain text, replacing whatever the clipboard held
 * before.
 */
internal fun copiar(ctx: Context, texto: String) {
    val cm = ctx.getSystemService(ClipboardManager::class.java)
    cm?.setPrimaryClip(ClipData.newPlainText("Código", texto))
}

@Composable
fun Centro(contenido: @Composable () -> Unit) {
    // Centers its content both vertically and horizontally on the background color.
    Column(
        Modifier.fillMaxSize().background(Colores.fondo),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { contenido() }
}
