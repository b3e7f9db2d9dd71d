package com.torteza.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.tasks.Tasks
import com.torteza.app.AppVm
import com.torteza.app.DriveRespaldo
import com.torteza.app.Respaldo
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Respaldo: compartirlo o guardarlo como archivo, restaurar uno desde un archivo, las copias
 * diarias del celular y la copia en Google Drive.
 */
@Composable
fun PantallaRespaldo(vm: AppVm) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val fecha = remember { SimpleDateFormat("d MMM yyyy, h:mm a", es) }
    val ultimoExterno = remember { mutableStateOf(Respaldo.ultimoExterno(ctx)) }
    val ocupado = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val guardar = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) conRespaldo(scope, ocupado, error, ctx) { datos -> guardarExterno(ctx, uri, ultimoExterno, datos) }
    }
    ConBarra(vm, "Respaldo") {
        Formulario {
            Tarjeta { with(ContenidoRespaldoTarjeta(fecha, scope, ctx, guardar, ultimoExterno, ocupado, error)) { Contenido() } }
            TextoError(error.value)
            ContenidoRespaldo(true, true)
            RespaldoDrive(ctx, scope, fecha)
        }
    }
}

/** Google Drive: conectar, subir una copia ahora, restaurar una de la nube y desconectar. */
@Composable
private fun RespaldoDrive(ctx: Context, scope: CoroutineScope, fecha: SimpleDateFormat) {
    // Se relee lo guardado tras cada acción (conectar, subir, desconectar).
    val leido = remember { mutableStateOf(0) }
    val conectado = remember(leido.value) { DriveRespaldo.conectado(ctx) }
    val ultimo = remember(leido.value) { DriveRespaldo.ultimo(ctx) }
    val falla = remember(leido.value) { DriveRespaldo.error(ctx) }
    val trabajando = remember { mutableStateOf(false) }
    val copias = remember { mutableStateOf<List<DriveRespaldo.Archivo>?>(null) }
    val confirmar = remember { mutableStateOf<DriveRespaldo.Archivo?>(null) }
    // Sube una copia y avisa cómo fue; la falla queda además guardada en DriveRespaldo.error.
    val subir: suspend () -> Unit = {
        DriveRespaldo.respaldarAhora(ctx).let { if (it == null) Avisos.ok("Copia subida a Drive") else Avisos.error(it) }
    }
    Tarjeta {
        Text("Google Drive", color = Colores.titulo, fontWeight = FontWeight.Bold)
        TextoSuave("Con Drive conectado, la app sube sola una copia cada día a la carpeta \"${DriveRespaldo.CARPETA}\" de tu Drive (guarda las ${DriveRespaldo.CONSERVAR} más nuevas).")
        if (!conectado) {
            BotonPrincipal("Conectar Google Drive", trabajando.value) {
                trabajando.value = true
                scope.launch {
                    // El permiso drive.file se pide con Google Identity; sin token no se conecta.
                    val r = try {
                        withContext(Dispatchers.IO) { Tasks.await(Identity.getAuthorizationClient(ctx).authorize(DriveRespaldo.solicitud())) }
                    } catch (e: Exception) { null }
                    if (r == null || r.hasResolution()) Avisos.error("No se pudo conectar Google Drive")
                    else { DriveRespaldo.conectar(ctx, null); subir() }
                    trabajando.value = false; leido.value++
                }
            }
        } else {
            TextoSuave(if (ultimo > 0L) "Última copia en Drive: " + fecha.format(Date(ultimo)) else "Aún no hay copias en Drive.")
            TextoError(falla)
            BotonPrincipal("Subir una copia ahora", trabajando.value) {
                trabajando.value = true
                scope.launch { subir(); trabajando.value = false; leido.value++ }
            }
            BotonBorde("Restaurar una copia de Drive") {
                scope.launch {
                    try { copias.value = DriveRespaldo.listar(ctx) }
                    catch (e: Exception) { Avisos.error(e.message ?: "No se pudo leer Drive") }
                }
            }
            copias.value?.let { lista ->
                if (lista.isEmpty()) TextoSuave("No hay copias en Drive.")
                lista.forEach { a -> BotonBorde("\u2601 " + a.nombre, Colores.suave) { confirmar.value = a } }
            }
            BotonBorde("Desconectar Drive", Colores.rojo) {
                DriveRespaldo.desconectar(ctx); copias.value = null; leido.value++
            }
        }
    }
    confirmar.value?.let { a ->
        Dialogo(
            titulo = "¿Restaurar esta copia?",
            subtitulo = "Reemplaza todo lo que hay en este celular por ${a.nombre}.",
            accion = "Restaurar",
            colorAccion = Colores.rojo,
            ocupado = trabajando.value,
            onCerrar = { confirmar.value = null },
            onAccion = { trabajando.value = true; scope.launch { restaurarDrive(ctx, a, trabajando, confirmar) } },
        ) {}
    }
}

