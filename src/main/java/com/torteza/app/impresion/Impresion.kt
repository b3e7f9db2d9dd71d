package com.torteza.app.impresion

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import com.torteza.app.ui.Avisos
import com.torteza.app.ui.cargarImagenesTicket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Punto de impresión de la app.
 *
 * Imprime en todas las impresoras del grupo elegido (`ConfigImpresoras`), en
 * segundo plano. Cuando sale en todas, avisa ("✅ ... impreso"); cuando alguna
 * falla, avisa ("⚠️ ... no salió").
 */
object Impresion {

    /**
     * SupervisorJob keeps one failed print job from cancelling the scope, so later calls to enviar
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** True si falta el permiso de Bluetooth (Android 12 en adelante). */
    fun faltaPermiso(ctx: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ctx.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) !=
            PackageManager.PERMISSION_GRANTED

    /**
     * True when the group tipo has at least one printer configured.
     */
    fun hayImpresora(ctx: Context, tipo: String): Boolean =
        ConfigImpresoras.impresorasPara(ctx, tipo).isNotEmpty()

    /**
     * Imprime [bytes] en todas las impresoras del grupo [tipo], en segundo plano.
     * @param titulo nombre legible para los avisos.
     * @param alTerminar se llama cuando termina: true si salió en todas.
     */
    fun enviar(ctx: Context, tipo: String, titulo: String, bytes: ByteArray, alTerminar: (Boolean) -> Unit = {}) {
        val app = ctx.applicationContext
        val destinos = ConfigImpresoras.impresorasPara(app, tipo)
        // The permission is checked before the empty list, so a missing permission is reported
        // even when no printer is set up.
        if (faltaPermiso(app)) {
            aviso(app, "Falta el permiso de Bluetooth. Actívalo en Impresoras.")
            alTerminar(false); return
        }
        if (destinos.isEmpty()) {
            aviso(app, "No hay impresora para $titulo. Configúrala en Impresoras.")
            alTerminar(false); return
        }
        // Printing runs on the IO scope; enviar returns at once and alTerminar is called later on
        // the main thread.
        scope.launch {
            // Printers that ConfigImpresoras.fallo flags go last, so the reliable ones print
            // first.
            val (conProblemas, confiables) =
                destinos.partition { ConfigImpresoras.fallo(app, it) }
            val ok = mutableListOf<String>()
            val malas = mutableListOf<String>()
            var ultimoError: String? = null
            // Primero las confiables; las marcadas al final.
            for (mac in confiables + conProblemas) {
                val nombre = ConfigImpresoras.nombre(app, mac)
                // Each printer is tried on its own: one exception is logged and recorded, and the
                // loop goes on to the next.
                try {
                    val via = ImpresoraBluetooth.imprimir(app, mac, bytes)
                    ConfigImpresoras.registrar(app, "OK $nombre ($via) · $titulo")
                    ok.add(nombre)
                } catch (e: Exception) {
                    ConfigImpresoras.registrar(app, "ERROR $nombre: ${e.message}")
                    malas.add(nombre)
                    // Only the last failure's message is kept; earlier ones appear only in the
                    // log.
                    ultimoError = e.message
                }
            }
            withContext(Dispatchers.Main) {
                if (malas.isEmpty()) {
                    aviso(app, "✅ $titulo: impreso en ${ok.joinToString(", ")}")
                } else {
                    // El error se muestra solo si trae el consejo; si no, uno genérico.
                    val motivo = ultimoError?.let {
                        // The exact message is shown only when it contains
                        // ImpresoraRechaza.CONSEJO; any other error text is replaced by the
                        // generic advice.
                        if (it.contains(ImpresoraRechaza.CONSEJO)) it else null
                    } ?: "Revisa que esté prendida y cerca del celular."
                    aviso(
                        app, "⚠️ $titulo no salió en ${malas.joinToString(", ")}. $motivo",
                        largo = true
                    )
                }
                // Success means no printer failed; at least one printer always exists here.
                alTerminar(malas.isEmpty())
            }
        }
    }

    /** Páginas de la vista previa: [bytes] dibujados con el ancho y las tildes de [papel]. */
    suspend fun paginas(bytes: ByteArray, papel: Pair<Int, Ticket.Tildes>): List<ImageBitmap> =
        cargarImagenesTicket(bytes, mutableStateOf(papel))

    /**
     * largo is accepted but Avisos.mostrar receives only the text, so it has no effect.
     */
    fun aviso(ctx: Context, texto: String, largo: Boolean = false) {
        // Todos los avisos en un mismo lugar (ui/Avisos).
        Avisos.mostrar(texto)
    }
}
