/*
 * Returns the protected form of the given PIN, produced by Pin.proteger.
 */
package com.torteza.app

suspend fun AppVm.recuperarPinProtegido(pin: String): String = Pin.proteger(pin)
