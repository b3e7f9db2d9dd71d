/*
 * Renders ticket bytes into Compose image bitmaps via VistaTicket.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.torteza.app.impresion.Ticket
import com.torteza.app.impresion.VistaTicket

/**
 * Papel is read once at call time; later changes need another call.
 */
suspend fun cargarImagenesTicket(
    bytes: ByteArray, papel: MutableState<Pair<Int, Ticket.Tildes>>,
): List<ImageBitmap> = VistaTicket.dibujar(bytes, papel.value.first, papel.value.second).map { it.asImageBitmap() }
