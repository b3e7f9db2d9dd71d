package com.torteza.app

import com.torteza.app.impresion.Documentos

/** Ordena las líneas de comanda según el orden de su categoría. */
internal class CajaComandaComparator : Comparator<Pair<String, *>> {
    /**
     * Compares the two parts as one concatenated string, so numeric parts sort by text: "10" sorts
     * before "9".
     */
    override fun compare(izquierda: Pair<String, *>, derecha: Pair<String, *>): Int = compareValues(
        Documentos.ordenCategoria(izquierda.first).let { "${it.first}${it.second}" },
        Documentos.ordenCategoria(derecha.first).let { "${it.first}${it.second}" }
    )
}
