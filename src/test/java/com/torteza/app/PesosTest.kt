/*
 * Checks pesos formatting, which adds a "$ " prefix and dots between thousands, and the cursor
 * mapping FormatoPesos uses between typed digits and the formatted text.
 */
package com.torteza.app

import org.junit.Assert.assertEquals
import org.junit.Test

class PesosTest {
    @Test
    fun pesosAgrupaMiles() {
        assertEquals("$ 1.234.567", pesos(1_234_567))
        assertEquals("$ 0", pesos(0))
    }

    @Test
    fun formatoMientrasSeEscribe() {
        assertEquals("", FormatoPesos.formatear(""))
        assertEquals("$ 15.000", FormatoPesos.formatear("15000"))
        assertEquals("$ 1.500.000", FormatoPesos.formatear("1500000"))
        // El cursor salta los puntos y el "$ " en ambos sentidos.
        assertEquals(8, FormatoPesos.aFormato(5, 5))
        // For "15000" the text is "$ 15.000"; the cursor after all 5 digits maps to 8, and after 2
        // digits maps to 4, just past "$ 15". In the other direction, index 5 gives 2 digits and
        // index 1 gives 0.
        assertEquals(4, FormatoPesos.aFormato(5, 2))
        assertEquals(2, FormatoPesos.aDigitos(5, 5))
        assertEquals(0, FormatoPesos.aDigitos(5, 1))
    }
}
