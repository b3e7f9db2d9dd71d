package com.torteza.app.impresion

/**
 * La impresora rechazó la conexión del celular.
 *
 * El mensaje termina con [CONSEJO], que `Impresion` reconoce para mostrarlo.
 */
class ImpresoraRechaza(nombre: String) : Exception(
    "$nombre rechazó la conexión: puede estar trabada o conectada a otro " +
        "celular. $CONSEJO"
) {
    companion object {
        /**
         * Impresion searches error messages for this exact text, so changing it changes which
         * errors are shown to the user.
         */
        const val CONSEJO = "Apágala y préndela."
    }
}
