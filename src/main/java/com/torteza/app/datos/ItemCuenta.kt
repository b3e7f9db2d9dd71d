package com.torteza.app.datos

import androidx.room.Entity

// Qué cantidad de un ítem va a cada cuenta.
@Entity(tableName = "item_cuentas", primaryKeys = ["cuentaId", "itemId"])
data class ItemCuenta(
    val cuentaId: Long,
    val itemId: Long,
    val cantidad: Int          // unidades de este ítem asignadas a esta cuenta
)
