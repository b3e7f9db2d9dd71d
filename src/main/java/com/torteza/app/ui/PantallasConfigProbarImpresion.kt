/*
 * Shows one printer's card with a test button; a null device only changes the notice text. The
 * test reads the saved settings, builds a sample ticket sized to the configured columns and sends
 * it to this MAC alone.
 */
package com.torteza.app.ui

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.Ajustes
import com.torteza.app.impresion.Ticket

// Tarjeta de una impresora con botón para imprimir una prueba.
internal class PantallasConfigProbarImpresion(
    private val nombre: String,
    private val device: BluetoothDevice?,
    private val ctx: Context,
    private val mac: String,
) {
    @Composable
    fun ColumnScope.invoke() {
        Text("\uD83D\uDDA8  $nombre", color = Colores.titulo, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        if (device == null) Text("Ya no está emparejada en el celular", color = Colores.rojo, fontSize = 13.sp)
        else TextoSuave("Aquí salen las comandas, prefacturas, facturas y el cierre del día.")
        BotonPrincipal("Probar") {
            val conf = Ajustes.leer(ctx); val col = conf.columnas
            val b = Ticket(col, conf.tildesTicket).linea()
            Ajustes.logo(ctx)?.let { b.imagen(it).linea().avance(24) }
            // A saved name image replaces the business name; otherwise the name, or MI COMANDA
            // when blank, is centred in uppercase.
            Ajustes.nombreImagen(ctx, conf)?.let { b.imagen(it, 1f, 400) }
                ?: b.centrado((conf.negocio.ifBlank { "MI COMANDA" }).uppercase(), true, true)
            // The digit line fills col characters, up to fifty: with 32 columns it prints
            // 1234567890 three times and then 12.
            val bs = b.separador().linea("Prueba de impresión")
                .linea("Impresora: $nombre").linea("Papel: ${conf.anchoPapel} mm")
                .linea("Acentos: áéíóú ñ ¿¡ miércoles")
                .separador().linea("1234567890".repeat(5).take(col)).fin()
            Avisos.mostrar("Enviando prueba a $nombre…")
            enviarSoloA(ctx, mac, bs)
        }
    }
}
