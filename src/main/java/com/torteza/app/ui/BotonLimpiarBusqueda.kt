package com.torteza.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Tapping sets the search text to empty.
 */
@Suppress("NOTHING_TO_INLINE")
@Composable
internal inline fun BotonLimpiarBusqueda(buscar: MutableState<String>) = TextButton({ buscar.value = "" }) { Text("✕") }
