/*
 * Exercises Caja against the app's real database: tables, tabs and numbered orders, item lines,
 * moves, kitchen tickets, split accounts, payment, reopening and annulling invoices, the day-close
 * report and the change log. Tests build their data with the helpers below. These insert rows
 * through the DAOs and copy the generated id back into the entity, and every change is made as the
 * administrator Ana. Results are checked by reading the DAOs directly and by decoding printed
 * documents as ISO-8859-1 text.
 */
package com.torteza.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Categoria
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Rol
import com.torteza.app.datos.Usuario
import com.torteza.app.impresion.Documentos
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** La caja como la llaman las pantallas y el servidor de meseros, sobre la base de la app. */
@RunWith(AndroidJUnit4::class)
class CajaTest {
    /**
     * Built once per test instance, so every test gets its own context, database handle, Caja and
     * Ana.
     */
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = AppDb.get(ctx)
    /**
     * Caja is built from the same context as db.
     */
    private val caja = Caja(ctx)
    /**
     * Ana is inserted when the instance is built; copy with the returned row id gives the entity
     * passed to Caja as the acting user.
     */
    private val ana = runBlocking {
        Usuario(nombre = "Ana", rol = Rol.ADMIN, pin = "x").let { it.copy(id = db.usuarios().insertar(it)) }
    }

    @After fun cerrar() = AppDb.cerrar()

    /**
     * Each call inserts a category row through insertar. vaACocina decides whether the category's
     * items go on the kitchen ticket, as comandaEnviosYReimpresion shows.
     */
    private suspend fun producto(nombre: String, precio: Long, categoria: String = "Platos", cocina: Boolean = true): Producto {
        val cat = db.catalogo().insertar(Categoria(nombre = categoria, vaACocina = cocina))
        return Producto(categoriaId = cat, nombre = nombre, precio = precio).let { it.copy(id = db.catalogo().insertar(it)) }
    }

    private suspend fun mesa(nombre: String = "Mesa 1"): Mesa =
        Mesa(nombre = nombre).let { it.copy(id = db.mesas().insertar(it)) }

    /**
     * Current lines of a table, read again on every call.
     */
    private suspend fun items(m: Mesa) = db.mesas().itemsAhora(m.id)
    /**
     * Decodes ticket bytes one byte per character; a null document fails here with
     * NullPointerException.
     */
    private fun texto(b: ByteArray?) = String(b!!, Charsets.ISO_8859_1)

    /** Mesa con 2 tacos de 10.000 y 1 agua de 5.000. */
    private suspend fun mesaServida(nombre: String = "Mesa 1"): Mesa {
        // Taco goes in a kitchen category and Agua in a non-kitchen one, so the subtotal is 2 ×
        // 10.000 + 5.000 = 25.000.
        val m = mesa(nombre)
        caja.agregar(m.id, producto("Taco", 10_000), null, 2, null, ana)
        caja.agregar(m.id, producto("Agua", 5_000, "Bebidas", false), null, 1, null, ana)
        return m
    }

    /**
     * Pays the whole amount through the fourth argument, nothing by transfer, and tenders exactly
     * the total. The default of 25.000 matches mesaServida, and parte limits the payment to chosen
     * lines or to one account.
     */
    private suspend fun cobrarTodo(m: Mesa, parte: Parte? = null, total: Long = 25_000): Cobrado =
        caja.cobrar(m.id, 0, 0, total, 0, null, total, ana, parte)

    @Test fun mesasCuentasYPedidos() = runBlocking {
        // Names are trimmed and capitalised. null means the table was created; a message means it
        // was refused.
        assertNull(caja.nuevaMesa(" terraza"))
        assertNotNull(db.mesas().porNombre("Terraza"))
        assertNotNull(caja.nuevaMesa("Terraza"))                        // no repite nombre
        // An empty name is accepted and gets the next numbered name, here Mesa 2.
        assertNull(caja.nuevaMesa(""))
        assertNotNull(db.mesas().porNombre("Mesa 2"))
        // nuevaCuenta returns the id of a temporary tab that is capitalised and already open.
        val juan = db.mesas().mesaAhora(caja.nuevaCuenta("juan"))!!
        assertTrue(juan.nombre == "Juan" && juan.temporal && juan.abiertaEn != null)
        // El número de pedido vuelve a 1 cada día.
        ctx.getSharedPreferences("pedidos", Context.MODE_PRIVATE).edit()
            .putString("fecha", "2000-01-01").putInt("ultimo", 7).commit()
        // The stored date is in the past with counter 7, so numbering restarts at Pedido 1 instead
        // of 8.
        val p1 = db.mesas().mesaAhora(caja.nuevoPedido())!!
        assertEquals("Pedido 1", p1.nombre)
        assertEquals("Pedido 2", db.mesas().mesaAhora(caja.nuevoPedido())!!.nombre)
        // Vacíos: la cuenta temporal se borra, la mesa fija no; el pedido viejo también se va.
        caja.borrarCuentaVacia(juan)
        caja.borrarCuentaVacia(db.mesas().porNombre("Terraza")!!)
        assertNull(db.mesas().mesaAhora(juan.id))
        assertNotNull(db.mesas().porNombre("Terraza"))
        // Opening Pedido 1 eleven minutes ago makes it old enough for borrarPedidosVacios; Pedido
        // 2, just opened, stays.
        db.mesas().actualizar(p1.copy(abiertaEn = System.currentTimeMillis() - 11 * 60_000L))
        caja.borrarPedidosVacios()
        assertEquals(listOf("Pedido 2"), db.mesas().pedidosAhora().map { it.nombre })
    }

