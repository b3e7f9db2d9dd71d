/*
 * Exercises the settings, printer, backup, network and guide screens on top of PruebaPantallas,
 * whose rule, ctx, vm, ir, hasta and hay the tests use. System services are answered with
 * Robolectric shadows. Activity results reply to file and gallery pickers, a bonded Bluetooth
 * device's socket writes into a pipe the test reads, and a security manager turns the app's
 * exitProcess into an exception. The network tests turn on the caja side (Principal) and pair this
 * same device with it as a waiter (Mesero), so both ends run in one process. Two tests start their
 * own local HTTP server to control what the app receives.
 */
package com.torteza.app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.Ajustes
import com.torteza.app.Doc
import com.torteza.app.DetrasDeLicencia
import com.torteza.app.Guia
import com.torteza.app.Pantalla
import com.torteza.app.Respaldo
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Rol
import com.torteza.app.datos.Usuario
import com.torteza.app.impresion.ConfigImpresoras
import com.torteza.app.impresion.Fuentes
import com.torteza.app.impresion.ImpresoraBluetooth
import com.torteza.app.impresion.Ticket
import com.torteza.app.sync.Mesero
import com.torteza.app.sync.Principal
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.nio.file.Path
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.security.Permission
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothSocket
import standin.ServidorStandIn

