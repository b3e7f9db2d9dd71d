/*
 * Tests payment, invoice viewing and voiding, the day's closing and the activity log on the real
 * screens. Data is prepared directly: mesa inserts a table, a category and products and loads them
 * through Caja.agregar, and cobrar charges a table straight through Caja.cobrar. Each test then
 * starts the UI from a known state. Assertions read the database back through bd and check the
 * view model's pantalla. toca here does not scroll; the 2400dp-tall screen qualifier gives the
 * long forms room.
 */
package com.torteza.app.ui

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.Caja
import com.torteza.app.DetrasDeLicencia
import com.torteza.app.Doc
import com.torteza.app.Pantalla
import com.torteza.app.datos.Categoria
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Usuario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Cobro, factura, cierre y bitácora en las pantallas de verdad. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [DetrasDeLicencia::class], qualifiers = "w411dp-h2400dp")
class PantallasCobroTest : PruebaPantallas() {
    /**
     * Created lazily, because ctx is only ready once the test is running.
     */
    private val caja by lazy { Caja(ctx) }
    /**
     * This user is never inserted; it is only passed as the acting user, so records show it by
     * name.
     */
    private val beto = Usuario(nombre = "Beto", rol = "cajero", pin = "-")

    /** Toca el primero con ese texto (las píldoras van antes que la lista), cuando aparezca. */
    private fun toca(texto: String, parte: Boolean = false) {
        // Waits for the text first, then taps index 0, which is the pill when a pill and a list
        // row share the text.
        hasta { hay(texto, parte) }
        rule.onAllNodesWithText(texto, substring = parte)[0].performClick()
        rule.waitForIdle()
    }
    private fun escribe(etiqueta: String, texto: String) {
        // The label is matched by substring and the last editable match is replaced, then Compose
        // is left to settle.
        rule.onAllNodes(hasSetTextAction() and hasText(etiqueta, substring = true)).onLast().performTextReplacement(texto)
        rule.waitForIdle()
    }

    /** Una mesa con sus productos (nombre, precio, cantidad), cargados por [quien]. */
    private fun mesa(nombre: String, vararg lineas: Triple<String, Long, Int>, quien: Usuario? = null) = bd {
        // ultimoOrden plus one puts the new table after every existing one.
        val m = mesas().insertar(Mesa(nombre = nombre, orden = mesas().ultimoOrden() + 1))
        // Every call adds its own "Cocina" category, so the product names are what tell lines
        // apart.
        val cat = catalogo().insertar(Categoria(nombre = "Cocina"))
        for ((p, precio, n) in lineas) {
            val id = catalogo().guardarProducto(Producto(categoriaId = cat, nombre = p, precio = precio), emptyList())
            // Loads n units of each new product onto the table, with quien as the acting user.
            caja.agregar(m, catalogo().producto(id)!!, null, n, null, quien)
        }
        // The new table's id is the value mesa returns.
        m
    }
    private fun cobrar(m: Long, total: Long, quien: Usuario? = null, transferencia: Boolean = false, cuenta: String? = null) = bd {
        // The whole total goes either in cash or by transfer, never split, and only the new
        // invoice id is returned.
        caja.cobrar(m, 0, 0, if (transferencia) 0 else total, if (transferencia) total else 0, cuenta, 0, quien).facturaId
    }
    private fun factura(id: Long) = bd { facturas().factura(id)!! }

    @Test fun dividirEnCuentasConNombreYCobrarUna() {
        val m = mesa("Mesa 1", Triple("Taco", 5000L, 3), Triple("Agua", 2000L, 1))
        ir(Pantalla.Cobro(m))
        toca("Cuenta dividida")
        toca("Todo (3)")
        toca("Guardar cuenta")
        // The name is typed in lower case; the assertion below expects it saved as "Juan".
        escribe("Nombre de la cuenta", "juan")
        toca("Guardar cuenta")
        hasta { bd { cuentas().cuentasAhora(m) }.map { it.nombre } == listOf("Juan") }
        // Juan se cobra solo: lo suyo más la propina sugerida (10 % a miles).
        toca("Cobrar $ 15.000")
        // The first tap picks the account's 3 × 5,000 = 15,000. The second button adds the
        // suggested tip: with the 1,000 tip the invoice records, it reads 16,000.
        toca("Cobrar $ 16.000")
        hasta { vm.pantalla is Pantalla.VerFactura }
        val vista = vm.pantalla as Pantalla.VerFactura
        // Charging from the payment screen opens the invoice with desdeCobro set and a way back to
        // the same table.
        assertEquals(Pantalla.VerFactura(vista.id, desdeCobro = true, volverAMesa = m), vista)
        assertEquals(15_000L to 1000L, factura(vista.id).let { it.subtotal to it.propina })
        // Only the water, which was not in the account, stays on the table, and the account itself
        // is gone.
        assertEquals(listOf("Agua"), bd { mesas().itemsAhora(m) }.map { it.nombre })
        assertTrue(bd { cuentas().cuentasAhora(m) }.isEmpty())
        hasta { hay("✅ Cobrada") }
    }

