package com.torteza.app

import com.torteza.app.datos.CuentaPendiente
import com.torteza.app.datos.ItemCuenta
import com.torteza.app.datos.ItemMesa

/**
 * Distribuye las cantidades de los platos de la mesa entre las cuentas.
 *
 * Los apartados reservan cantidades; los platos que sobran no son de nadie. Las
 * cuentas se recorren por orden de id y cada apartado solo reparte unidades que
 * aún no se hayan dado a una cuenta anterior.
 */
class Reparto(
    val cuentas: List<CuentaRepartida>,
    val disponible: Map<Long, Int>
) {
    /** Líneas repartibles elegidas por el usuario, acotadas a lo disponible. */
    fun lineas(items: List<ItemMesa>, escogido: Map<Long, Int>): List<LineaParte> =
        items.mapNotNull { item ->
            val cantidad = (escogido[item.id] ?: 0).coerceAtMost(disponible[item.id] ?: 0)
            // Choosing 5 with only 2 left gives a line of 2. Anything not chosen or capped to 0 is
            // skipped.
            if (cantidad > 0) LineaParte(item, cantidad) else null
        }

    companion object {
        fun calcular(
            items: List<ItemMesa>,
            cuentas: List<CuentaPendiente>,
            apartados: List<ItemCuenta>
        ): Reparto {
            val disponible = items.associate { it.id to it.cantidad }.toMutableMap()
            val itemPorId = items.associateBy { it.id }

            // Sorting by id gives lower-id accounts first claim. With 3 units, account 1 reserving
            // 2 and account 2 reserving 2, account 2 gets only 1.
            val partes = cuentas.sortedBy { it.id }.mapNotNull { cuenta ->
                val lineas = apartados.filter { it.cuentaId == cuenta.id }.mapNotNull { it ->
                    val item = itemPorId[it.itemId] ?: return@mapNotNull null
                    val dar = it.cantidad.coerceAtMost(disponible[item.id] ?: 0)
                    if (dar <= 0) return@mapNotNull null
                    // The key always exists here, because the item came from items.
                    disponible[item.id] = disponible.getValue(item.id) - dar
                    LineaParte(item, dar)
                }
                // Accounts that received nothing are left out of the result.
                if (lineas.isEmpty()) null else CuentaRepartida(cuenta, lineas)
            }

            // Fully reserved items are dropped, so lineas treats them as 0 available.
            return Reparto(partes, disponible.filterValues { it > 0 })
        }
    }
}
