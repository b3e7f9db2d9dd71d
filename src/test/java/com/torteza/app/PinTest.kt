/*
 * Checks that Pin.proteger gives a stored form that coincide verifies and that differs on each
 * call, and that valido accepts exactly four digits.
 */
package com.torteza.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PinTest {
    @Test
    fun protegeYVerifica() {
        val guardado = Pin.proteger("1234")
        assertTrue(Pin.coincide("1234", guardado))
        assertFalse(Pin.coincide("4321", guardado))
        // A stored value without the separator proteger writes is rejected.
        assertFalse(Pin.coincide("1234", "sin-separador"))
        assertNotEquals(guardado, Pin.proteger("1234"))
    }

    @Test
    fun soloCuatroDigitos() {
        assertTrue(Pin.valido("0907"))
        assertFalse(Pin.valido("123"))
        assertFalse(Pin.valido("12345"))
        assertFalse(Pin.valido("12a4"))
    }
}
