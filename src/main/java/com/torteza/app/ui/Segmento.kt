package com.torteza.app.ui

import androidx.compose.ui.graphics.Color

/** Una opción seleccionable: su texto, si está activa, su color y qué hace al tocarla. */
class Segmento(val texto: String, val activo: Boolean, val color: Color, val onClick: () -> Unit)
