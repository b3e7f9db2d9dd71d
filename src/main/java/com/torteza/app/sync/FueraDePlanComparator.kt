/*
 * Orders Principal.Emparejado entries by their creado value, oldest first, when sorting.
 */
package com.torteza.app.sync

import kotlin.comparisons.compareValues

/** Más antiguo primero. */
private class FueraDePlanComparator : Comparator<Principal.Emparejado> {
    override fun compare(o1: Principal.Emparejado, o2: Principal.Emparejado) = compareValues(o1.creado, o2.creado)
}
