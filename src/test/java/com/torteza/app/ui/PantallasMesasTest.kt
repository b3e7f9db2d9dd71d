/*
 * Drives MainActivity's real Compose screens under Robolectric through the catalog, tables, open
 * orders and one table's account, and checks each result in the Room base through bd or in
 * vm.pantalla. What the screens show arrives from database flows, so toca, interruptor and escribe
 * first wait with hasta until their node exists, then act through semantics actions and settle
 * with waitForIdle. The fixtures mesa and producto insert rows and return their ids, and agregar
 * loads an item through Caja. Each test starts where PruebaPantallas leaves it, on Inicio with an
 * empty base, and moves with ir or vm.atras.
 */
package com.torteza.app.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.DetrasDeLicencia
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.datos.Categoria
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Variante
import com.torteza.app.impresion.ConfigImpresoras
import com.torteza.app.impresion.ImpresionTest
import com.torteza.app.impresion.ImpresoraBluetooth
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.UUID
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothSocket

/** Catálogo, mesas, pedidos y la cuenta de una mesa en las pantallas de verdad, con el AppVm y la Caja de la app. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [DetrasDeLicencia::class], qualifiers = "w411dp-h2400dp")
class PantallasMesasTest : PruebaPantallas() {
    /**
     * Built on first use only, so inside a test body after setup has cleared the base; agregar and
     * the direct account creation both go through it.
     */
    private val caja by lazy { Caja(ctx) }

    /** Toca el primero con ese texto, cuando aparezca. */
    private fun toca(texto: String, parte: Boolean = false) {
        hasta { hay(texto, parte) }
        // Index 0 takes the first match in the semantics tree; with parte true, texto only has to
        // be contained in the node's text.
        rule.onAllNodesWithText(texto, substring = parte)[0].clic()
    }
    /**
     * Invokes the node's click action directly rather than a touch gesture, and waitForIdle lets
     * recomposition settle before the next step reads the screen.
     */
    private fun SemanticsNodeInteraction.clic() { performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle() }
    /** El interruptor número [i] de la pantalla, cuando aparezca. */
    private fun interruptor(i: Int) {
        // Waits for more than i toggleable nodes so that index i exists: i = 0 needs at least one
        // switch.
        hasta { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().size > i }
        rule.onAllNodes(isToggleable())[i].clic()
    }
    private fun escribe(etiqueta: String, texto: String) {
        hasta { rule.onAllNodes(hasSetTextAction() and hasText(etiqueta)).fetchSemanticsNodes().isNotEmpty() }
        // onLast picks the matching field latest in the tree, so when a variant form with its own
        // Nombre field sits over the product form, the variant's field is filled;
        // performTextReplacement replaces any text already there.
        rule.onAllNodes(hasSetTextAction() and hasText(etiqueta)).onLast().performTextReplacement(texto)
        rule.waitForIdle()
    }

    /**
     * Returns the new table's id, which the tests pass straight to agregar and Pantalla.Mesa.
     */
    private fun mesa(nombre: String, orden: Int) = bd { mesas().insertar(Mesa(nombre = nombre, orden = orden)) }
    /**
     * Each call inserts its own Cocina category first; the result is the product id, later
     * compared with an item's productoId.
     */
    private fun producto(nombre: String, precio: Long, vararg variantes: Pair<String, Long>) = bd {
        val cat = catalogo().insertar(Categoria(nombre = "Cocina"))
        catalogo().guardarProducto(Producto(categoriaId = cat, nombre = nombre, precio = precio),
            variantes.map { (n, p) -> Variante(productoId = 0, nombre = n, precio = p) })
    }
    /** Una unidad cargada por la caja; Room avisa a las pantallas desde su propio hilo, así que se le da tiempo. */
    private fun agregar(mesaId: Long, productoId: Long) = bd {
        // The !! fails the test at once if the id has no product in the catalog.
        caja.agregar(mesaId, catalogo().producto(productoId)!!, null, 1, null, null)
    }.also { Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle() }

    @Test fun catalogoCategoriasYProductos() {
        ir(Pantalla.Catalogo)
        toca("Categorías")
        toca("＋  Agregar categoría")
        escribe("Nombre", "bebidas")
        interruptor(0) // no sale en la comanda
        toca("Guardar")
        // singleOrNull matches only when exactly one category exists, so this shows the typed
        // bebidas was stored as Bebidas with vaACocina turned off by the first switch.
        hasta { bd { catalogo().categorias().first() }.singleOrNull()?.let { it.nombre == "Bebidas" && !it.vaACocina } == true }
        toca("Bebidas")
        // The same first switch, now in the edit form, turns vaACocina back on.
        interruptor(0)
        toca("Guardar")
        hasta { bd { catalogo().categorias().first() }.single().vaACocina }
        val cat = bd { catalogo().categorias().first() }.single()

        // Set on the UI thread since composition reads the vm's state; tab 0 brings back the
        // product list and its add button.
        rule.runOnUiThread { vm.pestanaCatalogo = 0 }
        toca("＋  Agregar producto")
        escribe("Nombre", "café")
        escribe("Precio", "3000")
        // The picker reads Sin categoría until one is chosen; the next tap picks Bebidas from it.
        toca("Sin categoría")
        toca("Bebidas")
        interruptor(0) // inactivo
        toca("＋  Agregar variante")
        escribe("Nombre", "grande")
        escribe("Precio", "4000")
        // Two Guardar buttons are composed here: the last one saves the variant form, then toca at
        // index 0 saves the product.
        rule.onAllNodesWithText("Guardar").onLast().clic()
        toca("Guardar")
        hasta { bd { catalogo().productos().first() }.isNotEmpty() }
        val p = bd { catalogo().productos().first() }.single()
        // Expected: name capitalized to Café, base price 3000, and the false set by the switch;
        // the variant likewise becomes Grande at 4000.
        assertEquals(Producto(p.id, cat.id, "Café", 3000, false), p)
        assertEquals(listOf("Grande" to 4000L), bd { catalogo().variantesDe(p.id) }.map { it.nombre to it.precio })

        // Editar: el precio cambia y la variante sigue.
        toca("Café")
        // With a variant present, the price field carries this longer label.
        escribe("Precio (sin variante)", "3500")
        toca("Guardar")
        hasta { bd { catalogo().producto(p.id) }!!.precio == 3500L }
        assertEquals(1, bd { catalogo().variantesDe(p.id) }.size)

        // La búsqueda no distingue tildes ni mayúsculas, y mira las variantes.
        rule.onNode(hasSetTextAction()).performTextReplacement("CAFE grande")
        rule.onNodeWithText("Café").assertExists()
        rule.onNode(hasSetTextAction()).performTextReplacement("té")
        rule.onNodeWithText("Café").assertDoesNotExist()

        // Sin nombre no se guarda; sin precio ni variantes queda en 0 (no falla).
        toca("＋  Agregar producto")
        toca("Guardar")
        assertTrue(hay("Escribe el nombre."))
        escribe("Nombre", "agua")
        toca("Guardar")
        // With neither price nor variants the product is saved at precio 0, its name capitalized
        // to Agua.
        hasta { bd { catalogo().productos().first() }.any { it.nombre == "Agua" && it.precio == 0L } }
    }

    @Test fun editarMesasYNoBorrarLaOcupada() {
        ir(Pantalla.MesasLocal)
        toca("＋  Agregar mesa")
        // The add button numbers tables itself: Mesa 1, then Mesa 2.
        hasta { hay("Mesa 1") }
        toca("＋  Agregar mesa")
        hasta { hay("Mesa 2") }
        rule.onAllNodesWithText("Editar")[0].clic()
        escribe("Nombre", "terraza")
        toca("Guardar")
        hasta { hay("Terraza") }
        // Takes the first two tables as listed; the assertion checks the first is the renamed one.
        val (terraza, m2) = bd { mesas().mesas().first() }
        assertEquals("Terraza", terraza.nombre)

        agregar(m2.id, producto("Sopa", 9000))
        // Index 1 is Mesa 2's delete button, refused with a message while its order is open; index
        // 0 then removes Terraza, which has none.
        rule.onAllNodesWithText("Eliminar")[1].clic()
        hasta { hay("Mesa 2 tiene un pedido abierto: cóbralo antes de quitarla.") }
        rule.onAllNodesWithText("Eliminar")[0].clic()
        hasta { bd { mesas().mesas().first() }.map { it.nombre } == listOf("Mesa 2") }
    }

    @Test fun cuadriculaDeMesasFiltraBuscaYAbreCliente() {
        mesa("Mesa 1", 1)
        agregar(mesa("Mesa 2", 2), producto("Sopa", 9000))
        ir(Pantalla.Mesas)
        // Chip labels carry counts: one occupied (Mesa 2, holding the soup) and one free.
        toca("🔴 Ocupadas 1")
        assertTrue(hay("Mesa 2")); assertFalse(hay("Mesa 1"))
        toca("🟢 Libres 1")
        assertTrue(hay("Mesa 1")); assertFalse(hay("Mesa 2"))
        toca("Todas 2")
        // Lowercase mesa 2 still matches Mesa 2.
        rule.onNode(hasSetTextAction()).performTextReplacement("mesa 2")
        rule.waitForIdle()
        assertTrue(hay("Mesa 2")); assertFalse(hay("Mesa 1"))

        toca("Nuevo cliente")
        escribe("Nombre", "juan")
        toca("Abrir cuenta")
        hasta { vm.pantalla is Pantalla.Mesa }
        val abierta = vm.pantalla as Pantalla.Mesa
        assertTrue(abierta.abrirProductos)
        // The typed name is stored capitalized and the account is flagged temporal.
        val juan = bd { mesas().mesaAhora(abierta.id) }!!
        assertEquals("Juan", juan.nombre); assertTrue(juan.temporal)
    }

    @Test fun nuevoPedidoSeAbreYLosAbiertosSeListan() {
        ir(Pantalla.Pedidos)
        // El primero se deja vacío: no sale en la lista.
        toca("＋  Nuevo pedido")
        hasta { vm.pantalla is Pantalla.Mesa }
        // Leaves the first order empty; it must not appear in the list, yet the next one is still
        // numbered Pedido 2.
        rule.runOnUiThread { vm.atras() }
        toca("＋  Nuevo pedido")
        hasta { vm.pantalla is Pantalla.Mesa }
        val id = (vm.pantalla as Pantalla.Mesa).id
        assertEquals("Pedido 2", bd { mesas().mesaAhora(id) }!!.nombre)
        hasta { hay("Pedido 2") }
        agregar(id, producto("Jugo", 4000))
        rule.runOnUiThread { vm.atras() }
        // parte true matches the count as part of the row's longer summary text.
        hasta { hay("Pedido 2") && hay("1 ítem(s) · ", true) }
        // 4000 is shown as $ 4.000, with a dot for thousands.
        rule.onNodeWithText("$ 4.000").assertExists()
        assertFalse(hay("Pedido 1"))
    }

    @Test fun laMesaAgregaEditaQuitaTrasladaYBorraLaCuentaVacia() {
        val m1 = mesa("Mesa 1", 1)
        val m2 = mesa("Mesa 2", 2)
        // Base price 0: what is charged comes from the chosen variant, 20000 for Grande or 12000
        // for Pequeña.
        val pizza = producto("Pizza", 0, "Grande" to 20_000, "Pequeña" to 12_000)
        ir(Pantalla.Mesa(m1))
        toca("Agregar")
        // The picker lists one entry per variant, written as product · variant.
        toca("Pizza · Grande")
        hasta { bd { mesas().itemsAhora(m1) }.size == 1 }
        toca("Listo")
        val item = bd { mesas().itemsAhora(m1) }.single()
        assertEquals(Triple("Grande", 20_000L, pizza), Triple(item.variante, item.precio, item.productoId))

        toca("Pizza (Grande)")
        // One + raises the quantity from 1 to 2, checked below along with the note and the
        // per-unit discount of 1000.
        toca("+")
        escribe("Nota", "sin queso")
        escribe("Descuento por unidad", "1000")
        toca("Guardar")
        hasta { bd { mesas().itemsAhora(m1) }.single().cantidad == 2 }
        bd { mesas().itemsAhora(m1) }.single().let { assertEquals("sin queso" to 1000L, it.nota to it.descuento) }

        rule.onAllNodesWithText("Pizza (Grande)")[0].clic()
        toca("Quitar de la cuenta")
        // Removing takes two taps: the first turns the button into this confirmation.
        toca("Toca otra vez para quitarlo")
        hasta { bd { mesas().itemsAhora(m1) }.isEmpty() }

        // Added again with no variant, so there is an item to transfer.
        agregar(m1, pizza)
        rule.onNodeWithContentDescription("Más opciones").clic()
        toca("Trasladar ítems")
        toca("Mesa 2")
        toca("Trasladar")
        // After the transfer the screen follows the items to Mesa 2.
        hasta { vm.pantalla == Pantalla.Mesa(m2) }
        assertEquals(1, bd { mesas().itemsAhora(m2) }.size)

        val luis = bd { caja.nuevaCuenta("Luis") }
        ir(Pantalla.Mesa(luis))
        toca("Eliminar esta cuenta")
        // Deleting the empty account lands on Mesa 2, the screen shown before, and the row is gone
        // from the base.
        hasta { vm.pantalla == Pantalla.Mesa(m2) }
        assertEquals(null, bd { mesas().mesaAhora(luis) })
    }

    @Test @Config(shadows = [ImpresionTest.PdfSinMotor::class]) // el PDF, sin el motor nativo
    fun comandaImprimeYReimprimePrefacturaCobraYComparte() {
        // Impresora vinculada y elegida para todo; su papel es la salida del socket.
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = ImpresoraBluetooth.adapter(ctx)!!
        shadowOf(adapter).setEnabled(true)
        val dev = adapter.getRemoteDevice("00:11:22:33:44:09")
        shadowOf(adapter).setBondedDevices(setOf(dev))
        ConfigImpresoras.usarSolo(ctx, dev.address)
        // Fetches the Robolectric shadow of an RFCOMM socket for this device so its output stream
        // can be swapped for a pipe below.
        val socket = Shadow.extract<ShadowBluetoothSocket>(dev.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        // Papel nuevo para cada impresión (la impresora cierra la conexión al terminar).
        fun papelNuevo() = PipedInputStream(1 shl 20).also { socket.setOutputStream(PipedOutputStream(it)) }
        // Reads only the bytes already written; ISO-8859-1 maps each byte to one char, so raw
        // printer bytes can be searched for Sopa.
        fun PipedInputStream.impreso() = String(ByteArray(available()).also { read(it) }, Charsets.ISO_8859_1)
        var papel = papelNuevo()

        val m = mesa("Mesa 1", 1)
        agregar(m, producto("Sopa", 9000))
        ir(Pantalla.Documento(Doc.Comanda(m)))
        hasta { hay("🖨 Imprimir") && hay("Comanda Mesa 1") }
        toca("🖨 Imprimir")
        // Printing the comanda marks every item of the table enviadoCocina.
        hasta { bd { mesas().itemsAhora(m) }.all { it.enviadoCocina } }
        assertTrue(papel.impreso().contains("Sopa"))
        // Lo ya enviado se reimprime desde su hoja, sin cambiar nada.
        hasta { hay("Impresas 1") }
        toca("Impresas 1")
        toca("1 producto ›")
        hasta { hay("Reimprimir otra vez") }
        papel = papelNuevo()
        toca("🖨 Reimprimir")
        // available() counts only bytes already written, so after the first ones arrive the test
        // waits 300 ms for the rest of the job.
        hasta { papel.available() > 0 }
        Thread.sleep(300)
        assertTrue(papel.impreso().contains("Sopa"))

        rule.runOnUiThread { vm.atras() }
        rule.waitForIdle()
        ir(Pantalla.Documento(Doc.Prefactura(m)))
        hasta { hay("Preliminar Mesa 1") }
        rule.onNodeWithContentDescription("Más opciones").clic()
        toca("Compartir PDF")
        // Sharing starts a chooser; the intent it wraps under EXTRA_INTENT carries the PDF's type.
        hasta { shadowOf(rule.activity).peekNextStartedActivity() != null }
        val envio = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", envio.type)
        // Cobrar moves from the preliminary bill to the payment screen for the same table.
        toca("Cobrar")
        hasta { vm.pantalla == Pantalla.Cobro(m) }
    }
}