    @Test fun agregarYEditarLineas() = runBlocking {
        val m = mesa()
        // Returns the new line's id; the note is trimmed and the table becomes open.
        val id = caja.agregar(m.id, producto("Taco", 10_000), null, 2, " sin cebolla ", ana)!!
        assertNotNull(db.mesas().mesaAhora(m.id)!!.abiertaEn)
        val item = items(m).single()
        assertEquals(id, item.id)
        assertEquals("sin cebolla", item.nota)
        // A blank note becomes null, and the discount is stored as given.
        caja.editar(item, 3, "  ", 1_500, ana)
        with(items(m).single()) { assertEquals(3, cantidad); assertNull(nota); assertEquals(1_500L, descuento) }
        // An account takes one unit, so it can be seen that removing the line also clears the
        // account.
        caja.guardarCuenta(m.id, "Luis", mapOf(id to 1))
        caja.editar(items(m).single(), 0, null, 0, ana)                  // cantidad 0 la quita
        assertTrue(items(m).isEmpty())
        assertNull(db.mesas().mesaAhora(m.id)!!.abiertaEn)               // la mesa queda libre
        assertTrue(db.cuentas().cuentasAhora(m.id).isEmpty())            // y sin cuentas
        // A table id with no table (999) makes agregar return null instead of inserting.
        assertNull(caja.agregar(999, producto("Pan", 1), null, 1, null, ana))
    }

    @Test fun trasladaItemsYCuentas() = runBlocking {
        val a = mesaServida()
        val b = mesa("Mesa 2")
        val taco = items(a).first()
        // Luis's account takes one taco before the move, so the move must carry accounts as well.
        caja.guardarCuenta(a.id, "Luis", mapOf(taco.id to 1))
        // Returns a "source → destination" label; the source ends empty and free, the destination
        // open.
        assertEquals("Mesa 1 → Mesa 2", caja.trasladar(a.id, b.id, ana))
        assertTrue(items(a).isEmpty())
        assertEquals(2, items(b).size)
        assertNull(db.mesas().mesaAhora(a.id)!!.abiertaEn)
        assertNotNull(db.mesas().mesaAhora(b.id)!!.abiertaEn)
        // Split recomputed on the destination: Luis keeps one taco, 10.000.
        val r = Reparto.calcular(items(b), db.cuentas().cuentasAhora(b.id), db.cuentas().apartadosAhora(b.id))
        assertEquals("Luis", r.cuentas.single().cuenta.nombre)
        assertEquals(10_000L, r.cuentas.single().subtotal)
        // Una mesa vacía o la misma mesa no se trasladan: la pantalla muestra el error.
        assertTrue(runCatching { caja.trasladar(a.id, b.id, ana) }.isFailure)
        assertTrue(runCatching { caja.trasladar(b.id, b.id, ana) }.isFailure)
    }

