package com.torteza.app.ui

/** Un texto en animación, identificado por [id]. */
private class Vuelo(val id: Long, val texto: String)
