/*
 * Drives the real MainActivity under Robolectric through the access screens: licence activation,
 * creating the first administrator, PIN entry and recovery, PIN change, the home screen and the
 * bottom bar. Each test launches the activity with abrir, which takes the activity's AppVm and
 * waits until loading is over. conAna then creates an administrator with PIN 1234, and conBeto
 * adds a waiter with PIN 2222, both through the view model. Assertions mix text found on screen
 * through the compose rule with the view model's pantalla and stored settings. The launched
 * scenario is closed after every test.
 */
package com.torteza.app.ui

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.Ajustes
import com.torteza.app.AppVm
import com.torteza.app.DetrasDeLicencia
import com.torteza.app.Licencia
import com.torteza.app.MainActivity
import com.torteza.app.Pantalla
import com.torteza.app.Pin
import com.torteza.app.Respaldo
import com.torteza.app.datos.Rol
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Las pantallas de acceso en la app de verdad: MainActivity, su AppVm y TemaTorteZa. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2000dp")
class PantallasAccesoTest {

    /**
     * Order 0 makes reglaApp the outer rule, so it runs around the compose rule.
     * createEmptyComposeRule starts no activity itself and attaches to the one ActivityScenario
     * launches in abrir.
     */
    @get:Rule(order = 0) val cierre = reglaApp()
    @get:Rule(order = 1) val regla = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Kept in a field so cerrar can close the activity even when a test fails partway. It stays
     * null if abrir never ran, and the safe call then skips the close.
     */
    private var escenario: ActivityScenario<MainActivity>? = null

    @After fun cerrar() { escenario?.close() }

    // Las corrutinas del vm vuelven por el hilo principal: se lo deja correr mientras se espera.
    private fun esperar(cond: () -> Boolean) = regla.waitUntil(20_000) { ShadowLooper.idleMainLooper(); cond() }

    /** Abre la app; con licencia espera también el respaldo automático del día. */
    private fun abrir(): AppVm {
        // lateinit because vm is only assigned inside the onActivity callback. launch returns
        // after that callback has run, so vm is set before the wait below reads it.
        lateinit var vm: AppVm
        escenario = ActivityScenario.launch(MainActivity::class.java).also { e ->
            e.onActivity { vm = ViewModelProvider(it)[AppVm::class.java] }
        }
        // Leaving Cargando is not enough when the licence is active: the test also waits until
        // Respaldo.automaticos lists at least one backup. That way no test starts while the day's
        // automatic backup is still being written. Without a licence the right side of the
        // condition is true at once.
        esperar { vm.pantalla != Pantalla.Cargando && (!vm.estaActivada() || Respaldo.automaticos(app).isNotEmpty()) }
        return vm
    }

    /** Detrás de la licencia: la administradora Ana (PIN 1234), en Inicio. */
    private fun conAna() = abrir().also { vm ->
        vm.crearAdministrador("La Torteza", "Ana", "1234", "1234") {}
        // The creation callback is left empty; success is detected only by the screen switching to
        // Inicio.
        esperar { vm.pantalla == Pantalla.Inicio }
    }

    /** El mesero Beto, PIN 2222. */
    private fun conBeto(vm: AppVm) {
        var listo = false
        // Id 0 is the id the add-user screen opens with (EditarUsuario(0)). The callback sets
        // listo, which the wait below polls while the main looper is idled.
        vm.guardarUsuario(0, "Beto", Rol.MESERO, "2222", true) { listo = true }
        esperar { listo }
    }

    /**
     * performTextInput appends to what the field already holds, so tests clear a field before
     * typing into it again.
     */
    private fun escribir(campo: String, texto: String) = regla.onNodeWithText(campo).performTextInput(texto)
    /**
     * This matches by substring, so a button whose text is longer than the given label is still
     * found. onNodeWithText fails if more than one node matches.
     */
    private fun tocar(texto: String) = regla.onNodeWithText(texto, substring = true).performClick()
    /**
     * Unlike tocar, this only counts matching semantics nodes and never fails. It is true when one
     * or more nodes match.
     */
    private fun hay(texto: String) = regla.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun esperarTexto(texto: String) = esperar { hay(texto) }