/** Ajustes, impresora, respaldo, red y guía en las pantallas de verdad. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [DetrasDeLicencia::class])
class PantallasAjustesYRedTest : PruebaPantallas() {
    // La red se apaga después de cerrar la actividad (sin tocar estado de Compose:
    // una escritura sin pantalla deja a la prueba siguiente esperando).
    override fun apagar() { Mesero.detener(); Principal.apagar() }

    /**
     * Takes the first match, scrolls it into view, clicks it, and waits for Compose to settle, so
     * the next lookup sees the updated screen.
     */
    private fun toca(texto: String, parte: Boolean = false) {
        rule.onAllNodesWithText(texto, substring = parte).onFirst().performScrollTo().performClick(); rule.waitForIdle()
    }
    /**
     * Matches only editable nodes carrying the label and takes the last one. Text is replaced, not
     * appended, so a prefilled value is overwritten.
     */
    private fun escribe(etiqueta: String, texto: String) =
        rule.onAllNodes(hasSetTextAction() and hasText(etiqueta)).onLast().performScrollTo().performTextReplacement(texto)
    /** Responde a la app de archivos (o la galería) que abrió la pantalla con [uri]. */
    private fun responder(uri: Uri) {
        // The intent returned here is the one the screen launched for a result.
        val pedido = shadowOf(rule.activity).nextStartedActivityForResult
        // Sending that same intent back with RESULT_OK and the uri as data delivers the uri to the
        // screen's result callback, as the system picker would.
        shadowOf(rule.activity).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    // Con gráficos nativos, como en el arranque: el logo elegido se lee del archivo.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun ajustesSeGuardanYSeLeen() {
        // A 40×20 PNG written to the cache serves as the logo file to pick.
        val imagen = File(ctx.cacheDir, "logo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        ir(Pantalla.Ajustes)
        toca("Elegir logo")
        responder(Uri.fromFile(imagen))
        escribe("Nombre", "Villa Lupe")
        escribe("Dirección (opcional)", "Calle 1")
        escribe("NIT (opcional)", "900-1")
        escribe("Teléfono (opcional)", "300 1")
        escribe("Alias o zona (opcional)", "Piscina")
        // Opens the full font list; the last font in Fuentes.LISTA is then chosen by its name.
        toca("Ver todas las letras", true)
        val letra = Fuentes.LISTA.last()
        toca(letra.nombre)
        escribe("Porcentaje (%)", "15")
        toca("80 mm", true)
        // The last editable field on the form takes free text of three lines: one plain, one blank
        // and one padded. The saved list in the assertion below has two trimmed entries, so blank
        // lines are dropped.
        rule.onAllNodes(hasSetTextAction()).onLast().performScrollTo().performTextReplacement("Nequi 300\n\n  Banco 2 ")
        toca("Guardar")
        hasta { vm.pantalla == Pantalla.Inicio }
        // The whole Datos record is compared at once, including the chosen font's clave and the
        // list of two lines.
        assertEquals(
            Ajustes.Datos("Villa Lupe", "Piscina", "900-1", "Calle 1", "300 1", true, 15, 80,
                listOf("Nequi 300", "Banco 2"), letra.clave),
            Ajustes.leer(ctx),
        )
        // A non-empty logo file shows that the picked image was copied into the app's own storage.
        assertTrue(Ajustes.archivoLogo(ctx).length() > 0)
    }

    @Test fun impresoraSeEligeImprimeSuPruebaYGuardaLasTildes() {
        val adapter = ImpresoraBluetooth.adapter(ctx)!!
        // The adapter is enabled and holds one bonded device named PT-210, which the printer
        // picker lists.
        shadowOf(adapter).setEnabled(true)
        val dev = adapter.getRemoteDevice("00:11:22:33:44:0B")
        shadowOf(dev).setName("PT-210")
        shadowOf(adapter).setBondedDevices(setOf(dev))
        // The pipe buffer is 1 shl 20, which is 1,048,576 bytes, so the test print cannot fill it
        // while nothing reads.
        val papel = PipedInputStream(1 shl 20)
        // Bytes written to this device's RFCOMM socket for that UUID go into the pipe, where the
        // test reads them back as printed paper.
        Shadow.extract<ShadowBluetoothSocket>(dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
            .setOutputStream(PipedOutputStream(papel))

        ir(Pantalla.Impresoras)
        // Before the permission is granted, the screen shows the missing-permission notice.
        assertTrue(hay("Falta el permiso de Bluetooth", true))
        // Con el permiso dado, la pantalla se vuelve a leer sola.
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The permission is granted first, so tapping Dar permiso finds it already given, and the
        // screen reads the bonded devices again.
        toca("Dar permiso")
        toca("Elegir impresora")
        toca("PT-210")
        // Choosing the printer stores its hardware address in ConfigImpresoras.
        assertEquals(dev.address, ConfigImpresoras.impresora(ctx))
        toca("Probar")
        // The test waits for the first bytes, then sleeps 300 ms so the rest of the print reaches
        // the pipe before available() is read.
        hasta { papel.available() > 0 }
        Thread.sleep(300)
        // Decoded as ISO-8859-1, so each byte becomes exactly one character and the plain-text
        // line can be searched.
        val impreso = String(ByteArray(papel.available()).also { papel.read(it) }, Charsets.ISO_8859_1)
        assertTrue(impreso.contains("Impresora: PT-210"))

        toca("Ver opciones", true)
        toca("2) ${Ticket.Tildes.CP850.etiqueta}")
        // The chosen accent table is saved in Ajustes.
        assertEquals(Ticket.Tildes.CP850, Ajustes.leer(ctx).tildesTicket)
        // The screen shows the chosen table as the one in use.
        assertTrue(hay("Usando: 2) ${Ticket.Tildes.CP850.etiqueta}"))
    }

    @Test fun respaldoSeComparteSeGuardaYSeRestaura() {
        ir(Pantalla.Respaldo)
        toca("Compartir respaldo", true)
        // Sharing starts a chooser; the wait lasts until an activity start has been recorded.
        hasta { shadowOf(rule.activity).peekNextStartedActivity() != null }
        // The chooser carries the real share intent in EXTRA_INTENT, and its type must be
        // application/octet-stream.
        val envio = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/octet-stream", envio.type)
        // After sharing, the screen records the time of the last backup kept off the device.
        hasta { hay("Último respaldo fuera del celular", true) }

        // The target file must exist before the picker replies with its uri; the backup is written
        // into it.
        val archivo = File(ctx.cacheDir, "copia.mcr").apply { createNewFile() }
        toca("Guardar como archivo…")
        responder(Uri.fromFile(archivo))
        hasta { archivo.length() > 0 }

        // Beto llega después de la copia: restaurarla lo quita. La app se reinicia al final
        // (exitProcess), que aquí se detiene.
        runBlocking { AppDb.get(ctx).usuarios().insertar(Usuario(nombre = "Beto", rol = Rol.MESERO, pin = "x")) }
        // checkPermission is a no-op, so every other security check passes. Only checkExit throws,
        // so the app's exit becomes a SecurityException with the message "reinicio".
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("reinicio")
        })
        try {
            // Restoring picks the saved file, then confirms with the last "Restaurar" node, which
            // is the dialog's button rather than the screen's.
            toca("Restaurar desde un archivo", true)
            responder(Uri.fromFile(archivo))
            rule.onAllNodesWithText("Restaurar").onLast().performClick()
            // The exception's message showing on screen means the restore ran up to the point
            // where the app would restart.
            hasta { hay("reinicio") }
        } finally { System.setSecurityManager(null) }
        // After the restore the user table holds only the administrator.
        assertEquals(listOf("Ana"), runBlocking { AppDb.get(ctx).usuarios().lista() }.map { it.nombre })
    }

    @Test fun driveSeConectaSubeListaYSeDesconecta() {
        // Google Drive es aquí el sustituto de la nube en 127.0.0.1 (stubs/servidor).
        val nube = ServidorStandIn(Path.of("target/standin.p12"), "standin".toCharArray())
        // En el celular androidx.startup arranca WorkManager con la app; aquí se arranca a mano.
        WorkManager.initialize(ctx, Configuration.Builder().build())
        try {
            ir(Pantalla.Respaldo)
            toca("Conectar Google Drive")
            hasta { hay("Última copia en Drive", true) }
            // Connecting uploads exactly one file whose name starts with torteza-respaldo.
            assertEquals(1, nube.drive.values.count { it.nombre.startsWith("torteza-respaldo") })
            toca("Restaurar una copia de Drive")
            // The restore list shows the uploaded copy with the cloud mark before its name.
            hasta { hay("☁ torteza-respaldo", true) }
            toca("Desconectar Drive")
            hasta { hay("Conectar Google Drive") }
        } finally { nube.detener() }
    }

    @Test fun meserosMuestraLaDireccionDaCodigoYQuitaCelulares() {
        // The shadow's waiter quota is set to 2, so adding a phone is allowed.
        DetrasDeLicencia.cupoMeseros = 2
        ir(Pantalla.Meseros)
        // The expected text depends on whether Principal reports an address: the address on the
        // wifi, or the prompt to join one.
        assertTrue(hay(Principal.direccion()?.let { "En el wifi: $it" } ?: "Conecta este celular a un wifi", true))
        toca("Agregar celular")
        val codigo = Principal.codigo!!
        // The pairing code is shown in groups of three, for example 123456 as "123 456".
        assertTrue(hay(codigo.chunked(3).joinToString(" ")))
        // The countdown is matched by prefix, so any remaining time from 1:50 to 1:59 passes.
        hasta { hay("Vence en 1:5", true) }
        // Un celular se empareja con ese código: sale en la lista y el código se va.
        hasta { Principal.encendido }
        // Pairs this same device against the caja found at the loopback address; emparejar returns
        // null when pairing succeeds.
        runBlocking { assertEquals(null, Mesero.emparejar(ctx, Mesero.probarDireccion("127.0.0.1")!!, codigo)) }
        // Once paired, the phone's name appears in the list and the code with its countdown is
        // gone.
        hasta { hay("📱 ${Mesero.nombreCelular()}") && !hay("Vence en", true) }
        toca("Quitar")
        // Removal takes two taps: Quitar, then the ¿Quitar? confirmation.
        toca("¿Quitar?")
        hasta { hay("Todavía no hay celulares de mesero.") }
        // Removing the phone also empties Principal's stored list of paired phones.
        assertEquals(emptyList<Principal.Emparejado>(), Principal.emparejados(ctx))
    }

    @Test fun emparejarEncuentraLaCajaPorDireccionYEntraComoMesero() {
        // A quota of 1 is enough for one pairing, and the caja side is turned on before the screen
        // opens.
        DetrasDeLicencia.cupoMeseros = 1
        Principal.encender(ctx)
        // Un celular nuevo llega desde la activación.
        ir(Pantalla.Activacion)
        toca("Soy el celular de un mesero")
        hasta { vm.pantalla == Pantalla.Emparejar }
        // Una caja ya hallada: así a los 5 s no se barre la subred del wifi.
        rule.runOnUiThread { Mesero.agregarEncontradas(listOf(Mesero.Caja("Otra caja", "127.0.0.3", 8735, ""))) }
        toca("Escribir la dirección a mano")
        // The address is typed by hand so the probe goes to the caja running in this same process.
        escribe("Dirección", "127.0.0.1")
        toca("Probar")
        // A successful probe shows the caja's header, which begins with "Código de ".
        hasta { hay("Código de ", true) }
        // The last editable field is the pairing code, filled with a fresh code from the caja
        // side.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(Principal.nuevoCodigo())
        toca("Conectar")
        // Both the view model and the stored state must show waiter mode.
        hasta { vm.modoMesero && Mesero.esMesero(ctx) }
        assertEquals(1, Principal.emparejados(ctx).size)
        hasta { vm.pantalla == Pantalla.Pin }
        // Shut down while the screen is still open, as explained on apagarConLaPantallaAbierta.
        apagarConLaPantallaAbierta()
        // Clearing the found list keeps the seeded caja out of the next test.
        rule.runOnUiThread { Mesero.encontradas.clear() }
    }

    /** Este celular se empareja como mesero de la caja, que es él mismo en 127.0.0.1. */
    private fun emparejar() {
        // Sets the quota, turns the caja on and waits until it is up, then pairs against it with a
        // fresh code. The assertion fails the test unless emparejar returns null.
        DetrasDeLicencia.cupoMeseros = 1
        Principal.encender(ctx)
        hasta { Principal.encendido }
        runBlocking { assertEquals(null, Mesero.emparejar(ctx, Mesero.probarDireccion("127.0.0.1")!!, Principal.nuevoCodigo())) }
    }

    /** Apaga la caja y el bucle del mesero con la pantalla abierta: la última escritura del bucle
     *  (su estado) llega antes de cerrarla, y no deja a la prueba siguiente esperando. */
    private fun apagarConLaPantallaAbierta() {
        // The caja stops first; the waiter loop is stopped on the UI thread. The one-second sleep
        // and waitForIdle let the loop's last state write be composed before the activity closes.
        Principal.apagar()
        rule.runOnUiThread { Mesero.detener() }
        Thread.sleep(1000)
        rule.waitForIdle()
    }

    @Test fun meseroSeDesconectaConElPinDeUnAdministrador() {
        emparejar()
        // alEmparejar puts the view model in waiter mode, and salir then brings up the PIN screen
        // with the disconnect option.
        rule.runOnUiThread { vm.alEmparejar(); vm.salir() }
        toca("Desconectar de la caja")
        // The same field node is reused for both attempts; each performTextReplacement overwrites
        // the earlier PIN.
        val pinAdmin = rule.onAllNodes(hasSetTextAction() and hasText("PIN de un administrador")).onLast()
        pinAdmin.performTextReplacement("9999")
        rule.onNodeWithText("Desconectar").performClick()
        hasta { hay("Ese no es el PIN de un administrador.") }
        // A wrong administrator PIN shows the error and keeps the device paired.
        assertTrue(Mesero.esMesero(ctx))
        pinAdmin.performTextReplacement("1234")
        rule.onNodeWithText("Desconectar").performClick()
        // With the administrator's PIN the device leaves waiter mode and returns to first use.
        hasta { vm.pantalla == Pantalla.PrimerUso }
        assertFalse(vm.modoMesero || Mesero.esMesero(ctx))
        apagarConLaPantallaAbierta()
    }

    @Test fun cuentaParcialDelMeseroMuestraElErrorDeLaCaja() {
        emparejar()
        rule.runOnUiThread { vm.alEmparejar() }
        // En la dirección de la caja responde ahora una que da error a todo.
        Principal.apagar()
        // This server listens on 8735, the caja port also used for the found caja in the earlier
        // test. It answers every request with HTTP 500 and a JSON body whose error field carries
        // the message.
        val caja = object : NanoHTTPD(8735) {
            override fun serve(s: IHTTPSession): Response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR,
                "application/json", JSONObject().put("error", "La caja no pudo armar la cuenta").toString())
        }.apply { start() }
        try {
            ir(Pantalla.Documento(Doc.Parcial(1, mapOf(1L to 1), "Beto")))
            // The partial bill screen shows the caja's error text as sent in the JSON.
            hasta { hay("La caja no pudo armar la cuenta") }
        } finally {
            // The server is stopped and the waiter loop shut down even if the wait fails.
            caja.stop()
            apagarConLaPantallaAbierta()
        }
    }

    @Test fun inicioPideQuitarElAhorroDeBateriaMientrasHayConexion() {
        val aviso = "Quita el ahorro de batería"
        // With no paired phone the battery notice is absent.
        assertFalse(hay(aviso, true))
        // Con un mesero emparejado la caja mantiene la conexión: Inicio se vuelve a abrir.
        emparejar()
        ir(Pantalla.Guia)
        // Going back from the guide opens Inicio again, so it is composed with the new pairing in
        // place.
        rule.runOnUiThread { vm.atras() }
        toca(aviso, true)
        val pedido = shadowOf(rule.activity).nextStartedActivityForResult
        // The notice opens the system's battery optimization settings.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, pedido.intent.action)
        // Battery optimization is set to ignored for the app before the result comes back, so
        // Inicio finds it ignored when it checks again and hides the notice.
        shadowOf(ctx.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(ctx.packageName, true)
        shadowOf(rule.activity).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null)
        rule.waitForIdle()
        assertFalse(hay(aviso, true))
    }

    @Test fun guiaIrAhiAbreLaPantallaDelTema() {
        // Picks the guide topic whose destino is the printer screen and searches the guide for its
        // title.
        val tema = Guia.temas.first { it.destino == Pantalla.Impresoras }
        ir(Pantalla.Guia)
        rule.onNode(hasSetTextAction()).performTextReplacement(tema.titulo)
        // The first "Ir ahí" belongs to the top search match, and tapping it switches pantalla to
        // that topic's destination.
        rule.onAllNodesWithText("Ir ahí").onFirst().performClick()
        hasta { vm.pantalla == Pantalla.Impresoras }
    }

    @Test fun barraAbreInicioMesasPedidosYCierre() {
        for ((texto, p) in listOf("Mesas" to Pantalla.Mesas, "Pedidos" to Pantalla.Pedidos, "Cierre" to Pantalla.Cierre, "Inicio" to Pantalla.Inicio)) {
            // The last node with each label is taken, and each tap must change pantalla before the
            // next label is tried.
            rule.onAllNodesWithText(texto).onLast().performClick()
            hasta { vm.pantalla == p }
        }
    }
}
