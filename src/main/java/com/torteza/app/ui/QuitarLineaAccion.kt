package com.torteza.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.ItemMesa

import kotlinx.coroutines.CoroutineScope

/**
 * Captures the confirmation text and the context needed to run the confirmed action later from a
 * click.
 */
internal class QuitarLineaAccion(
    private val texto: String,
    private val scope: CoroutineScope,
    private val editando: MutableState<ItemMesa?>,
    private val caja: Caja,
    private val vm: AppVm,
    private val context: Context,
    private val confirmando: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        // texto and the shared dialog holders (editando, confirmando) all go to confirmarAccion,
        // which decides what is reset.
        return confirmarAccion(texto = texto, scope = scope, vm = vm, editando = editando, caja = caja, context = context, confirmando = confirmando)
    }
}
