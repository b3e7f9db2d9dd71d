package com.torteza.app

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * SOLO PARA PRUEBAS: sombra de Robolectric que hace de veredicto de [Licencia]
 * dentro de una prueba (nunca en src/main). Da un plan activado (Definitiva) y
 * no pregunta al servidor (consultarRemoto = null, "no se pudo preguntar").
 *
 * Uso:
 *   @RunWith(AndroidJUnit4::class)
 *   @Config(shadows = [DetrasDeLicencia::class])
 *   class MiTest {
 *       @Before fun antes() { DetrasDeLicencia.cupoMeseros = 2 }  // opcional; 0 por defecto
 *       ...
 *   }
 * La clase Licencia queda instrumentada por estar nombrada en shadows (Robolectric la
 * instrumenta sola). El cupo vuelve a 0 después de cada prueba.
 */
@Implements(Licencia::class)
class DetrasDeLicencia {

    companion object {
        /** Meseros que incluye el plan de la prueba (Licencia.cupoMeseros). */
        @JvmStatic var cupoMeseros = 0

        /**
         * Robolectric calls this after every test, so a cupo set in one test never carries over
         * into the next.
         */
        @Resetter @JvmStatic fun reiniciar() { cupoMeseros = 0 }
    }

    @Implementation
    fun activada(ctx: Context): Licencia.Activacion =
        Licencia.Activacion("PRUEBA", Licencia.codigoCelular(ctx), "20240101", meseros = cupoMeseros)

    /**
     * Null means "could not ask the server", so a test never reaches the network for the licence.
     */
    @Implementation
    fun consultarRemoto(ctx: Context): Boolean? = null
}