    @Test fun activacionMuestraElCodigoCopiaElMensajeYDiceElError() {
        val vm = abrir()
        assertEquals(Pantalla.Activacion, vm.pantalla)
        // The device code shown on screen must be the view model's codigoCelular, embedded in the
        // full sentence.
        assertTrue(hay("Código de este celular: ${vm.codigoCelular}"))
        tocar("Copiar mi mensaje")
        esperarTexto("Mensaje copiado")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clipboard must hold exactly the text of mensajeParaActivar, read back from the
        // system ClipboardManager.
        assertEquals(vm.mensajeParaActivar(), clip.getItemAt(0).text.toString())
        // El código distingue mayúsculas: el campo lo guarda como se escribió.
        escribir("Código de activación", "tz91.qrsTuv")
        assertTrue(hay("tz91.qrsTuv"))
        tocar("Activar")
        // A code that does not fit this device shows the error and leaves the licence in
        // SinActivar.
        esperarTexto("Ese código no es válido para este celular")
        assertEquals(Licencia.Estado.SinActivar, vm.licencia)
    }

    /**
     * With this shadow the app opens on PrimerUso instead of Activacion, as the first assertion
     * checks.
     */
    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun primerUsoMuestraElErrorYCreaAlAdministrador() {
        val vm = abrir()
        assertEquals(Pantalla.PrimerUso, vm.pantalla)
        escribir("Nombre del administrador", "Ana")
        escribir("PIN", "1234")
        escribir("Confirmar PIN", "1234")
        tocar("Crear administrador")
        // The first attempt leaves the business name empty, so the form shows its validation
        // message and does not create anyone.
        esperarTexto("Escribe el nombre del negocio.")
        escribir("Nombre del negocio", "La Torteza")
        tocar("Crear administrador")
        esperar { vm.pantalla == Pantalla.Inicio }
        // After the second attempt the business name is persisted in Ajustes, not only held in the
        // view model.
        assertEquals("La Torteza", Ajustes.negocio(app))
        esperarTexto("Hola, Ana")
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun pinEquivocadoSeAvisaYElBuenoAbreInicio() {
        val vm = conAna()
        vm.salir()
        esperarTexto("Escribe tu PIN")
        // The PIN screen has no submit button here: typing the fourth digit is enough to check the
        // PIN.
        escribir("PIN (4 números)", "9999")
        esperarTexto("PIN incorrecto")
        // After a wrong PIN the view model stays on Pantalla.Pin, so the right PIN can be typed
        // into the same field.
        assertEquals(Pantalla.Pin, vm.pantalla)
        escribir("PIN (4 números)", "1234")
        esperar { vm.pantalla == Pantalla.Inicio }
        esperarTexto("Hola, Ana")
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun recuperarRechazaUnCodigoYCambiarPinGuardaElNuevo() {
        val vm = conAna()
        vm.salir()
        tocar("¿Olvidaste tu PIN?")
        esperar { vm.pantalla == Pantalla.RecuperarPin }
        // The recovery screen must show the view model's solicitudPin text.
        assertTrue(hay(vm.solicitudPin))
        escribir("Código de recuperación", "no-sirve")
        tocar("Recuperar PIN")
        esperarTexto("Ese código no sirve")
        // Going back returns to the PIN screen, where the real PIN still opens Inicio.
        tocar("← Volver")
        escribir("PIN (4 números)", "1234")
        esperar { vm.pantalla == Pantalla.Inicio }

        tocar("Cambiar mi PIN")
        // CambiarPin(false) is the variant reached from Inicio's own button.
        esperar { vm.pantalla == Pantalla.CambiarPin(false) }
        escribir("PIN nuevo (4 números)", "5678")
        escribir("Repite el PIN", "5679")
        tocar("Guardar PIN")
        esperarTexto("Los dos PIN no coinciden.")
        // Only the repeated PIN is cleared; the first field keeps 5678, so the second save
        // compares 5678 with 5678.
        regla.onNodeWithText("Repite el PIN").performTextClearance()
        escribir("Repite el PIN", "5678")
        tocar("Guardar PIN")
        esperar { vm.pantalla == Pantalla.Inicio }
        // The new PIN is checked with Pin.coincide against the user's stored pin, not by plain
        // equality.
        assertTrue(Pin.coincide("5678", vm.usuario!!.pin))
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun inicioMuestraVersionNuevaRespaldoAccesosYSale() {
        // Seeds the "actualizacion" preferences with a published version 9.9 and a check time of
        // now, before the app opens. The home screen's notice below is read from this stored
        // record.
        app.getSharedPreferences("actualizacion", 0).edit()
            .putString("publicada", """{"versionCode":99,"versionName":"9.9","sha256":"x","tamano":1,"url":"http://127.0.0.1/x.apk"}""")
            .putLong("revisado", System.currentTimeMillis()).commit()
        val vm = conAna()
        esperarTexto("Hay una versión nueva: 9.9")
        assertTrue(hay("Guarda un respaldo fuera del celular"))
        assertTrue(hay("Usuarios"))
        // Un mesero no ve los accesos de administrador ni el cierre.
        conBeto(vm)
        tocar("Salir")
        esperar { vm.pantalla == Pantalla.Pin }
        escribir("PIN (4 números)", "2222")
        esperar { vm.pantalla == Pantalla.Inicio }
        esperarTexto("Hola, Beto")
        // Both the Usuarios entry and the Cierre entry must be absent for a waiter.
        assertTrue(!hay("Usuarios") && !hay("Cierre"))
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun usuarioGuardadoApareceEnLaListaYUnPinRepetidoSeAvisa() {
        val vm = conAna()
        tocar("Usuarios")
        tocar("Agregar usuario")
        // Tapping Agregar usuario opens the editor with id 0.
        esperar { vm.pantalla == Pantalla.EditarUsuario(0) }
        escribir("Nombre", "Beto")
        escribir("PIN (4 números)", "1234")
        tocar("Guardar")
        // 1234 is already the administrator's PIN, so saving is refused with this message.
        esperarTexto("Ese PIN ya lo usa otra persona")
        regla.onNodeWithText("PIN (4 números)").performTextClearance()
        escribir("PIN (4 números)", "2222")
        tocar("Guardar")
        esperar { vm.pantalla == Pantalla.Usuarios }
        esperarTexto("Beto")
        // No role was chosen in the form, and the list shows the MESERO label for the new user.
        assertTrue(hay(Rol.etiqueta(Rol.MESERO)))
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun barraNavegacionLlevaALasSeccionesYCierreSoloParaQuienCobra() {
        val vm = conAna()
        // For the administrator the bar leads to Pedidos, Cierre and back to Inicio, each checked
        // through pantalla.
        regla.onNodeWithText("Pedidos").performClick()
        esperar { vm.pantalla == Pantalla.Pedidos }
        regla.onNodeWithText("Cierre").performClick()
        esperar { vm.pantalla == Pantalla.Cierre }
        regla.onNodeWithText("Inicio").performClick()
        esperar { vm.pantalla == Pantalla.Inicio }
        conBeto(vm)
        vm.salir()
        escribir("PIN (4 números)", "2222")
        esperar { vm.pantalla == Pantalla.Inicio }
        regla.onNodeWithText("Pedidos").performClick()
        esperar { vm.pantalla == Pantalla.Pedidos }
        // Logged in as the waiter, the bar still reaches Pedidos but shows no Cierre entry.
        assertTrue(!hay("Cierre"))
    }
}
