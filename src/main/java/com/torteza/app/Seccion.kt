package com.torteza.app

/**
 * Las secciones de la barra inferior. La sección marcada no se guarda aparte:
 * se deriva de la pila de pantallas con [de].
 */
enum class Seccion {
    /**
     * Order matters only for readability here; de() decides the marked section from the stack, not
     * from ordinal order.
     */
    INICIO, MESAS, PEDIDOS, CIERRE;

    companion object {
        /** La pila de pantallas que deja marcada la sección [s]. */
        fun pila(s: Seccion): List<Pantalla> = when (s) {
            // Each stack keeps Inicio at the bottom, so de() of any of these returns the same
            // section, e.g. de(pila(MESAS)) is MESAS.
            INICIO -> listOf(Pantalla.Inicio)
            MESAS -> listOf(Pantalla.Inicio, Pantalla.Mesas)
            PEDIDOS -> listOf(Pantalla.Inicio, Pantalla.Pedidos)
            CIERRE -> listOf(Pantalla.Inicio, Pantalla.Cierre)
        }

        /**
         * Qué sección está marcada para esta pila, o null si no se debe marcar
         * ninguna. Recorre la pila de arriba abajo y decide con la primera
         * pantalla reconocida; las demás se saltan.
         */
        fun de(pila: List<Pantalla>): Seccion? {
            // Walks from the top, so for [Inicio, Pedidos, Mesa] the Mesa is seen first and yields
            // PEDIDOS because Pedidos is below it.
            for (t in pila.asReversed()) {
                when {
                    t == Pantalla.Pedidos -> return Seccion.PEDIDOS
                    // Mesas, una mesa o un cobro: si la lista de pedidos está
                    // más abajo en la pila, sigue marcada PEDIDOS.
                    t == Pantalla.Mesas || t is Pantalla.Mesa || t is Pantalla.Cobro ->
                        return if (Pantalla.Pedidos in pila) Seccion.PEDIDOS else Seccion.MESAS
                    t == Pantalla.Cierre -> return Seccion.CIERRE
                    // INICIO solo si es la pantalla de arriba; si hay otra
                    // pantalla sin pestaña encima, no se marca ninguna.
                    t == Pantalla.Inicio -> return if (t == pila.last()) Seccion.INICIO else null
                }
            }
            // Reached on an empty stack or one holding only unrecognised screens.
            return null
        }
    }
}
