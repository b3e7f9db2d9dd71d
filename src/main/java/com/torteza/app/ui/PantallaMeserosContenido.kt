/*
 * Renders the caja screen as three cards: whether this phone is on a wifi network, the plan quota
 * with the code for adding a phone, and the paired phones. The caller builds the object with
 * current values and state holders, then invokes it. The wifi card draws its text directly, while
 * the other two cards forward their inputs to CupoPlanContenido or CelularesConectados. The quota
 * and connected cards get the same lista and fuera, codigo and segundos reach only the quota card,
 * and quitar reaches only the connected card.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.sync.Principal

internal class PantallaMeserosContenido(
    private val direccion: String?,
    private val cupo: Int,
    private val fuera: List<Principal.Emparejado>,
    private val ctx: Context,
    private val lista: MutableState<List<Principal.Emparejado>>,
    private val codigo: MutableState<String?>,
    private val segundos: MutableIntState,
    private val quitar: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            Tarjeta {
                TarjetaCaja(
                    direccion = direccion,
                )
            }
            Tarjeta {
                // The parameters of TarjetaCupo and TarjetaConectados repeat the class fields, and
                // the values passed here are those same fields.
                TarjetaCupo(
                    cupo = cupo,
                    fuera = fuera,
                    ctx = ctx,
                    lista = lista,
                    codigo = codigo,
                    segundos = segundos,
                )
            }
            Tarjeta {
                TarjetaConectados(
                    lista = lista,
                    ctx = ctx,
                    fuera = fuera,
                    quitar = quitar,
                )
            }
    }

    // Contenido de PantallaMeseros (caja).
    @Composable
    private fun ColumnScope.TarjetaCaja(direccion: String?) {
        Text("Esta es la caja (celular principal)", color = Colores.titulo, fontWeight = FontWeight.Bold)
        TextoSuave("Los celulares de mesero se conectan a este por el wifi del local (no hace falta internet) y ven las mismas mesas en vivo.")
        // A null direccion means there is no wifi address, so the text becomes an orange warning
        // instead of the green address line.
        Text(
            if (direccion != null) "\uD83D\uDCF6 En el wifi: $direccion"
            else "\u26A0 Conecta este celular a un wifi (el del local o la zona wifi de este mismo celular).",
            color = if (direccion != null) Colores.verde else Colores.naranja, fontWeight = FontWeight.SemiBold,
        )
    }

    // Cupo del plan y código para agregar un celular.
    @Composable
    private fun ColumnScope.TarjetaCupo(
        cupo: Int, fuera: List<Principal.Emparejado>, ctx: Context,
        lista: MutableState<List<Principal.Emparejado>>, codigo: MutableState<String?>, segundos: MutableIntState,
    ) = CupoPlanContenido(cupo, fuera, ctx, lista, codigo, segundos)(this)

    // Celulares emparejados, con quitar en dos toques.
    @Composable
    private fun ColumnScope.TarjetaConectados(
        lista: MutableState<List<Principal.Emparejado>>, ctx: Context,
        fuera: List<Principal.Emparejado>, quitar: MutableState<String?>,
    ) = CelularesConectados(lista, ctx, fuera, quitar)(this)
}
