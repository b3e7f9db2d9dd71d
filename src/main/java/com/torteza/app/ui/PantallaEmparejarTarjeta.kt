/*
 * Shows the pairing status of this waiter phone with its register as a bold title naming the
 * register, followed by one message picked from the shared Mesero.estado.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.sync.Mesero

/** Tarjeta con el estado del celular de mesero frente a su caja. */
@Composable
internal fun ColumnScope.PantallaEmparejarTarjeta(ctx: Context) {
    Text(
        "Celular de mesero de ${Mesero.caja(ctx)}",
        color = Colores.titulo,
        fontWeight = FontWeight.Bold,
    )
    // Quitado and FueraDePlan show error text. SinConexion is matched with is, so any instance
    // shows the wifi hint. Every other state falls to the receiving message.
    when (Mesero.estado) {
        Mesero.Estado.Quitado -> TextoError("La caja quitó este celular. Vuelve a emparejarlo.")
        Mesero.Estado.FueraDePlan ->
            TextoError("Tu plan no incluye este celular. Pide al administrador que actualice el plan.")
        is Mesero.Estado.SinConexion ->
            TextoSuave("Buscando la caja… Revisa que los dos celulares estén en el mismo wifi y que la app esté abierta en la caja.")
        else -> TextoSuave("Recibiendo la información de la caja…")
    }
}
