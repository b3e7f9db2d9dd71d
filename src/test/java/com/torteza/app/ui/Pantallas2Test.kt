package com.torteza.app.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.DetrasDeLicencia
import com.torteza.app.Doc
import com.torteza.app.MainActivity
import com.torteza.app.Pantalla
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Categoria
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Variante
import com.torteza.app.impresion.ConfigImpresoras
import com.torteza.app.impresion.ImpresoraBluetooth
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothSocket

/** Los trabajos del issue 9 en las pantallas de verdad, con el AppVm y la Caja de la app. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [DetrasDeLicencia::class], qualifiers = "w411dp-h2400dp")
class Pantallas2Test {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    // Base nueva para cada prueba: se suelta antes de abrir la actividad (algo de la prueba anterior
    // pudo reabrirla) y se cierra después de cerrarla.
    @get:Rule(order = 0) val cierre = object : ExternalResource() {
        override fun before() = AppDb.cerrar()
        override fun after() = AppDb.cerrar()
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private lateinit var vm: AppVm
    private val caja by lazy { Caja(ctx) }

    /** Detrás de la licencia: la administradora Ana entra a Inicio. */
    @Before fun entrar() {
        vm = ViewModelProvider(rule.activity)[AppVm::class.java]
        hasta { vm.pantalla != Pantalla.Cargando }
        rule.runOnUiThread { vm.crearAdministrador("La Torteza", "Ana", "1234", "1234") {} }
        hasta { vm.pantalla == Pantalla.Inicio }
    }

    private fun <T> bd(f: suspend AppDb.() -> T): T = runBlocking { AppDb.get(ctx).f() }
    /** Espera a [cond] dejando correr el hilo principal (ahí vuelven las corrutinas del vm). */
    private fun hasta(cond: () -> Boolean) = try { rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); cond() } } catch (e: Throwable) { throw AssertionError("DEPURAR pantalla=${vm.pantalla}\n" + rule.onAllNodes(isRoot()).printToString(Int.MAX_VALUE) + "\nCATS=" + bd { catalogo().categorias().first() }, e) }
    private fun ir(p: Pantalla) { rule.runOnUiThread { vm.ir(p) }; rule.waitForIdle() }
    /** Toca el primero con ese texto, cuando aparezca. */
    private fun toca(texto: String, parte: Boolean = false) {
        hasta { hay(texto, parte) }
        rule.onAllNodesWithText(texto, substring = parte)[0].performClick()
        rule.waitForIdle()
    }
    /** El interruptor número [i] de la pantalla, cuando aparezca. */
    private fun interruptor(i: Int) {
        hasta { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().size > i }
        rule.onAllNodes(isToggleable())[i].performClick()
    }
    private fun hay(texto: String, parte: Boolean = false) =
        rule.onAllNodesWithText(texto, substring = parte).fetchSemanticsNodes().isNotEmpty()
    private fun escribe(etiqueta: String, texto: String) {
        hasta { rule.onAllNodes(hasSetTextAction() and hasText(etiqueta)).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasSetTextAction() and hasText(etiqueta)).onLast().performTextReplacement(texto)
        rule.waitForIdle()
    }

    private fun mesa(nombre: String, orden: Int) = bd { mesas().insertar(Mesa(nombre = nombre, orden = orden)) }
    private fun producto(nombre: String, precio: Long, vararg variantes: Pair<String, Long>) = bd {
        val cat = catalogo().insertar(Categoria(nombre = "Cocina"))
        catalogo().guardarProducto(Producto(categoriaId = cat, nombre = nombre, precio = precio),
            variantes.map { (n, p) -> Variante(productoId = 0, nombre = n, precio = p) })
    }
    private fun agregar(mesaId: Long, productoId: Long) = bd {
        caja.agregar(mesaId, catalogo().producto(productoId)!!, null, 1, null, null)
    }

    @Test fun cuadriculaDeMesasFiltraBuscaYAbreCliente() {
        mesa("Mesa 1", 1)
        agregar(mesa("Mesa 2", 2), producto("Sopa", 9000))
        ir(Pantalla.Mesas)
        toca("🔴 Ocupadas 1")
        assertTrue(hay("Mesa 2")); assertFalse(hay("Mesa 1"))
        toca("🟢 Libres 1")
        assertTrue(hay("Mesa 1")); assertFalse(hay("Mesa 2"))
        toca("Todas 2")
        rule.onNode(hasSetTextAction()).performTextReplacement("mesa 2")
        rule.waitForIdle()
        assertTrue(hay("Mesa 2")); assertFalse(hay("Mesa 1"))

        toca("Nuevo cliente")
        escribe("Nombre", "juan")
        toca("Abrir cuenta")
        hasta { vm.pantalla is Pantalla.Mesa }
        val abierta = vm.pantalla as Pantalla.Mesa
        assertTrue(abierta.abrirProductos)
        val juan = bd { mesas().mesaAhora(abierta.id) }!!
        assertEquals("Juan", juan.nombre); assertTrue(juan.temporal)
    }

    @Test fun nuevoPedidoSeAbreYLosAbiertosSeListan() {
        ir(Pantalla.Pedidos)
        toca("Nuevo pedido", true)
        hasta { vm.pantalla is Pantalla.Mesa }
        val id = (vm.pantalla as Pantalla.Mesa).id
        assertEquals("Pedido 1", bd { mesas().mesaAhora(id) }!!.nombre)
        hasta { hay("Pedido 1") }
        agregar(id, producto("Jugo", 4000))
        rule.runOnUiThread { vm.atras() }
        hasta { hay("Pedido 1") && hay("1 ítem(s) · ", true) }
        rule.onNodeWithText("$ 4.000").assertExists()
    }

}