/**
 * Crea el respaldo en segundo plano y se lo pasa a [accion]. [ocupado] queda marcado mientras
 * tanto; una falla queda en [error] y en un aviso.
 */
internal fun conRespaldo(
    scope: CoroutineScope,
    ocupado: MutableState<Boolean>,
    error: MutableState<String?>,
    ctx: Context,
    accion: suspend (ByteArray) -> Unit
) {
    ocupado.value = true; error.value = null
    scope.launch {
        try {
            accion(withContext(Dispatchers.IO) { RespaldoDatos(ctx)(this) })
        } catch (e: Exception) {
            error.value = e.message ?: "No se pudo hacer el respaldo"
            Avisos.error(error.value.orEmpty())
        } finally {
            ocupado.value = false
        }
    }
}

/** Restaura el archivo elegido; sin archivo (se canceló) no hace nada. */
internal fun restaurarSeleccion(
    ctx: Context,
    confirmarRestaurar: MutableState<Uri?>,
    scope: CoroutineScope,
    ocupado: MutableState<Boolean>,
    error: MutableState<String?>,
    uri: Uri?
) {
    if (uri == null) return
    error.value = null
    ocupado.value = true
    scope.launch { RestaurarRespaldo(ctx, uri, error, ocupado, confirmarRestaurar)(this) }
}

/** Resultado de la app de archivos: restaura el archivo elegido o guarda en él el respaldo. */
internal fun resultadoActividad(
    ctx: Context,
    restaurando: Boolean,
    confirmarRestaurar: MutableState<Uri?>,
    ocupado: MutableState<Boolean>,
    error: MutableState<String?>,
    ultimoExterno: MutableState<Long>,
    scope: CoroutineScope,
    ocupadoGuardar: MutableState<Boolean>,
    errorGuardar: MutableState<String?>,
    resultado: ActivityResult
) {
    val uri = resultado.data?.data ?: return
    if (restaurando) restaurarSeleccion(ctx, confirmarRestaurar, scope, ocupado, error, uri)
    else conRespaldo(scope, ocupadoGuardar, errorGuardar, ctx) { datos -> guardarExterno(ctx, uri, ultimoExterno, datos) }
}

// Acciones de respaldo de la pantalla: la escritura y la restauración van en
// Dispatchers.IO; el estado de la pantalla se actualiza al volver.

/** Sobrescribe el archivo elegido en la app de archivos. */
private suspend fun guardarExterno(
    ctx: Context,
    uri: Uri,
    ultimoExterno: MutableState<Long>,
    datos: ByteArray
) {
    withContext(Dispatchers.IO) { Respaldo.escribirUri(ctx, uri, datos) }
    // Read after the write has finished, so the shown time includes this save.
    ultimoExterno.value = Respaldo.ultimoExterno(ctx)
    Avisos.ok("Respaldo guardado")
}

/** Reemplaza todo lo local con una copia bajada de Drive. */
private suspend fun restaurarDrive(
    ctx: Context,
    a: DriveRespaldo.Archivo,
    trabajando: MutableState<Boolean>,
    confirmar: MutableState<DriveRespaldo.Archivo?>
) {
    try {
        val texto = DriveRespaldo.descargar(ctx, a.id)
        // Runs only after the download succeeds, so a failed download leaves local data untouched.
        withContext(Dispatchers.IO) { Respaldo.restaurar(ctx, texto) }
    } catch (e: Exception) {
    // Reached only on failure; this clears the busy flag and the pending confirmation.
    trabajando.value = false
    confirmar.value = null
    Avisos.error(e.message ?: "No se pudo restaurar")
    }
}
