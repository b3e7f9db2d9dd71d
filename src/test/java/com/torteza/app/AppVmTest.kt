/*
 * Drives AppVm the way the screens do, under Robolectric, against the real app database and
 * preference files. Calls that answer through a callback go through respuesta, which keeps the
 * first value and pumps the main looper with esperar until it arrives. That looper is where the
 * view model's coroutines deliver their results. vm() builds a view model and waits until it
 * leaves Cargando and, when licensed, until the day's automatic backup exists, so no test races
 * that backup. Tests needing an activated phone use the DetrasDeLicencia shadow, and conAna adds
 * the first administrator.
 */
package com.torteza.app

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Rol
import com.torteza.app.datos.Usuario
import java.io.File
import java.security.Permission
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Lo que hace AppVm, como lo llaman las pantallas. */
@RunWith(AndroidJUnit4::class)
class AppVmTest {

    /**
     * Application context shared by the view model, the database and the preference files that the
     * tests write directly.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Closes the database held by AppDb after each test, since every test opens it again through
     * AppDb.get.
     */
    @After fun cerrar() = AppDb.cerrar()

    /** Corre el hilo principal hasta que se cumpla [cond] (las corrutinas del vm vuelven por ahí). */
    private fun esperar(cond: () -> Boolean) {
        // Deadline of 20 seconds from the first call; past it, check throws IllegalStateException
        // with this message, so the test fails instead of hanging.
        val fin = System.currentTimeMillis() + 20_000
        // The condition is tested before any idling, so a condition that is already true returns
        // at once without running the looper.
        while (!cond()) {
            // Runs the tasks queued on the main looper, so callbacks posted there are delivered.
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < fin) { "No llegó a tiempo" }
            // A short pause lets background database and IO work progress between looper passes
            // instead of spinning.
            Thread.sleep(5)
        }
    }

    /** Respuesta de una llamada del vm que avisa con un callback. */
    private fun <T> respuesta(llamar: ((T) -> Unit) -> Unit): T {
        // Collects callback values; only the first is returned, and any later values are appended
        // but ignored.
        val r = mutableListOf<T>()
        // Whether the callback fires during this call or later on the main looper, the value lands
        // in r.
        llamar { r += it }
        esperar { r.isNotEmpty() }
        return r[0]
    }

    // Con licencia, el vm hace el respaldo automático del día: se espera a que suelte la base.
    private fun vm() = AppVm(app).also { v ->
        esperar { v.pantalla != Pantalla.Cargando && (!v.estaActivada() || Respaldo.automaticos(app).isNotEmpty()) }
    }

    /** Celular activado (DetrasDeLicencia) con la administradora Ana, PIN 1234, en Inicio. */
    private fun conAna() = vm().also { v ->
        assertNull(respuesta<String?> { v.crearAdministrador("La Torteza", "Ana", "1234", "1234", it) })
    }

    /**
     * Reads the user table directly and blocking, to check what the view model persisted rather
     * than what it holds in memory.
     */
    private fun usuarios() = runBlocking { AppDb.get(app).usuarios().lista() }

    /**
     * Without a license the first screen is Activacion. With saved waiter mode, a cash host and
     * port, and at least one user, start-up goes to Pin without asking for a license.
     */
    @Test fun inicioSinLicenciaVaAActivacionYMeseroConDatosAPin() {
        assertEquals(Pantalla.Activacion, vm().pantalla)
        // Un celular de mesero emparejado, con la foto de la caja, no pide licencia.
        runBlocking { AppDb.get(app).usuarios().insertar(Usuario(nombre = "Ana", rol = Rol.ADMIN, pin = "x")) }
        // Writes the "red" preferences of a paired waiter phone: mode, host and port. commit
        // writes synchronously, so the vm built next reads them.
        app.getSharedPreferences("red", Context.MODE_PRIVATE).edit().putString("modo", "mesero")
            .putString("caja_host", "127.0.0.1").putInt("caja_puerto", 9).commit()
        // A new vm is built so that start-up reads the preferences just written.
        val v = vm()
        assertEquals(Pantalla.Pin, v.pantalla)
        // Leaving waiter mode flips the flag asynchronously, hence the wait.
        v.dejarDeSerMesero()
        esperar { !v.modoMesero }
    }

    @Test fun activacionRechazaCodigosYUnLinkVaSegunSuTipo() {
        val v = vm()
        // Input that is only blanks gets the paste prompt rather than a format error.
        assertEquals("Pega el código de activación.", v.activar("  "))
        // A code that does not verify returns an error that includes this phone's code, and the
        // license stays SinActivar.
        assertTrue(v.activar("MCA1.NOVALE")!!.contains(v.codigoCelular))
        assertEquals(Licencia.Estado.SinActivar, v.licencia)
        // Un link con código de activación deja el código listo en Activacion.
        v.recibirCodigo("micomandaapp://activar?c=ABCD.EFGH")
        // The whole link is kept in codigoRecibido, not just its c parameter.
        assertEquals("micomandaapp://activar?c=ABCD.EFGH", v.codigoRecibido)
        assertEquals(Pantalla.Activacion, v.pantalla)
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun linkDeCodigoPinAbreRecuperarPin() {
        // Logs Ana out first, so the recovery link arrives while the Pin screen is showing.
        val v = conAna().apply { salir() }
        // Builds a recovery code the way the link parser expects it: text encoded as base64url, a
        // dot, then a trailing part. Only the link type matters here.
        val pin = Base64.getUrlEncoder().encodeToString("MCP1|x|y|1234".toByteArray()) + ".AAAA"
        v.recibirCodigo("micomandaapp://pin?c=$pin")
        // A pin link opens RecuperarPin and leaves codigoRecibido empty instead of storing the
        // code there.
        assertEquals(Pantalla.RecuperarPin, v.pantalla)
        assertEquals("", v.codigoRecibido)
        // After leaving RecuperarPin, an activar link still routes to Activacion, even on an
        // activated phone.
        v.atras()
        v.recibirCodigo("micomandaapp://activar?c=ABCD.EFGH")
        assertEquals(Pantalla.Activacion, v.pantalla)
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun primerUsoValidaYCreaAlAdministrador() {
        // The shadow makes the phone count as activated and there are no users yet, so start-up
        // lands on PrimerUso.
        val v = vm()
        assertEquals(Pantalla.PrimerUso, v.pantalla)
        fun crear(n: String, a: String, p: String, c: String) =
            respuesta<String?> { v.crearAdministrador(n, a, p, c, it) }
        // Each failing case breaks one rule, showing the checks: business name, user name, PIN of
        // 4 digits, then that both PINs match.
        assertEquals("Escribe el nombre del negocio.", crear(" ", "Ana", "1234", "1234"))
        assertEquals("Escribe tu nombre.", crear("La Torteza", "", "1234", "1234"))
        assertEquals("El PIN son 4 números.", crear("La Torteza", "Ana", "12a4", "12a4"))
        assertEquals("Los dos PIN no coinciden.", crear("La Torteza", "Ana", "1234", "1235"))
        // None of the rejected attempts wrote a user.
        assertTrue(usuarios().isEmpty())
        // Both names are trimmed before saving, as the assertions below show.
        assertNull(crear(" La Torteza ", " Ana ", "1234", "1234"))
        assertEquals("La Torteza", v.nombreNegocio)
        val ana = usuarios().single()
        assertEquals("Ana" to Rol.ADMIN, ana.nombre to ana.rol)
        // The PIN is checked through Pin.coincide, not asserted equal to the plain text.
        assertTrue(Pin.coincide("1234", ana.pin))
        // The new administrator is logged in right away and lands on Inicio.
        assertEquals(ana, v.usuario)
        assertEquals(Pantalla.Inicio, v.pantalla)
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun entrarSalirYPinTemporalObligaACambiarlo() {
        val v = conAna()
        v.salir()
        assertEquals(Pantalla.Pin, v.pantalla)
        assertNull(v.usuario)
        // A wrong PIN answers false and leaves the screen at Pin.
        assertFalse(respuesta { v.entrar("4321", it) })
        assertTrue(respuesta { v.entrar("1234", it) })
        assertEquals("Ana", v.usuario?.nombre)
        assertEquals(Pantalla.Inicio, v.pantalla)
        v.salir()
        // Lo que deja recuperarPin con un código válido: el PIN de Ana es temporal.
        app.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit()
            .putLong("usuario_pin_temporal", usuarios().single().id).commit()
        // With usuario_pin_temporal in the sesion preferences set to Ana's id, a correct login
        // goes to a mandatory CambiarPin with navigation hidden instead of to Inicio.
        assertTrue(respuesta { v.entrar("1234", it) })
        assertEquals(Pantalla.CambiarPin(obligatorio = true), v.pantalla)
        assertFalse(v.mostrarNavegacion)
        // Changing the PIN lifts the obligation and goes to Inicio.
        assertNull(respuesta<String?> { v.cambiarPin("4321", "4321", it) })
        assertEquals(Pantalla.Inicio, v.pantalla)
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun cambiarPinValida() {
        val v = conAna()
        // Beto takes 5678 so that the duplicate-PIN rule can be hit.
        assertNull(respuesta<String?> { v.guardarUsuario(0, "Beto", Rol.MESERO, "5678", true, it) })
        fun cambiar(n: String, c: String) = respuesta<String?> { v.cambiarPin(n, c, it) }
        // Order of checks shown by these cases: length, then match, then a PIN different from the
        // current one, then a PIN no other user has.
        assertEquals("El PIN son 4 números.", cambiar("123", "123"))
        assertEquals("Los dos PIN no coinciden.", cambiar("4321", "4322"))
        assertEquals("Elige un PIN distinto al actual.", cambiar("1234", "1234"))
        assertEquals("Ese PIN ya lo usa otra persona. Elige otro.", cambiar("5678", "5678"))
        assertNull(cambiar("4321", "4321"))
        // After a successful change only the new PIN logs in.
        v.salir()
        assertFalse(respuesta { v.entrar("1234", it) })
        assertTrue(respuesta { v.entrar("4321", it) })
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun recuperarPinConCodigoQueNoVerificaNoCambiaNada() {
        val v = conAna().apply { salir() }
        // Stored PIN before the attempt, compared as a string afterwards.
        val antes = usuarios().single().pin
        val codigo = Base64.getUrlEncoder().encodeToString("MCP1|x|y|9999".toByteArray()) + ".AAAA"
        // recuperarPin answers through a two-argument callback; both values are paired so
        // respuesta can wait on one value.
        val (mensaje, ok) = respuesta<Pair<String, Boolean>> { cb -> v.recuperarPin(codigo) { m, o -> cb(m to o) } }
        assertFalse(ok)
        assertTrue(mensaje.startsWith("Ese código no sirve"))
        // The stored PIN is untouched and the old PIN still logs in.
        assertEquals(antes, usuarios().single().pin)
        assertTrue(respuesta { v.entrar("1234", it) })
        assertEquals(Pantalla.Inicio, v.pantalla)
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun usuariosPinesUnicosYSiempreUnAdminActivo() {
        val v = conAna()
        val ana = v.usuario!!
        fun guardar(id: Long, n: String, r: String, p: String, a: Boolean = true) =
            respuesta<String?> { v.guardarUsuario(id, n, r, p, a, it) }
        // A new PIN is checked against every user, including the administrator making the edit.
        assertEquals("Ese PIN ya lo usa otra persona. Elige otro.", guardar(0, "Beto", Rol.MESERO, "1234"))
        assertNull(guardar(0, "Beto", Rol.MESERO, "5678"))
        val beto = usuarios().single { it.nombre == "Beto" }
        // A nonzero id edits Beto, and a PIN held by another user is still refused; id 0 creates a
        // user.
        assertEquals("Ese PIN ya lo usa otra persona. Elige otro.", guardar(beto.id, "Beto", Rol.MESERO, "1234"))
        // En blanco conserva el PIN.
        assertNull(guardar(beto.id, "Beto B", Rol.CAJERO, ""))
        usuarios().single { it.id == beto.id }.let { assertEquals("Beto B" to Rol.CAJERO, it.nombre to it.rol); assertTrue(Pin.coincide("5678", it.pin)) }
        // Demoting or deactivating the only active administrator is refused with this message.
        val ultimo = "Debe quedar al menos un administrador activo."
        assertEquals(ultimo, guardar(ana.id, "Ana", Rol.CAJERO, ""))
        assertEquals(ultimo, guardar(ana.id, "Ana", Rol.ADMIN, "", a = false))
        // Con otra administradora, Ana se baja de rol y su sesión se cierra.
        assertNull(guardar(0, "Caro", Rol.ADMIN, "9012"))
        assertNull(guardar(ana.id, "Ana", Rol.CAJERO, ""))
        assertNull(v.usuario)
        assertEquals(Pantalla.Pin, v.pantalla)
    }

    @Test fun respaldoCreaYRestauraYRechazaUnArchivoDanado() {
        // The config preferences file on disk, which the backup must carry and a restore must
        // bring back.
        val config = File(app.applicationInfo.dataDir, "shared_prefs/config.xml")
        // guardarNegocio may write the file later, so the helper waits until the XML on disk holds
        // the name before continuing.
        fun negocio(n: String) { Ajustes.guardarNegocio(app, n); esperar { config.exists() && config.readText().contains(n) } }
        negocio("La Torteza")
        runBlocking { AppDb.get(app).usuarios().insertar(Usuario(nombre = "Ana", rol = Rol.ADMIN, pin = "x")) }
        // The backup holds La Torteza and the user Ana. Afterwards the name changes and Beto is
        // added, so a restore can be seen.
        val copia = Respaldo.crear(app)
        negocio("Otro Negocio")
        runBlocking { AppDb.get(app).usuarios().insertar(Usuario(nombre = "Beto", rol = Rol.MESERO, pin = "y")) }

        // Raises one byte, five from the end, by 1. restaurar must reject the copy before changing
        // anything, so both users remain.
        val danada = copia.copyOf().also { it[it.size - 5] = (it[it.size - 5] + 1).toByte() }
        val e = runCatching { Respaldo.restaurar(app, danada) }.exceptionOrNull()
        assertEquals("El archivo de respaldo está dañado o incompleto.", e?.message)
        assertEquals(2, usuarios().size)

        // restaurar cierra el proceso como en el celular: aquí la salida se detiene.
        System.setSecurityManager(object : SecurityManager() {
            // Allows every permission check, so that only process exit is intercepted.
            override fun checkPermission(perm: Permission) {}
            // Turns System.exit into a SecurityException, so the test process keeps running.
            override fun checkExit(status: Int) = throw SecurityException("salida")
        })
        // The restore counts as done only if it reached the exit. finally removes the manager even
        // if another exception escapes.
        val salio = try { Respaldo.restaurar(app, copia); false } catch (x: SecurityException) { true }
        finally { System.setSecurityManager(null) }
        assertTrue(salio)
        // After the restore only Ana remains and the config file holds the earlier name again.
        assertEquals(listOf("Ana"), usuarios().map { it.nombre })
        assertTrue(config.readText().contains("La Torteza"))
        assertFalse(config.readText().contains("Otro Negocio"))
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun respaldosAutomaticosGuardanSieteComoMucho() {
        // Automatic-backup folder, filled with eight old files named in the pattern that
        // Respaldo.automaticos lists.
        val dir = File(app.filesDir, "respaldos").apply { mkdirs() }
        (1..8).forEach { File(dir, "torteza-respaldo-2020-01-0$it-1200.mcr").writeText("viejo") }
        // Makes today's backup and prunes: eight old files plus the new one make 9, 7 stay, so the
        // two oldest go, the second of which is checked below.
        Respaldo.automaticoSiToca(app)
        val quedan = Respaldo.automaticos(app)
        assertEquals(7, quedan.size)
        // The first entry is today's file, so automaticos lists the newest first.
        assertEquals(Respaldo.nombreArchivo().take(27), quedan.first().name.take(27))
        assertFalse(File(dir, "torteza-respaldo-2020-01-02-1200.mcr").exists())
        // Ya hizo el del día: no hace otro.
        quedan.first().delete()
        Respaldo.automaticoSiToca(app)
        assertEquals(6, Respaldo.automaticos(app).size)
    }

    @Test fun guiaFiltraPorRolCelularYTexto() {
        val admin = Guia.para(Guia.ADMIN, mesero = false)
        // The admin level sees more entries than the waiter level, and the waiter level sees only
        // entries of its own level.
        assertTrue(admin.size > Guia.para(Guia.MESERO, mesero = false).size)
        assertTrue(Guia.para(Guia.MESERO, mesero = false).all { it.nivel == Guia.MESERO })
        // On the cash phone (mesero = false), entries for the waiter phone are dropped; on a
        // waiter phone, entries for the cash phone are dropped.
        assertTrue(admin.none { it.donde == Guia.Celular.MESERO })
        assertTrue(Guia.para(Guia.ADMIN, mesero = true).none { it.donde == Guia.Celular.CAJA })
        // Search text is trimmed and ignores case, and the next line shows that accents are
        // ignored too.
        val impresora = Guia.para(Guia.ADMIN, false, "  IMPRESORA  ")
        assertTrue(impresora.isNotEmpty() && impresora.size < admin.size)
        assertEquals(Guia.para(Guia.ADMIN, false, "categorias"), Guia.para(Guia.ADMIN, false, "Categorías"))
        // A user's role maps to its guide level.
        assertEquals(Guia.MESERO, Guia.nivel(Usuario(nombre = "B", rol = Rol.MESERO, pin = "")))
    }

    @Config(shadows = [DetrasDeLicencia::class])
    @Test fun navegacionRespetaRolYPila() {
        val v = conAna()
        assertNull(respuesta<String?> { v.guardarUsuario(0, "Beto", Rol.MESERO, "5678", true, it) })
        v.salir()
        assertTrue(respuesta { v.entrar("5678", it) })
        // Beto is a waiter, so each of these screens is refused and the screen stays at Inicio.
        listOf(Pantalla.Usuarios, Pantalla.Ajustes, Pantalla.Cobro(1), Pantalla.Cierre).forEach { v.ir(it) }
        assertEquals(Pantalla.Inicio, v.pantalla)
        // Builds the stack Inicio, Mesas, Mesa(1), Guia.
        v.ir(Pantalla.Mesas); v.ir(Pantalla.Mesa(1)); v.ir(Pantalla.Guia)
        // volverA pops back to Mesa(1), which is already on the stack.
        v.volverA(Pantalla.Mesa(1))
        assertEquals(Pantalla.Mesa(1), v.pantalla)
        // The section follows the list that the table was opened from.
        assertEquals(Seccion.MESAS, v.seccionActual())
        // Two backs reach Mesas and then Inicio; at Inicio, back returns false.
        assertTrue(v.atras()); assertTrue(v.atras())
        assertFalse(v.atras())
        assertEquals(Pantalla.Inicio, v.pantalla)
        // A table opened from Pedidos belongs to the PEDIDOS section, and volverALista returns to
        // Pedidos.
        v.irASeccion(Seccion.PEDIDOS); v.ir(Pantalla.Mesa(2))
        assertEquals(Seccion.PEDIDOS, v.seccionActual())
        v.volverALista()
        assertEquals(Pantalla.Pedidos, v.pantalla)
        // Guia is not on the stack, so volverA opens it, and back from it goes to Inicio, not to
        // Pedidos.
        v.volverA(Pantalla.Guia)
        assertEquals(Pantalla.Guia, v.pantalla)
        assertTrue(v.atras()); assertEquals(Pantalla.Inicio, v.pantalla)
    }
}
