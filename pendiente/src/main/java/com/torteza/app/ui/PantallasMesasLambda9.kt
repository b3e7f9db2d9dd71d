package com.torteza.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps an action that needs a Context and a completion callback, so a menu entry can start it
 * without arguments.
 */
internal class PantallasMesasLambda9(
    private val scope: CoroutineScope,
    private val menuMas: MutableState<Boolean>,
    private val trasladando: MutableState<Boolean>,
    private val editando: MutableState<*>,
    private val accion: Function2<Context, () -> Unit, Unit>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        return ejecutarAccion(scope = scope, menuMas = menuMas, trasladando = trasladando, accion = accion, editando = editando)
    }
}