    @Test fun comandaEnviosYReimpresion() = runBlocking {
        val m = mesaServida()
        caja.agregar(m.id, producto("Flan", 4_000, "Postres"), null, 1, null, ana)
        // soloNuevo keeps only lines not yet sent. Of Taco, Agua and Flan, two go on the ticket,
        // because Agua's category is not for the kitchen.
        val d = caja.comanda(m.id, soloNuevo = true)
        assertNotNull(d.bytes)
        assertEquals(2, d.marcarEnviados.size)                           // el agua no va a cocina
        // Marking lines as sent is a separate call from building the ticket.
        caja.marcarEnviados(d.marcarEnviados)
        // With nothing new there are no bytes, only a notice, and envios lists the earlier send,
        // whose time is used to reprint it below.
        val otra = caja.comanda(m.id, soloNuevo = true)
        assertNull(otra.bytes)
        assertNotNull(otra.aviso)
        val envio = otra.envios.single()
        // Lo nuevo de una sola categoría.
        caja.agregar(m.id, producto("Tres leches", 5_000, "Postres"), null, 1, null, ana)
        caja.agregar(m.id, producto("Sopa", 5_000), null, 1, null, ana)
        // Filtered by category: only the new dessert goes, not the new soup, under a POSTRES
        // header.
        val postres = caja.comanda(m.id, true, "Postres")
        assertEquals(listOf("Tres leches"), items(m).filter { it.id in postres.marcarEnviados }.map { it.nombre })
        assertTrue(texto(postres.bytes).contains("-- POSTRES --"))
        // Reprints by the send's time; a time with no send (1L) gives a notice instead.
        val re = caja.reimpresion(m.id, envio.hora)
        assertTrue(texto(re.bytes).contains("REIMPRESI"))
        assertNotNull(caja.reimpresion(m.id, 1L).aviso)
    }

    @Test fun prefacturaYParcial() = runBlocking {
        val m = mesaServida()
        assertTrue(texto(caja.prefactura(m.id).bytes).contains("PENDIENTE DE PAGO"))
        val taco = items(m).first()
        // A partial bill for one taco with a name carries that name in its header. An empty
        // selection gives a notice, and so does a table with no lines.
        assertTrue(texto(caja.parcial(m.id, mapOf(taco.id to 1), "Ana").bytes).contains("CUENTA DE ANA"))
        assertNotNull(caja.parcial(m.id, emptyMap(), null).aviso)
        assertNotNull(caja.prefactura(mesa("Vacía").id).aviso)
    }

    @Test fun cuentasRepartidas() = runBlocking {
        val m = mesaServida()
        val (taco, agua) = items(m)
        // An empty name gets the default Cuenta 1; this account takes one taco and the water.
        assertNull(caja.guardarCuenta(m.id, "", mapOf(taco.id to 1, agua.id to 1)))
        // Solo se aparta lo que nadie tiene: de 5 tacos pedidos queda 1.
        assertNull(caja.guardarCuenta(m.id, "luis", mapOf(taco.id to 5)))
        // Every unit already sits in an account, so nothing can be assigned and the save is
        // refused.
        assertEquals("Escoge al menos un producto.", caja.guardarCuenta(m.id, "x", mapOf(taco.id to 1)))
        val (c1, c2) = db.cuentas().cuentasAhora(m.id)
        assertEquals("Cuenta 1", c1.nombre)
        // Renaming trims and capitalises, just as creating does.
        caja.renombrarCuenta(c1.id, "  pedro ")
        var r = Reparto.calcular(items(m), db.cuentas().cuentasAhora(m.id), db.cuentas().apartadosAhora(m.id))
        // Pedro 10.000 + 5.000 = 15.000, Luis 10.000, and nothing remains unassigned.
        assertEquals(listOf("Pedro" to 15_000L, "Luis" to 10_000L), r.cuentas.map { it.cuenta.nombre to it.subtotal })
        assertTrue(r.disponible.isEmpty())
        // Deleting an account returns its units to disponible, which maps line id to quantity.
        caja.eliminarCuenta(c1.id)
        r = Reparto.calcular(items(m), db.cuentas().cuentasAhora(m.id), db.cuentas().apartadosAhora(m.id))
        assertEquals(listOf(c2.id), r.cuentas.map { it.cuenta.id })
        assertEquals(mapOf(taco.id to 1, agua.id to 1), r.disponible)
    }