    @Test fun cobrarEnEfectivoConVueltasYUnPagoMixto() {
        val m = mesa("Mesa 1", Triple("Sopa", 9000L, 2))
        ir(Pantalla.Cobro(m))
        // 2 × 9,000 = 18,000, and with the 1,000 tip the button reads 19,000.
        hasta { hay("Cobrar $ 19.000") }
        escribe("Paga con", "10000")
        // Paying 10,000 of 19,000 leaves 9,000 short, and the button stays disabled.
        assertTrue(hay("Faltan $ 9.000"))
        rule.onNodeWithText("Cobrar $ 19.000").assertIsNotEnabled()
        escribe("Paga con", "50000")
        // Paying 50,000 gives 50,000 − 19,000 = 31,000 in change.
        assertTrue(hay("$ 31.000"))
        toca("Cobrar $ 19.000")
        hasta { vm.pantalla is Pantalla.VerFactura }
        val f = factura((vm.pantalla as Pantalla.VerFactura).id)
        // The invoice stores 19,000 cash, a 1,000 tip at 10 %, and the 50,000 handed over.
        assertEquals(listOf(19_000L, 1000L, 10L, 50_000L), listOf(f.efectivo, f.propina, f.propinaPct.toLong(), f.pagaCon))
        // Once paid, the table has no opening time, so it is closed.
        assertEquals(null, bd { mesas().mesaAhora(m) }!!.abiertaEn)
        hasta { hay("Vueltas: $ 31.000") }

        // Mixto sin propina: lo que no va en efectivo va por transferencia.
        val m2 = mesa("Mesa 2", Triple("Jugo", 12_000L, 1))
        ir(Pantalla.Cobro(m2))
        // 12,000 plus a 1,000 tip shows as 13,000, and setting the tip to 0 brings it down to
        // 12,000.
        hasta { hay("Cobrar $ 13.000") }
        escribe("Propina", "0")
        toca("Mixto")
        escribe("En efectivo", "12000")
        // With the whole 12,000 typed in cash, the mixed charge stays disabled.
        rule.onNodeWithText("Cobrar $ 12.000").assertIsNotEnabled()
        escribe("En efectivo", "4000")
        // With 4,000 in cash, the remaining 12,000 − 4,000 = 8,000 goes by transfer.
        assertTrue(hay("$ 8.000"))
        toca("Cobrar $ 12.000")
        // The wait lasts until a different invoice is shown, because pantalla was already a
        // VerFactura.
        hasta { (vm.pantalla as? Pantalla.VerFactura)?.id?.let { it != f.id } == true }
        val mixto = factura((vm.pantalla as Pantalla.VerFactura).id)
        assertEquals(listOf("Mixto", "4000", "8000", "0"), listOf(mixto.medioPago, "${mixto.efectivo}", "${mixto.transferencia}", "${mixto.propina}"))
    }

