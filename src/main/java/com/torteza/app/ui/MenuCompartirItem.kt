/*
 * Supplies a menu entry that shares the loaded document as a PDF: on click it passes listo's
 * bytes, papel's two values and archivoPdf to PdfTicket.compartir, and turns any exception into an
 * error notice.
 */
package com.torteza.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.torteza.app.DocListo
import com.torteza.app.impresion.PdfTicket
import com.torteza.app.impresion.Ticket

internal class MenuCompartirItem(
    private val ctx: Context,
    private val archivoPdf: String,
    private val menuMas: MutableState<Boolean>,
    private val listo: MutableState<DocListo?>,
    private val papel: MutableState<Pair<Int, Ticket.Tildes>>,
) {
    /**
     * Declared on ColumnScope, so callers need a ColumnScope receiver such as a menu's content
     * lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The menu closes even when no document is loaded, and in that case nothing is shared.
        DropdownMenuItem(
            text = { Text("Compartir PDF") },
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 6.dp),
            onClick = {
                menuMas.value = false
                listo.value?.bytes?.let { b ->
                    try { PdfTicket.compartir(ctx, b, papel.value.first, papel.value.second, archivoPdf) }
                    catch (_: Exception) { Avisos.error("No se pudo crear el PDF") }
                }
            },
        )
    }
}
