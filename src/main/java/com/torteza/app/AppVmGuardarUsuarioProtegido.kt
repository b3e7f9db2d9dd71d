/*
 * Returns the protected form of a user's PIN, produced by Pin.proteger.
 */
package com.torteza.app

internal suspend fun AppVm.guardarUsuarioProtegido(pin: String): String = Pin.proteger(pin)
