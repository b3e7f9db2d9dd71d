package com.torteza.app

import com.torteza.app.datos.ItemMesa
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Un envío a cocina / barra: los ítems que salieron juntos
 * (mismo instante de "enviado a cocina").
 */
class Envio(
    val hora: Long,
    val items: List<ItemMesa>,
    /** Categoría por ítem. */
    val categoriaDe: Map<Long, String>
) {
    /**
     * Items without a category count as "Otros"; each category is listed once, in item order.
     */
    val categorias: List<String>
        get() = items.map { categoriaDe[it.id] ?: "Otros" }.distinct()

    val unidades: Int
        get() = items.sumOf { it.cantidad }

    companion object {
        /**
         * Agrupa los ítems enviados por la hora exacta en que salieron,
         * del más reciente al más antiguo.
         */
        fun de(items: List<ItemMesa>, categoria: (ItemMesa) -> String): List<Envio> =
            items.filter { it.enviadoCocina && it.enviadoEn != null }
                .groupBy { it.enviadoEn!! }
                .map { (hora, lista) ->
                    Envio(hora, lista, lista.associate { it.id to categoria(it) })
                }
                .sortedByDescending { it.hora }

        /** Hora corta en español colombiano. */
        fun horaCorta(hora: Long): String =
            SimpleDateFormat("h:mm a", Locale("es", "CO")).format(Date(hora))
    }
}
