package com.torteza.app.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.torteza.app.sync.Principal

/**
 * Composable body for the waiters screen, held as a class so the state holders are passed in
 * rather than created here. It reads and writes the caller's state, so changes persist across
 * recompositions only while the caller keeps the same holders.
 */
internal class PantallaMeserosContenido(
    private val direccion: String,
    private val cupo: Int,
    private val fuera: List<Principal.Emparejado>,
    private val ctx: Context,
    private val lista: MutableState<List<Principal.Emparejado>>,
    private val codigo: MutableState<String>,
    private val segundos: MutableIntState,
    private val quitar: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            Tarjeta {
                Tarjeta1(
                    direccion = direccion,
                )
            }
            // The second and third cards share the same lista, so pairings changed here show up in
            // the third card.
            Tarjeta {
                Tarjeta2(
                    cupo = cupo,
                    fuera = fuera,
                    ctx = ctx,
                    lista = lista,
                    codigo = codigo,
                    segundos = segundos,
                )
            }
            Tarjeta {
                Tarjeta3(
                    lista = lista,
                    ctx = ctx,
                    fuera = fuera,
                    quitar = quitar,
                )
            }
    }
}