    @Test fun cobroMixtoConPropina() = runBlocking {
        val m = mesaServida()
        // The subtotal of 25.000 plus 2.500 gives 27.500, paid as 20.000 plus 7.500 by Nequi
        // transfer, with 50.000 tendered. Using both ways makes it Mixto.
        val c = caja.cobrar(m.id, 2_500, 10, 20_000, 7_500, "Nequi", 50_000, ana)
        assertFalse(c.quedan)
        val f = db.facturas().factura(c.facturaId)!!
        assertEquals(1L, f.numero)
        assertEquals("Mixto", f.medioPago)
        assertEquals("Nequi", f.cuentaTransferencia)
        assertEquals(27_500L, f.total)
        assertEquals(50_000L, f.pagaCon)
        // Invoice details keep the quantities 2 and 1, and the table is emptied and freed.
        assertEquals(listOf(2, 1), db.facturas().detalle(f.id).map { it.cantidad })
        assertTrue(items(m).isEmpty())
        assertNull(db.mesas().mesaAhora(m.id)!!.abiertaEn)
        // El pago tiene que cuadrar con el total; una cuenta temporal pagada desaparece.
        val t = db.mesas().mesaAhora(caja.nuevaCuenta("Juan"))!!
        caja.agregar(t.id, producto("Pan", 1_000), null, 1, null, ana)
        // 999 against a 1.000 bill does not add up, so cobrar throws.
        assertTrue(runCatching { caja.cobrar(t.id, 0, 0, 999, 0, null, 0, ana) }.isFailure)
        // Paying only by transfer gives Transferencia, and a paid temporary tab is deleted.
        val e = caja.cobrar(t.id, 0, 0, 0, 1_000, "Nequi", 0, ana)
        assertEquals("Transferencia", db.facturas().factura(e.facturaId)!!.medioPago)
        assertNull(db.mesas().mesaAhora(t.id))
    }

    @Test fun numeracionYCobroParcialDejanElResto() = runBlocking {
        val m = mesaServida()
        val (taco, agua) = items(m)
        caja.guardarCuenta(m.id, "Luis", mapOf(agua.id to 1))
        val cuenta = db.cuentas().cuentasAhora(m.id).single()
        // Paying Luis's account (the 5.000 water) leaves the rest of the table open and consumes
        // the account.
        val a = cobrarTodo(m, Parte(emptyMap(), cuenta.id), 5_000)       // la cuenta de Luis
        assertTrue(a.quedan)
        assertTrue(db.cuentas().cuentasAhora(m.id).isEmpty())
        // A total of 10.000 matches one taco; afterwards one taco is left.
        val b = cobrarTodo(m, Parte(mapOf(taco.id to 1, agua.id to 1), null), 10_000)
        assertTrue(b.quedan)
        assertEquals(listOf(1), items(m).map { it.cantidad })            // queda un taco
        val c = cobrarTodo(m, total = 10_000)
        assertFalse(c.quedan)
        // Invoices are numbered 1, 2, 3 in order, and number 3 has the code F003.
        assertEquals(listOf(1L, 2L, 3L), listOf(a, b, c).map { db.facturas().factura(it.facturaId)!!.numero })
        assertEquals("F003", db.facturas().factura(c.facturaId)!!.codigo)
    }

    @Test fun facturaAnularYReabrir() = runBlocking {
        val m = mesaServida()
        val id = cobrarTodo(m).facturaId
        assertTrue(texto(caja.factura(id).bytes).contains("F001"))
        // The table is free after payment, so reopening needs no choice and returns the same
        // table.
        assertFalse(caja.mesaOcupadaParaReabrir(id))
        assertEquals(m.id, caja.reabrir(id, null, null, ana))             // mesa libre: vuelve a ella
        // Reopened lines come back marked as sent to the kitchen, with a send time.
        assertTrue(items(m).all { it.enviadoCocina && it.enviadoEn != null })
        assertTrue(db.facturas().factura(id)!!.let { it.anulada && it.reabierta })
        // The reopened invoice is annulled, so a second reopen fails.
        assertTrue(runCatching { caja.reabrir(id, null, null, ana) }.isFailure)   // ya anulada
        val otra = cobrarTodo(m).facturaId
        // The annulment reason is trimmed, and the reprinted invoice shows ANULADA.
        caja.anular(otra, " se equivocó ")
        assertEquals("se equivocó", db.facturas().factura(otra)!!.motivoAnulacion)
        assertTrue(texto(caja.factura(otra).bytes).contains("ANULADA"))
    }

