/*
 * Returns the protected form of an administrator's PIN, produced by Pin.proteger.
 */
package com.torteza.app

suspend fun AppVm.crearAdministradorProtegido(pin: String): String = Pin.proteger(pin)
