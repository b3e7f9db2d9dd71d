/*
 * Scrolls the name-font section into view: ajustar returns at once while eleccionLetra is zero or
 * below, otherwise waits 80 ms and then calls bringIntoView.
 */
package com.torteza.app.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
class AjustarVistaLetra(
        private val vistaLetra: BringIntoViewRequester,
        private val eleccionLetra: MutableIntState,
) {
    suspend fun ajustar() {
        if (eleccionLetra.intValue <= 0) return
        delay(80)
        vistaLetra.bringIntoView()
    }
}
