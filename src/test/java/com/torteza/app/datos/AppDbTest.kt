/*
 * Runs the app's Room database, AppDb, on a new file to check the queries used for charging,
 * closing the register, tables and split accounts. It also opens a hand-built version 2 file to
 * check the migrations. Each test opens the shared instance with AppDb.get, and the @After step
 * closes it so the next test starts again. The helpers factura and linea fill in only the fields
 * these queries read. V2 recreates the old schema's tables.
 */
package com.torteza.app.datos

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** La base de la app: consultas de los trabajos sobre una base nueva y el paso desde la versión 2. */
@RunWith(AndroidJUnit4::class)
class AppDbTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    /**
     * Closing matters for the migration test, which has to write its old file before AppDb opens
     * it.
     */
    @After fun cerrar() = AppDb.cerrar()

    /**
     * Invoices with zero amounts; only numero, fecha and anulada vary.
     */
    private fun factura(numero: Long, fecha: Long, anulada: Boolean = false) = Factura(
        numero = numero, mesa = "Mesa 1", subtotal = 0, propina = 0, propinaPct = 0, efectivo = 0,
        transferencia = 0, medioPago = "efectivo", usuario = "Ana", fecha = fecha, anulada = anulada,
    )

    private fun linea(facturaId: Long, productoId: Long?, nombre: String, precio: Long, descuento: Long, cantidad: Int) =
        DetalleFactura(facturaId = facturaId, productoId = productoId, nombre = nombre, variante = null,
            precio = precio, descuento = descuento, cantidad = cantidad)

    /** Cobro y cierre: el número es el último (la caja suma 1); el período es [desde, hasta) y excluye anuladas. */
    @Test fun facturasYVendidos() = runBlocking {
        val db = AppDb.get(ctx)
        val f = db.facturas()
        // An empty table reports 0 as the last number.
        assertEquals(0L, f.ultimoNumero())
        val bebidas = db.catalogo().insertar(Categoria(nombre = "Bebidas"))
        val agua = db.catalogo().insertar(Producto(categoriaId = bebidas, nombre = "Agua", precio = 3000))
        val uno = f.insertar(factura(1, fecha = 1000))
        // Invoice 1 has two Agua at 3000 with 500 off each, plus one line with no product.
        f.insertarDetalle(listOf(linea(uno, agua, "Agua", 3000, 500, 2), linea(uno, null, "Postre", 3000, 0, 1)))
        val anulada = f.insertar(factura(2, fecha = 2000, anulada = true))
        f.insertarDetalle(listOf(linea(anulada, agua, "Agua", 3000, 0, 5)))
        f.insertar(factura(3, fecha = 3000))
        assertEquals(3L, f.ultimoNumero())
        // The range is fecha in [0, 3000), so invoice 3 at 3000 is left out; the voided invoice is
        // still listed, and the order is newest first.
        assertEquals(listOf(2L, 1L), f.facturasEntre(0, 3000).first().map { it.numero })
        // Totals skip the voided invoice's five Agua: Agua gives 2 × (3000 − 500) = 5000 and
        // Postre gives 1 × 3000.
        assertEquals(listOf(Vendido("Agua", null, 2, 5000), Vendido("Postre", null, 1, 3000)), f.vendidos(0, 3000))
        // A line with no product is grouped under Sin categoría.
        assertEquals(
            listOf(VendidoCategoria("Bebidas", "Agua", null, 2, 5000), VendidoCategoria("Sin categoría", "Postre", null, 1, 3000)),
            f.vendidosPorCategoria(0, 3000),
        )
    }

    /** Salón, cuentas divididas y espejo: resumen de cada mesa (la vacía en cero), traslado de cuentas y borrados. */
    @Test fun mesasCuentasYEspejo() = runBlocking {
        val db = AppDb.get(ctx)
        val m = db.mesas()
        val c = db.cuentas()
        val uno = m.insertar(Mesa(nombre = "Mesa 1"))
        val dos = m.insertar(Mesa(nombre = "Mesa 2", orden = 1))
        val tres = m.insertar(Mesa(nombre = "Mesa 3", orden = 2))
        // Taco is 2 × (10000 − 1000) = 18000; adding Agua at 3000 gives table one's total of
        // 21000.
        val taco = m.insertar(ItemMesa(mesaId = uno, productoId = null, nombre = "Taco", precio = 10000, descuento = 1000, cantidad = 2))
        m.insertar(ItemMesa(mesaId = uno, productoId = null, nombre = "Agua", precio = 3000, cantidad = 1, vaACocina = false))
        m.insertar(ItemMesa(mesaId = dos, productoId = null, nombre = "Sopa", precio = 5000, cantidad = 1, enviadoCocina = true))
        // The third value counts lines (2, not the 3 units), and the fourth counts lines bound for
        // the kitchen that are not yet sent; the empty table still appears, with zeros.
        assertEquals(listOf(ResumenMesa(uno, 21000, 2, 1), ResumenMesa(dos, 5000, 1, 0), ResumenMesa(tres, 0, 0, 0)), m.resumenes().first())

        val juan = c.insertar(CuentaPendiente(mesaId = uno, nombre = "Juan"))
        c.insertarItems(listOf(ItemCuenta(juan, taco, 1)))
        // Items and then accounts move from one table to three, and the reserved taco goes with
        // them.
        m.moverItems(uno, tres)
        c.moverCuentas(uno, tres)
        assertEquals(emptyList<ItemCuenta>(), c.apartadosAhora(uno))
        assertEquals(listOf(ItemCuenta(juan, taco, 1)), c.apartadosAhora(tres))
        c.borrarItemsDeMesa(tres)
        c.borrarCuentasDeMesa(tres)
        assertEquals(emptyList<CuentaPendiente>(), c.cuentasAhora(tres))
        // itemsCuenta lists account items across all tables, so an empty list means none are left
        // anywhere.
        assertEquals(emptyList<ItemCuenta>(), db.espejo().itemsCuenta())

        m.borrarPorId(uno)
        assertNull(m.mesaAhora(uno))
        // Tables two and three and their item still exist, yet hayDatos is false; a single user
        // row makes it true.
        assertFalse(db.espejo().hayDatos())
        db.usuarios().insertar(Usuario(nombre = "Ana", rol = Rol.ADMIN, pin = "x"))
        assertTrue(db.espejo().hayDatos())
    }

    /** Una base de la versión 2 pasa por las cinco migraciones, conserva sus filas y Room la acepta. */
    @Test fun migraDesdeLaVersion2() = runBlocking {
        // The old file is written at the path AppDb opens, before AppDb.get, so Room finds version
        // 2 and runs its migrations.
        val archivo = ctx.getDatabasePath(AppDb.ARCHIVO).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(archivo, null).use { v2 ->
            V2.forEach(v2::execSQL)
            // Values follow the V2 column order; abiertaEn is 500.
            v2.execSQL("INSERT INTO mesas VALUES (1, 'Mesa 1', 0, 0, 500)")
            v2.execSQL("INSERT INTO items_mesa VALUES (1, 1, NULL, 'Taco', NULL, 10000, 0, 2, NULL, 1, 1, 600, NULL)")
            // Row id 1 holds invoice numero 7 with fecha 700.
            v2.execSQL("INSERT INTO facturas VALUES (1, 7, 'Mesa 2', 9000, 0, 0, 9000, 0, 'efectivo', NULL, 0, 'Ana', 700, 0)")
            // Setting the SQLite user_version to 2 is what makes Room treat the file as version 2.
            v2.version = 2
        }
        val db = AppDb.get(ctx)
        // Columns added by migrations read as their defaults: pedido false, enviadoEn null and
        // reabierta false.
        assertFalse(db.mesas().mesaAhora(1)!!.pedido)
        assertNull(db.mesas().itemsAhora(1).single().enviadoEn)
        assertFalse(db.facturas().factura(1)!!.reabierta)
        // ultimoNumero reads the numero column, not the row id.
        assertEquals(7L, db.facturas().ultimoNumero())
        // bitacora and cuentas are not part of V2; writing and reading them shows the migrations
        // created them.
        db.bitacora().insertar(Movimiento(usuario = "Ana", cuenta = "Mesa 1", accion = "Agregó"))
        assertEquals(1, db.bitacora().entre(0, Long.MAX_VALUE).first().size)
        assertEquals(emptyList<CuentaPendiente>(), db.cuentas().cuentasAhora(1))
    }

    private companion object {
        /** Las tablas de la versión 2: las que ninguna migración crea, sin las columnas que añaden. */
        val V2 = listOf(
            "CREATE TABLE `categorias` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `vaACocina` INTEGER NOT NULL, `activa` INTEGER NOT NULL)",
            "CREATE TABLE `productos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoriaId` INTEGER, `nombre` TEXT NOT NULL, `precio` INTEGER NOT NULL, `activo` INTEGER NOT NULL)",
            "CREATE TABLE `variantes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productoId` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `precio` INTEGER NOT NULL, `activa` INTEGER NOT NULL, FOREIGN KEY(`productoId`) REFERENCES `productos`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_variantes_productoId` ON `variantes` (`productoId`)",
            "CREATE TABLE `mesas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `orden` INTEGER NOT NULL, `temporal` INTEGER NOT NULL, `abiertaEn` INTEGER)",
            "CREATE TABLE `items_mesa` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mesaId` INTEGER NOT NULL, `productoId` INTEGER, `nombre` TEXT NOT NULL, `variante` TEXT, `precio` INTEGER NOT NULL, `descuento` INTEGER NOT NULL, `cantidad` INTEGER NOT NULL, `nota` TEXT, `vaACocina` INTEGER NOT NULL, `enviadoCocina` INTEGER NOT NULL, `creado` INTEGER NOT NULL, `usuarioId` INTEGER)",
            "CREATE INDEX `index_items_mesa_mesaId` ON `items_mesa` (`mesaId`)",
            "CREATE TABLE `facturas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `numero` INTEGER NOT NULL, `mesa` TEXT NOT NULL, `subtotal` INTEGER NOT NULL, `propina` INTEGER NOT NULL, `propinaPct` INTEGER NOT NULL, `efectivo` INTEGER NOT NULL, `transferencia` INTEGER NOT NULL, `medioPago` TEXT NOT NULL, `cuentaTransferencia` TEXT, `pagaCon` INTEGER NOT NULL, `usuario` TEXT NOT NULL, `fecha` INTEGER NOT NULL, `anulada` INTEGER NOT NULL)",
            "CREATE TABLE `detalle_factura` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `facturaId` INTEGER NOT NULL, `productoId` INTEGER, `nombre` TEXT NOT NULL, `variante` TEXT, `precio` INTEGER NOT NULL, `descuento` INTEGER NOT NULL, `cantidad` INTEGER NOT NULL)",
            "CREATE TABLE `usuarios` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `rol` TEXT NOT NULL, `pin` TEXT NOT NULL, `activo` INTEGER NOT NULL)",
        )
    }
}
