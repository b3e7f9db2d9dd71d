/*
 * Prints through a Bluetooth printer simulated with Robolectric shadows, and checks the bytes
 * Ticket produces for each character table. It also checks preview page sizes, business-name
 * images per font, and PDF sharing. The impresora helper pairs a fake device, selects it, and
 * pipes its socket output into a stream. leer then reads back whatever Impresion.enviar wrote. The
 * enviar helper pumps the main looper until the completion callback arrives, because that callback
 * is delivered on the main thread.
 */
package com.torteza.app.impresion

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.torteza.app.Ajustes
import com.torteza.app.datos.ItemMesa
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothSocket
import java.io.File
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.charset.Charset
import java.util.UUID

@RunWith(AndroidJUnit4::class)
class ImpresionTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val spp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Shadow of the socket opened by the last impresora call; one test makes its connect block.
     */
    private lateinit var socket: ShadowBluetoothSocket

    /** Impresora vinculada "PT-210" en [mac], elegida para todo; devuelve su papel (la salida del socket SPP). */
    private fun impresora(mac: String): PipedInputStream {
        // Grants BLUETOOTH_CONNECT so the app's Bluetooth calls are permitted in the test.
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = ImpresoraBluetooth.adapter(ctx)!!
        shadowOf(adapter).setEnabled(true)
        val dev = adapter.getRemoteDevice(mac)
        shadowOf(dev).setName("PT-210")
        shadowOf(adapter).setBondedDevices(setOf(dev))
        // A second printer is added, but usarSolo then leaves mac as the only added printer, as
        // the first test's agregadas check shows.
        ConfigImpresoras.agregar(ctx, "00:11:22:33:44:FF")
        ConfigImpresoras.usarSolo(ctx, mac)
        // The buffer is large enough to hold a whole print, since leer reads only after enviar has
        // returned.
        val papel = PipedInputStream(1 shl 20)
        socket = Shadow.extract(dev.createRfcommSocketToServiceRecord(spp))
        // Bytes the print writes to this socket arrive at papel through the connected pipe.
        socket.setOutputStream(PipedOutputStream(papel))
        return papel
    }

    /**
     * Reads only what is already buffered.
     */
    private fun leer(papel: PipedInputStream) = ByteArray(papel.available()).also { papel.read(it) }

    /** Impresion.enviar y espera su alTerminar (llega por el hilo principal). */
    private fun enviar(tipo: String, bytes: ByteArray): Boolean {
        var fin: Boolean? = null
        Impresion.enviar(ctx, tipo, "Prueba", bytes) { fin = it }
        val hasta = System.currentTimeMillis() + 30_000
        // Polls for up to 30 s, idling the main looper every 50 ms so the callback posted there
        // can run; if none arrives, fin!! throws.
        while (fin == null && System.currentTimeMillis() < hasta) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        return fin!!
    }

    /**
     * ISO-8859-1 maps each byte to one char, so text can be searched for inside binary output.
     */
    private fun latin(b: ByteArray) = String(b, Charsets.ISO_8859_1)

    @Test
    fun eligeImpresoraEImprimeLaPrueba() {
        val papel = impresora("00:11:22:33:44:01")
        assertEquals(listOf("00:11:22:33:44:01"), ConfigImpresoras.agregadas(ctx))
        assertEquals(listOf("00:11:22:33:44:01"), ConfigImpresoras.impresorasPara(ctx, ConfigImpresoras.COMANDA))
        // tipos reports only GENERAL for this printer, yet impresorasPara still returns it for
        // COMANDA.
        assertEquals(setOf(ConfigImpresoras.GENERAL), ConfigImpresoras.tipos(ctx, "00:11:22:33:44:01"))
        assertTrue(enviar(ConfigImpresoras.GENERAL, Ticket.pruebaTildes()))
        val salio = leer(papel)
        // The output starts with the same two bytes that open every ticket in tildesSegunLaTabla.
        assertArrayEquals(byteArrayOf(0x1B, 0x40), salio.copyOf(2))
        assertTrue(latin(salio).contains("PRUEBA DE TILDES"))
        // The first history entry records success with the printer's name.
        assertTrue(ConfigImpresoras.historial(ctx).first().contains("OK PT-210"))
    }

    @Test
    fun comandaLlegaALaImpresora() {
        val papel = impresora("00:11:22:33:44:02")
        val plato = ItemMesa(mesaId = 1, productoId = null, nombre = "Bandeja paisa", precio = 20_000, cantidad = 2)
        val bytes = Documentos.comanda(Ajustes.Datos(), "Mesa 4", listOf(plato), emptyList(), emptyMap())
        assertTrue(enviar(ConfigImpresoras.COMANDA, bytes))
        val salio = leer(papel)
        // The comanda reaches the paper byte for byte.
        assertArrayEquals(bytes, salio)
        assertTrue(latin(salio).contains("MESA 4") && latin(salio).contains("2  Bandeja paisa"))
    }

    @Test
    fun impresoraQueNoConectaNoResponde() {
        impresora("00:11:22:33:44:03")
        // blockConnect makes connect hang, so Impresion gives up after its 8 s limit, well inside
        // enviar's 30 s wait, and reports false.
        socket.blockConnect()
        assertFalse(enviar(ConfigImpresoras.COMANDA, Ticket(32).linea("Hola").fin()))
        assertTrue(ConfigImpresoras.historial(ctx).first().contains("No responde en 8 s"))
        // The failure is remembered for that printer.
        assertTrue(ConfigImpresoras.fallo(ctx, "00:11:22:33:44:03"))
    }

    @Test
    fun tildesSegunLaTabla() {
        val texto = "áéíóúñ ÁÉÍÓÚÑ"
        // Expected bytes come from the JVM charset of that name, not from Ticket.
        fun en(cs: String, s: String = texto) = s.toByteArray(Charset.forName(cs))
        val esperado = mapOf(
            Ticket.Tildes.CP437 to en("IBM437", "áéíóúñ AÉIOUÑ"), // CP437 no tiene Á Í Ó Ú
            Ticket.Tildes.CP850 to en("IBM850"),
            Ticket.Tildes.CP858 to en("IBM00858"),
            Ticket.Tildes.WPC1252 to en("windows-1252"),
            Ticket.Tildes.SIN_TILDES to "aeioun AEIOUN".toByteArray(),
        )
        for ((t, bytes) in esperado) {
            val tabla = t.tabla?.let { byteArrayOf(0x1B, 0x74, it.toByte()) } ?: byteArrayOf()
            // Each ticket is two start bytes, two more fixed bytes, the table selection when tabla
            // is set, the encoded text, then six 0x0A bytes from fin.
            assertArrayEquals(t.name, byteArrayOf(0x1B, 0x40, 0x1C, 0x2E) + tabla + bytes + ByteArray(6) { 0x0A },
                Ticket(32, t).linea(texto).fin())
        }
    }

    @Test
    fun vistaPreviaDelAnchoDelPapel() = runBlocking {
        val corto = Ticket(32).linea("Hola").fin()
        // 384 puntos (58 mm) o 576 (80 mm), más 16 de margen por lado, a escala 2.
        assertEquals((384 + 32) * 2, Impresion.paginas(corto, 32 to Ticket.Tildes.SIN_TILDES).single().width)
        // 48 columns give the 576-dot width.
        assertEquals((576 + 32) * 2, Impresion.paginas(corto, 48 to Ticket.Tildes.SIN_TILDES).single().width)
        val largo = Ticket(32).apply { repeat(80) { linea("x") } }.fin()
        // Eighty lines do not fit on one preview page, so the output is two pages.
        assertEquals(2, Impresion.paginas(largo, 32 to Ticket.Tildes.CP850).size)
    }

    @Test
    fun nombreDelNegocioEnLaLetraElegida() {
        for (f in Fuentes.LISTA) {
            // Every font in Fuentes.LISTA must exist under fuentes in the assets; open throws
            // otherwise.
            ctx.assets.open("fuentes/${f.archivo}").close()
            val img = Ajustes.nombreImagen(ctx, Ajustes.Datos(negocio = "La Torteza", fuenteNombre = f.clave, anchoPapel = 80))!!
            // With anchoPapel 80 the image is 576 wide.
            assertEquals(576, img.width)
        }
        // The default anchoPapel gives a width of 384.
        assertEquals(384, Ajustes.nombreImagen(ctx, Ajustes.Datos(negocio = "La Torteza", fuenteNombre = "lora"))!!.width)
    }

    /** Robolectric no trae el motor nativo de PdfDocument (sin él: "document is closed!"); solo se dan
     *  sus identificadores para que PdfTicket corra entero. El PDF sale vacío: su contenido no se revisa. */
    @Implements(PdfDocument::class)
    class PdfSinMotor {
        /**
         * A non-zero document handle is enough for PdfDocument to count as open.
         */
        @Implementation fun nativeCreateDocument(): Long = 1
        companion object {
            /**
             * Pages get a non-zero handle in the same way.
             */
            @JvmStatic @Implementation fun nativeStartPage(d: Long, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Long = 1
        }
    }

    @Test
    @Config(shadows = [PdfSinMotor::class])
    fun pdfEnRespaldosYCompartido() {
        // A real Activity lets its shadow capture the chooser that compartir starts.
        val pantalla = Robolectric.buildActivity(Activity::class.java).setup().get()
        PdfTicket.compartir(pantalla, Ticket(32).linea("Hola").fin(), 32, Ticket.Tildes.SIN_TILDES, "Factura F001")
        val archivo = File(ctx.cacheDir, "respaldos/Factura F001.pdf")
        assertTrue(archivo.exists())
        // compartir starts a chooser, and the share Intent is carried as its EXTRA_INTENT.
        val envio = shadowOf(pantalla).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", envio.type)
        val uri = envio.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is shared through the app's archivos content authority, with the space in the
        // name percent-encoded.
        assertEquals("com.torteza.app.archivos", uri.authority)
        assertEquals("/respaldos/Factura%20F001.pdf", uri.encodedPath)
    }
}
