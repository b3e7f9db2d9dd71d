package com.torteza.app

/** Datos de una versión publicada de la app. */
data class VersionPublicada(
    val versionCode: Int,
    val versionName: String,
    val notas: String,
    val sha256: String,
    val tamano: Long,
    val url: String,
)
