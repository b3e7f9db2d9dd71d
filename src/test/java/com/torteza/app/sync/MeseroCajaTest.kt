package com.torteza.app.sync

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.Ajustes
import com.torteza.app.Caja
import com.torteza.app.DetrasDeLicencia
import com.torteza.app.Licencia
import com.torteza.app.Parte
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Categoria
import com.torteza.app.datos.Mesa
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Usuario
import com.torteza.app.datos.Variante
import com.torteza.app.impresion.Ticket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/** La caja (Principal, en esta app de Robolectric) y el mesero hablando por 127.0.0.1:8735. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [DetrasDeLicencia::class])
class MeseroCajaTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use fetches the instance opened after antes closed the previous one.
     */
    private val db get() = AppDb.get(ctx)
    private val url = "http://127.0.0.1:8735"

    @Before fun antes() {
        AppDb.cerrar()   // cada prueba con su base; la caja vuelve a observarla
        // Resets the private static flag by reflection; otherwise encender would skip observing
        // the new database.
        Principal::class.java.getDeclaredField("observando").apply { isAccessible = true }.setBoolean(null, false)
        // A quota of two lets a test pair a second device.
        DetrasDeLicencia.cupoMeseros = 2
        // Unconfined makes work dispatched to Main run immediately on the calling thread.
        Dispatchers.setMain(Dispatchers.Unconfined)
        Principal.encender(ctx)
    }

    @After fun despues() {
        // Mesero keeps its queue and state in static members, so they are reset here.
        Principal.apagar(); Mesero.pendientes.clear(); Mesero.estado = Mesero.Estado.Conectando
        Dispatchers.resetMain()
    }

    /** El mesero empareja con la caja por la dirección escrita a mano. */
    private suspend fun emparejar() {
        val caja = Mesero.probarDireccion("127.0.0.1")!!
        // emparejar returns null on success and an error message otherwise.
        assertNull(Mesero.emparejar(ctx, caja, Principal.nuevoCodigo()))
    }

    /** Catálogo, usuario y una mesa en la caja: (mesa, producto). */
    private suspend fun sembrar(): Pair<Long, Long> {
        db.usuarios().insertar(Usuario(nombre = "Ana", rol = "admin", pin = "x"))
        val cat = db.catalogo().insertar(Categoria(nombre = "Bebidas"))
        val prod = db.catalogo().guardarProducto(Producto(categoriaId = cat, nombre = "Café", precio = 1000),
            listOf(Variante(productoId = 0, nombre = "Grande", precio = 1500)))
        return db.mesas().insertar(Mesa(nombre = "Mesa 1", orden = 1)) to prod
    }

    /**
     * Sends GET when there is no body and POST when there is, using the paired token by default
     * and passing 30000 as the last argument.
     */
    private fun pedir(ruta: String, token: String = Mesero.token(ctx), cuerpo: JSONObject? = null) =
        Mesero.pedir(if (cuerpo == null) "GET" else "POST", url + ruta, token, cuerpo?.toString(), 30000)

    @Test fun emparejarConCodigoYCupo() = runBlocking<Unit> {
        val caja = Mesero.probarDireccion("127.0.0.1")!!
        val codigo = Principal.nuevoCodigo()
        // Always picks a code that differs from the one just issued.
        assertEquals("El código no es correcto.", Mesero.emparejar(ctx, caja, if (codigo == "000000") "111111" else "000000"))
        assertNull(Mesero.emparejar(ctx, caja, codigo))
        assertTrue(Mesero.esMesero(ctx))
        // A code works only once; reusing it reports that it has expired.
        assertEquals("El código venció. Pide uno nuevo en la caja.", Mesero.emparejar(ctx, caja, codigo))
        // Un segundo celular; con cupo 1 el más nuevo queda fuera del plan (402).
        val otro = JSONObject(Mesero.pedir("POST", "$url/emparejar", null,
            JSONObject().put("codigo", Principal.nuevoCodigo()).put("id", "otro").toString())).getString("token")
        // A second device has paired through a raw POST, and only its token was kept; the quota
        // now drops to one.
        DetrasDeLicencia.cupoMeseros = 1
        pedir("/cambios?desde=0")
        assertThrows(Mesero.FueraDePlan::class.java) { pedir("/datos", otro) }
        // Removing this device by its codigoCelular revokes its token, so the next request throws
        // NoAutorizado.
        Principal.quitar(ctx, Licencia.codigoCelular(ctx))
        assertThrows(Mesero.NoAutorizado::class.java) { pedir("/datos") }
    }

    @Test fun espejoConDatosYCambios() = runBlocking<Unit> {
        emparejar()
        val (mesa, prod) = sembrar()
        val caja = Caja(ctx)
        caja.agregar(mesa, db.catalogo().producto(prod)!!, null, 2, null, null)
        // Reserves one unit of the table's first line into a new account; null means success.
        assertNull(caja.guardarCuenta(mesa, "Beto", mapOf(db.mesas().itemsAhora(mesa)[0].id to 1)))
        Ajustes.guardarNegocio(ctx, "Donde Tota")
        val foto = Foto.deJson(pedir("/datos"))
        assertEquals(listOf("Ana"), foto.usuarios.map { it.nombre })
        // Each table in the snapshot has one row.
        assertEquals(listOf(1, 1, 1, 1, 1, 1, 1), listOf(foto.categorias, foto.productos, foto.variantes,
            foto.mesas, foto.items, foto.cuentas, foto.itemsCuenta).map { it.size })
        // Business settings travel inside the snapshot as a JSON string.
        assertEquals("Donde Tota", JSONObject(foto.ajustes).getString("negocio"))
        // Un cambio en la caja despierta /cambios y llega en la foto siguiente.
        caja.agregar(mesa, db.catalogo().producto(prod)!!, null, 1, null, null)
        // The reported version must be greater than the snapshot's.
        assertTrue(JSONObject(pedir("/cambios?desde=${foto.version}")).getLong("version") > foto.version)
        val nueva = Foto.deJson(pedir("/datos"))
        assertEquals(2, nueva.items.size)
        Mesero.aplicar(ctx, nueva)                      // el mesero reemplaza su espejo con la foto
        // After aplicar, the mirror holds exactly the snapshot's lines.
        assertEquals(nueva.items, db.espejo().items())
    }

    @Test fun operacionesDelMeseroUnaVez() = runBlocking<Unit> {
        emparejar()
        val (m1, p) = sembrar()
        val m2 = db.mesas().insertar(Mesa(nombre = "Mesa 2", orden = 2))
        val ana = db.usuarios().lista().single().id
        // Marks the device as connected so operations are sent straight to the register.
        Mesero.estado = Mesero.Estado.Conectado(0)
        assertNull(Mesero.agregar(ctx, m1, p, null, 2, "sin azúcar", null))
        assertNull(Mesero.agregar(ctx, m1, p, null, 1, null, null))
        val (a, b) = db.mesas().itemsAhora(m1)
        assertEquals("sin azúcar", a.nota)
        // Raises the first line's quantity from 2 to 3.
        assertNull(Mesero.editar(ctx, a, 3, a.nota, 0, null))
        assertNull(Mesero.marcarEnviados(ctx, listOf(a.id, b.id)))
        // Both lines are marked as sent, and neither still has quantity 2.
        assertTrue(db.mesas().itemsAhora(m1).all { it.enviadoCocina && it.cantidad != 2 })
        assertNull(Mesero.guardarCuenta(ctx, m1, "ana", mapOf(a.id to 1), ana))
        val cuenta = db.cuentas().cuentasAhora(m1).single().id
        assertNull(Mesero.renombrarCuenta(ctx, cuenta, "Beto", ana))
        assertEquals("Beto", db.cuentas().cuentasAhora(m1).single().nombre)
        assertNull(Mesero.eliminarCuenta(ctx, cuenta, ana))
        // trasladar's first value is the text describing the move.
        assertEquals("Mesa 1 → Mesa 2", Mesero.trasladar(ctx, m1, m2, null).first)
        // Cobro parcial: solo la línea escogida.
        val f1 = Mesero.cobrar(ctx, m2, 0, 0, 1000, 0, null, 1000, ana, Parte(mapOf(b.id to 1), null)).first!!
        // The charge covers one unit of line b through Parte, so quedan is true while the rest of
        // the table remains.
        assertTrue(f1.quedan)
        // reabrir returns the table the invoice goes back to.
        assertEquals(m2, Mesero.reabrir(ctx, f1.facturaId, "error", true, ana))
        // Charging without a Parte takes the rest of the table, leaving nothing.
        val f2 = Mesero.cobrar(ctx, m2, 0, 0, 4000, 0, null, 4000, ana, null).first!!
        assertFalse(f2.quedan)
        // Sin un usuario de la caja no se anula.
        assertEquals("Tu usuario no puede cobrar", Mesero.anular(ctx, f2.facturaId, "prueba", null))
        assertNull(Mesero.anular(ctx, f2.facturaId, "prueba", ana))
        assertTrue(db.facturas().factura(f1.facturaId)!!.reabierta && db.facturas().factura(f2.facturaId)!!.anulada)
        assertNotNull(Mesero.nuevaCuenta(ctx, "juan").first)
        assertNotNull(Mesero.nuevoPedido(ctx).first)
        // La misma operación (mismo id) dos veces se aplica una vez; un rechazo repetido sigue siendo rechazo.
        val o = JSONObject().put("tipo", "agregar").put("mesa", m1).put("producto", p).put("variante", JSONObject.NULL)
            .put("cantidad", 1).put("nota", JSONObject.NULL).put("usuario", JSONObject.NULL)
        // Table one is empty after the move, so the item count shows how many times o took effect.
        repeat(2) { Mesero.operar(ctx, o) }
        assertEquals(1, db.mesas().itemsAhora(m1).size)
        // Un reintento que llega mientras la primera aún corre (la base ocupada) la espera: se aplica una vez.
        val ocupada = db.openHelper.writableDatabase.apply { beginTransaction() }
        // A write transaction held on the test thread keeps both threads waiting on the database,
        // so the two tries with id doble overlap.
        val doble = JSONObject(o.toString()).put("id", "doble")
        // Each thread gets its own copy of the object, and runCatching swallows any failure; only
        // the final count is checked.
        val hilos = List(2) { Thread { runCatching { runBlocking { Mesero.operar(ctx, JSONObject(doble.toString())) } } } }
        hilos.forEach { it.start() }
        // One second gives both threads time to reach the locked database before it is released.
        Thread.sleep(1000)
        ocupada.endTransaction()
        hilos.forEach { it.join() }
        // One line from the first pair of calls plus one from the doble pair.
        assertEquals(2, db.mesas().itemsAhora(m1).size)
        val malo = JSONObject(o.toString()).put("producto", 999).put("id", "x")
        // The unknown product fails with the same message on both tries, instead of the second try
        // reporting success.
        repeat(2) { assertEquals("Ese producto ya no existe.", runCatching { Mesero.operar(ctx, malo) }.exceptionOrNull()?.message) }
    }

    @Test fun colaSinConexionSeEnviaEnOrden() = runBlocking<Unit> {
        emparejar()
        val (mesa, p) = sembrar()
        Principal.apagar()                              // la caja deja de responder
        Mesero.estado = Mesero.Estado.Conectado(0)      // el celular aún se cree conectado
        // With the register off, agregar returns a message starting with EN_COLA and queues the
        // operation.
        assertTrue(Mesero.agregar(ctx, mesa, p, null, 2, null, null)!!.startsWith(Mesero.EN_COLA))
        assertTrue(Mesero.agregar(ctx, mesa, p, null, 1, null, null)!!.startsWith(Mesero.EN_COLA))
        assertEquals(listOf("2 × Café", "1 × Café"), Mesero.pendientes.map { it.desc })
        // Queued lines show in the mirror with negative ids until they are sent.
        assertEquals(2, db.mesas().itemsAhora(mesa).count { it.id < 0 })   // ya se ven en el espejo
        Mesero.enviarPendientes(ctx)                    // sin caja no se pierde nada
        assertEquals(2, Mesero.pendientes.size)
        Principal.encender(ctx)
        Mesero.enviarPendientes(ctx)
        assertTrue(Mesero.pendientes.isEmpty())
        // After sending, the lines with positive ids keep the queue order: quantity 2, then 1.
        assertEquals(listOf(2, 1), db.mesas().itemsAhora(mesa).filter { it.id > 0 }.sortedBy { it.id }.map { it.cantidad })
    }

    @Test fun documentosYConsultas() = runBlocking<Unit> {
        emparejar()
        val (mesa, p) = sembrar()
        Caja(ctx).agregar(mesa, db.catalogo().producto(p)!!, null, 1, null, null)
        Mesero.estado = Mesero.Estado.Conectado(0)
        val d = Mesero.documento(ctx, "prefactura", mesa)
        assertNotNull(d.doc.bytes)
        // With no overrides, the document uses the register's own column count.
        assertEquals(Ajustes.leer(ctx).columnas, d.columnas)
        // El papel y las tildes del celular mandan sobre los de la caja.
        val r = DocRemoto.deJson(pedir("/doc", cuerpo = JSONObject().put("tipo", "prefactura").put("mesa", mesa)
            .put("papel", 80).put("tildes", "CP850")))
        // Paper 80 gives 48 columns.
        assertEquals(48 to Ticket.Tildes.CP850, r.columnas to r.tildes)
        // The register charges the table directly, creating the invoice used by the queries below.
        val f = Caja(ctx).cobrar(mesa, 0, 0, 1000, 0, null, 1000, null).facturaId
        assertNotNull(Mesero.documentoDe(ctx, JSONObject().put("tipo", "factura").put("factura", f)).doc.bytes)
        // A cierre over the whole range lists that single invoice.
        assertEquals(listOf(f), Mesero.cierre(ctx, 0, Long.MAX_VALUE, false).facturas.map { it.id })
        assertEquals(listOf("Café"), Mesero.factura(ctx, f).second.map { it.nombre })
    }

    @Test fun servicioEnPrimerPlanYDesemparejar() = runBlocking<Unit> {
        // Starts the service through Robolectric so its foreground notification can be inspected.
        val s = Robolectric.buildService(ServicioConexion::class.java).create().startCommand(0, 1).get()
        assertEquals(7301, shadowOf(s).lastForegroundNotificationId)
        assertEquals("conexion", shadowOf(s).lastForegroundNotification.channelId)
        // Drains any pending wake-ups so the check below sees only the one from the network
        // callback.
        while (Mesero.despertador.tryReceive().isSuccess) {}
        // Fires onAvailable on every registered network callback, as if the network had come back.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertTrue(Mesero.despertador.tryReceive().isSuccess)   // la red volvió: el mesero se despierta
        emparejar()
        sembrar()
        // Unpairing clears the token and empties the espejo views of tables, users and products.
        Mesero.desemparejar(ctx)
        assertFalse(Mesero.esMesero(ctx))
        assertEquals("", Mesero.token(ctx))
        assertTrue(db.espejo().mesas().isEmpty() && db.espejo().usuarios().isEmpty() && db.espejo().productos().isEmpty())
    }
}