    @Test fun verReimprimirAnularYReabrirUnaFactura() {
        val a = cobrar(mesa("Mesa 1", Triple("Sopa", 9000L, 1)), 9000)
        ir(Pantalla.VerFactura(a))
        // As the first invoice in the database, this one is shown as F001.
        hasta { hay("Factura F001") }
        toca("🖨 Ver e imprimir factura")
        // The document screen is open and has its print button.
        hasta { vm.pantalla == Pantalla.Documento(Doc.Factura(a)) && hay("🖨 Imprimir") }
        rule.runOnUiThread { vm.atras() }
        toca("Anular factura")
        escribe("Motivo", "cobro repetido")
        toca("Anular")
        // Voiding keeps the invoice but marks it anulada with the typed reason.
        hasta { factura(a).anulada && hay("ANULADA") }
        assertEquals("cobro repetido", factura(a).motivoAnulacion)

        // Reabrir en una mesa que ya tiene otra cuenta: pregunta, y los une.
        val m = mesa("Mesa 2", Triple("Pan", 1000L, 1))
        val b = cobrar(m, 1000)
        // Moving another table's coffee onto Mesa 2 gives it an open bill again before the paid
        // invoice is reopened.
        mesa("Otra", Triple("Café", 3000L, 1)).let { bd { caja.trasladar(it, m) } }
        ir(Pantalla.VerFactura(b))
        toca("Anular factura")
        toca("Anular y reabrir la mesa")
        // Merging puts the reopened bread with the coffee on the same table, and the invoice is
        // marked reabierta.
        toca("Unirlos a esa cuenta")
        hasta { vm.pantalla == Pantalla.Mesa(m) }
        assertEquals(listOf("Café", "Pan"), bd { mesas().itemsAhora(m) }.map { it.nombre }.sorted())
        assertTrue(factura(b).reabierta)
    }

    @Test fun cierreDelDiaPorUsuarioProductosPendientesEImpresion() {
        cobrar(mesa("Mesa 1", Triple("Sopa", 9000L, 1)), 9000, vm.usuario)
        cobrar(mesa("Mesa 2", Triple("Jugo", 4000L, 1)), 4000, beto, transferencia = true, cuenta = "Nequi")
        mesa("Mesa 3", Triple("Sopa", 9000L, 2))
        ir(Pantalla.Cierre)
        // The day's total is 9,000 + 4,000 = 13,000 from the two paid invoices.
        hasta { hay("$ 13.000") }
        // The unpaid Mesa 3 is listed as pending with 2 × 9,000 = 18,000.
        assertTrue(hay("Por cobrar") && hay("Mesa 3") && hay("$ 18.000"))
        toca("Usuarios")
        toca("Beto · 1 factura")
        // The cashier's detail shows the transfer account and the second invoice, F002, on Mesa 2.
        assertTrue(hay("Nequi", true) && hay("F002 · Mesa 2"))
        toca("Productos")
        assertTrue(hay("Sopa") && hay("Jugo") && hay("COCINA"))
        toca("Facturas")
        toca("F001 · Mesa 1")
        hasta { vm.pantalla is Pantalla.VerFactura }
        // Going back from the invoice returns to the closing screen to print it.
        rule.runOnUiThread { vm.atras() }
        toca("🖨 Imprimir cierre")
        // Printing produces a ready document titled "Cierre del día".
        hasta { ((vm.pantalla as? Pantalla.Documento)?.doc as? Doc.Listo)?.titulo == "Cierre del día" }
    }

    @Test fun bitacoraFiltraYComparteElCsvDelDia() {
        val m = mesa("Mesa 1", Triple("Sopa", 9000L, 2), quien = vm.usuario)
        mesa("Mesa 2", Triple("Jugo", 4000L, 1), quien = beto)
        // Editing the soup line to quantity 0 as Beto records a removal, so the log shows
        // "Eliminó".
        bd { caja.editar(mesas().itemsAhora(m).single(), 0, null, 0, beto) }
        ir(Pantalla.Bitacora)
        hasta { hay("Eliminó") }
        toca("Beto")
        // Filtering by Beto shows the juice he added and the soup he removed, and no entry by the
        // administrator.
        assertTrue(hay("Jugo") && hay("Sopa") && !hay("👤 Ana"))
        toca("Mesa 1")
        assertTrue(!hay("Jugo") && hay("Sopa"))
        toca("Todos")
        toca("Agregó")
        // With all users and only additions, just the administrator's soup entry remains.
        assertTrue(hay("👤 Ana") && !hay("👤 Beto"))
        toca("Compartir (CSV)", true)
        val envio = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", envio.type)
        // The CSV is read from the bitacora- file under cacheDir/respaldos, and exactly one such
        // file must exist.
        val csv = File(ctx.cacheDir, "respaldos").listFiles()!!.single { it.name.startsWith("bitacora-") }.readText()
        // Two lines are expected: the header plus the one row left after the filters.
        assertEquals(2, csv.trim().lines().size) // encabezado + el agregado de Ana en Mesa 1
    }
}