    @Test fun destinosDeLaReapertura() = runBlocking {
        val m = mesaServida()
        val uno = cobrarTodo(m).facturaId
        caja.agregar(m.id, producto("Pan", 25_000), null, 1, null, ana)
        val dos = cobrarTodo(m).facturaId
        caja.agregar(m.id, producto("Sopa", 1_000), null, 1, null, ana)
        // Ocupada: sin respuesta no escribe nada; false abre "Reapertura F001", true la une.
        assertTrue(caja.mesaOcupadaParaReabrir(uno))
        // With null, reabrir throws IllegalStateException and leaves the invoice unannulled.
        assertTrue(runCatching { caja.reabrir(uno, null, null, ana) }.exceptionOrNull() is IllegalStateException)
        assertFalse(db.facturas().factura(uno)!!.anulada)
        // false opens a temporary tab named after the invoice code. true merges into the busy
        // table, which then holds Sopa and Pan.
        val nueva = db.mesas().mesaAhora(caja.reabrir(uno, null, false, ana))!!
        assertTrue(nueva.nombre == "Reapertura F001" && nueva.temporal)
        assertEquals(m.id, caja.reabrir(dos, null, true, ana))
        assertEquals(2, items(m).size)
        // Una mesa que ya no existe vuelve como cuenta con su nombre; un pedido, como pedido nuevo.
        val p = db.mesas().mesaAhora(caja.nuevoPedido())!!
        caja.agregar(p.id, producto("Té", 2_000), null, 1, null, ana)
        val fp = caja.cobrar(p.id, 0, 0, 2_000, 0, null, 0, ana).facturaId
        assertFalse(caja.mesaOcupadaParaReabrir(fp))
        val rp = db.mesas().mesaAhora(caja.reabrir(fp, null, null, ana))!!
        assertTrue(rp.pedido && Caja.esPedido(rp.nombre))
        // The temporary tab is renamed Patio and paid, which deletes it; reopening its invoice
        // recreates a tab with that name.
        db.mesas().actualizar(nueva.copy(nombre = "Patio"))
        val f3 = cobrarTodo(nueva).facturaId                            // la temporal pagada se borra
        assertEquals("Patio", db.mesas().mesaAhora(caja.reabrir(f3, null, null, ana))!!.nombre)
    }

    @Test fun cierreDelDia() = runBlocking {
        // The window starts a second before and ends a second after, so every invoice made here
        // falls inside it.
        val desde = System.currentTimeMillis() - 1_000
        val m = mesaServida()
        cobrarTodo(m)
        caja.agregar(m.id, producto("Pan", 1_000), null, 1, null, ana)
        // The second invoice (Pan) is annulled; it still counts in facturasEntre (2) but not in
        // vendidos.
        val anulada = cobrarTodo(m, total = 1_000)
        caja.anular(anulada.facturaId, "error")
        caja.agregar(m.id, producto("Sopa", 3_000), null, 1, null, ana)   // queda pendiente
        val hasta = System.currentTimeMillis() + 1_000
        val facturas = db.facturas().facturasEntre(desde, hasta).first()
        assertEquals(2, facturas.size)
        val vendidos = db.facturas().vendidos(desde, hasta)
        assertEquals(setOf("Taco" to 20_000L, "Agua" to 5_000L), vendidos.map { it.nombre to it.total }.toSet())
        val cats = db.facturas().vendidosPorCategoria(desde, hasta)
        assertEquals(setOf("Platos", "Bebidas"), cats.map { it.categoria }.toSet())
        val pend = db.mesas().pendientes()
        // Only Mesa 1 is pending, with Sopa at 3.000.
        assertEquals(listOf("Mesa 1" to 3_000L), pend.map { it.nombre to it.total })
        // 25.000 is taco 20.000 plus water 5.000, the sales that were not annulled.
        val doc = Documentos.cierre(Ajustes.leer(ctx), "Hoy", facturas, vendidos, cats, pend)
        assertTrue(texto(doc).contains("REPORTE DEL D") && texto(doc).contains("25.000"))
    }

    @Test fun bitacoraDeCadaCambio() = runBlocking {
        val m = mesaServida()
        val b = mesa("Mesa 2")
        // One edit, one removal, a move and a reopen follow the two adds from mesaServida, and
        // each writes one log row in that order.
        caja.editar(items(m).first(), 1, "bien asado", 0, ana)
        caja.editar(items(m).last(), 0, null, 0, ana)
        caja.trasladar(m.id, b.id, ana)
        caja.reabrir(cobrarTodo(b, total = 10_000).facturaId, null, null, ana)
        // Sorted by id to get the order in which rows were written.
        val movs = db.bitacora().entre(0, Long.MAX_VALUE).first().sortedBy { it.id }
        assertEquals(listOf("agrego", "agrego", "modifico", "elimino", "traslado", "reabrio"), movs.map { it.accion })
        assertTrue(movs.all { it.usuario == "Ana" })
        // The account name is recorded as it was at that moment: Mesa 1 before the move, Mesa 2
        // after it.
        assertEquals(listOf("Mesa 1", "Mesa 2"), movs.map { it.cuenta }.distinct())
        // CSV fields are quoted and separated by semicolons, and actions are spelled as readable
        // words.
        val csv = Bitacora.csv(movs)
        assertTrue(csv.contains("\"Ana\";\"Mesa 1\";\"Modificó\";\"Taco\";\"1\""))
        assertTrue(csv.contains("Trasladó"))
    }
}
