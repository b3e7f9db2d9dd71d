/*
 * Returns the protected form of a new PIN, produced by Pin.proteger.
 */
package com.torteza.app

suspend fun AppVm.cambiarPinProtegido(nuevo: String): String = Pin.proteger(nuevo)
