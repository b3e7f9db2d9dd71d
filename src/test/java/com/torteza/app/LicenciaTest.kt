/*
 * Checks Licencia's state rules for a trial activation at fixed dates, and checks that malformed
 * or wrongly signed activation codes are rejected. Rejected codes must leave the device SinActivar
 * with cupoMeseros at 0.
 */
package com.torteza.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import java.time.LocalDate
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LicenciaTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * A trial whose vence string is in yyyyMMdd form; estadoEn takes the current date as an
     * argument, so the results do not depend on the clock.
     */
    private val prueba = Licencia.Activacion("L1", "ABCD-EFGH", "20260101", vence = "20260110")

    @Test
    fun estadoEnCuentaLosDiasDeLaPrueba() {
        assertEquals(Licencia.Estado.SinActivar, Licencia.estadoEn(null, LocalDate.of(2026, 1, 5)))
        val p = Licencia.estadoEn(prueba, LocalDate.of(2026, 1, 5)) as Licencia.Estado.Prueba
        // The check date is five days before vence, so diasRestantes is 5; the expiry day itself
        // gives 0, as the next check shows.
        assertEquals(5, p.diasRestantes)
        // hasta renders vence as dd/MM/yyyy.
        assertEquals("10/01/2026", p.hasta)
        // El último día todavía cuenta; el siguiente ya está vencida.
        assertEquals(0, (Licencia.estadoEn(prueba, LocalDate.of(2026, 1, 10)) as Licencia.Estado.Prueba).diasRestantes)
        assertTrue(Licencia.estadoEn(prueba, LocalDate.of(2026, 1, 11)) is Licencia.Estado.Vencida)
        // Una fecha ilegible cuenta como vencida; sin fecha es definitiva.
        assertTrue(Licencia.estadoEn(prueba.copy(vence = "2026-99"), LocalDate.of(2026, 1, 5)) is Licencia.Estado.Vencida)
        assertTrue(Licencia.estadoEn(prueba.copy(vence = null), LocalDate.of(2030, 1, 1)) is Licencia.Estado.Definitiva)
    }

    @Test
    fun codigosMalosNoActivan() {
        // The device code is two groups of four characters from 2-9 and A-Z, joined by a dash.
        val celular = Licencia.codigoCelular(ctx)
        assertTrue(Regex("[2-9A-Z]{4}-[2-9A-Z]{4}").matches(celular))
        // A payload with '|'-separated fields that include this device's code, URL-safe Base64
        // encoded, so the last two candidates can only fail on the signature.
        val cuerpo = Base64.getUrlEncoder().encodeToString("MCA1|L1|$celular|20260101".toByteArray())
        // Seventy bytes counting up from 0, used as a signature that will not verify.
        val firmaFalsa = Base64.getUrlEncoder().encodeToString(ByteArray(70) { it.toByte() })
        // The candidates are an empty code, one with no dot, one with two dots, a bad signature,
        // and the same code inside a link.
        for (codigo in listOf("", "sin-punto", "a.b.c", "$cuerpo.$firmaFalsa", "micomandaapp://x?c=$cuerpo.$firmaFalsa")) {
            assertNull(Licencia.verificar(codigo, celular))
            // activar reports each rejection with a non-null message, while verificar above
            // returns null.
            assertNotNull(Licencia.activar(ctx, codigo))
        }
        // None of the rejected attempts stores an activation.
        assertEquals(Licencia.Estado.SinActivar, Licencia.estado(ctx))
        assertEquals(0, Licencia.cupoMeseros(ctx))
    }
}
