package com.torteza.app.ui

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

import com.torteza.app.sync.Mesero

// Detiene la búsqueda de Mesero cuando se desecha el efecto.
class DejarDeBuscarAlSalir(private val ctx: Context) : DisposableEffectResult {
    /**
     * Searching stops when the effect leaves composition, so discovery does not keep running after
     * the screen closes.
     */
    override fun dispose() = Mesero.dejarDeBuscar(ctx)
}
