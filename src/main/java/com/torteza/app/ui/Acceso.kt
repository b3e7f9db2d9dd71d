/*
 * Holds the icon, title, detail text and click action of one entry.
 */
package com.torteza.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal class Acceso(val icono: ImageVector, val titulo: String, val detalle: String, val onClick: () -> Unit)
