package com.torteza.app

import android.app.Application
import androidx.compose.runtime.snapshots.Snapshot
import androidx.test.core.app.ApplicationProvider
import com.torteza.app.datos.AppDb
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.io.IOException
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.ServidorStandIn

/** App updates against the update server's stand-in (stubs/servidor) on 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class ActualizacionesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    // Started inside each test, where Robolectric's security provider is already in place.
    private lateinit var servidor: ServidorStandIn

    @Before
    fun iniciar() { servidor = ServidorStandIn(java.nio.file.Path.of("target/standin.p12"), "standin".toCharArray()) }

    @After
    fun detener() { servidor.detener(); AppDb.cerrar() }

    private fun apk(tamano: Int) = File.createTempFile("torteza", ".apk").apply { writeBytes(Random.nextBytes(tamano)) }.toPath()

    private fun esperar(hasta: () -> Boolean) {
        // Compose's snapshot manager does this in the app; here no screen is drawn.
        repeat(400) { if (hasta()) return; Snapshot.sendApplyNotifications(); ShadowLooper.idleMainLooper(); Thread.sleep(25) }
        fail("no pasó a tiempo")
    }

    private fun buscar(vm: AppVm): String {
        esperar { !vm.buscandoVersion }
        var aviso: String? = null
        vm.buscarActualizacion(forzar = true) { aviso = it }
        esperar { aviso != null }
        return aviso!!
    }

    @Test
    fun descargaRevisaEInstalaLaVersionNueva() {
        servidor.publicar(BuildConfig.VERSION_CODE + 1, "0.27", apk(300_000))
        val vm = AppVm(app)
        assertEquals("Hay una versión nueva (0.27)", buscar(vm))
        val progresos = mutableListOf<Int>()
        val v = vm.nuevaVersion!!
        Actualizaciones.descargarEInstalar(app, v) { progresos.add(it) }
        assertEquals(100, progresos.last())
        val instalador = app.packageManager.packageInstaller
        val sesion = instalador.allSessions.single()

        // La falla de la instalación llega a la pantalla por InstalacionReceiver.
        shadowOf(instalador).setSessionFails(sesion.sessionId)
        esperar { vm.problemaActualizacion != null }
        assertTrue(vm.problemaActualizacion!!.startsWith("No se pudo instalar"))

        // Un sha256 que no es el del archivo se rechaza.
        try {
            Actualizaciones.descargarEInstalar(app, v.copy(sha256 = "0".repeat(64))) {}
            fail()
        } catch (e: IOException) {
            assertEquals("La descarga llegó incompleta o dañada. Intenta de nuevo.", e.message)
        }
        assertEquals(1, instalador.allSessions.size)
    }

    @Test
    fun sinNadaNuevoOSinServidor() {
        servidor.publicar(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, apk(1000))
        val vm = AppVm(app)
        assertEquals("Ya tienes la última versión", buscar(vm))
        servidor.detener()
        try {
            assertTrue(buscar(vm).startsWith("No se pudo revisar"))
        } finally { iniciar() }
    }
}
