package com.torteza.app.ui

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.torteza.app.AppVm
import com.torteza.app.MainActivity
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Cada prueba de pantallas con su propia app: Robolectric guarda la fábrica de AppVm de una prueba
 * a otra (con la Application de la primera), así que se la suelta antes; después de cerrar la
 * actividad se apaga lo que la prueba encendió ([apagar]) y se cierra la base.
 */
fun reglaApp(apagar: () -> Unit = {}) = object : ExternalResource() {
    override fun before() {
        // Static field, so it is set on null; getDeclaredField throws NoSuchFieldException if the
        // private _instance is renamed.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }
    // apagar runs before the base is closed.
    override fun after() { apagar(); AppDb.cerrar() }
}

/** Las pruebas de las pantallas de verdad: MainActivity con su AppVm, detrás de la licencia. */
abstract class PruebaPantallas {
    protected val ctx: Application = ApplicationProvider.getApplicationContext()

    /** Lo que la prueba enciende además de la base (la red), para apagarlo después de la actividad. */
    protected open fun apagar() {}
    /**
     * Order 0 is the outer rule: its before runs ahead of the activity launch, its after once the
     * activity is closed.
     */
    @get:Rule(order = 0) val cierre = reglaApp { apagar() }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    protected lateinit var vm: AppVm

    /** Detrás de la licencia: la administradora Ana entra a Inicio, con la base vacía. */
    @Before fun entrar() {
        // The activity's own AppVm, the one its screens read.
        vm = ViewModelProvider(rule.activity)[AppVm::class.java]
        hasta { vm.pantalla != Pantalla.Cargando }
        // On IO because Room's clearAllTables refuses the main thread, which Robolectric runs the
        // test on.
        bd { withContext(Dispatchers.IO) { clearAllTables() } }
        rule.runOnUiThread { vm.crearAdministrador("La Torteza", "Ana", "1234", "1234") {} }
        hasta { vm.pantalla == Pantalla.Inicio }
    }

    protected fun <T> bd(f: suspend AppDb.() -> T): T = runBlocking { AppDb.get(ctx).f() }
    /** Espera a [cond] dejando correr el hilo principal (ahí vuelven las corrutinas del vm). */
    protected fun hasta(cond: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    protected fun ir(p: Pantalla) { rule.runOnUiThread { vm.ir(p) }; rule.waitForIdle() }
    protected fun hay(texto: String, parte: Boolean = false) =
        rule.onAllNodesWithText(texto, substring = parte).fetchSemanticsNodes().isNotEmpty()
}
