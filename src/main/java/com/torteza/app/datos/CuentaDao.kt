package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CuentaDao {
    @Query("SELECT * FROM cuentas_pendientes WHERE mesaId = :mesaId ORDER BY creada")
    fun cuentas(mesaId: Long): Flow<List<CuentaPendiente>>
    @Query("SELECT * FROM items_cuenta WHERE cuentaId IN (SELECT id FROM cuentas_pendientes WHERE mesaId = :mesaId)")
    fun apartados(mesaId: Long): Flow<List<ItemCuenta>>
    // Lecturas puntuales, sin observar cambios.
    @Query("SELECT * FROM cuentas_pendientes WHERE mesaId = :mesaId ORDER BY creada")
    suspend fun cuentasAhora(mesaId: Long): List<CuentaPendiente>
    /**
     * Reads the same table as apartados() but once, for use inside suspend code.
     */
    @Query("SELECT * FROM items_cuenta WHERE cuentaId IN (SELECT id FROM cuentas_pendientes WHERE mesaId = :mesaId)")
    suspend fun apartadosAhora(mesaId: Long): List<ItemCuenta>

    @Insert suspend fun insertar(c: CuentaPendiente): Long
    @Insert suspend fun insertarItems(items: List<ItemCuenta>)
    @Query("UPDATE cuentas_pendientes SET nombre = :nombre WHERE id = :id")
    suspend fun renombrar(id: Long, nombre: String)
    /**
     * Moves every account of one table, with its items, to another table.
     */
    @Query("UPDATE cuentas_pendientes SET mesaId = :destino WHERE mesaId = :origen")
    suspend fun moverCuentas(origen: Long, destino: Long)
    // Borran los ítems de una cuenta y la cuenta misma.
    @Query("DELETE FROM items_cuenta WHERE cuentaId = :cuentaId")
    suspend fun borrarItems(cuentaId: Long)
    /**
     * Does not delete items; call borrarItems first or they stay pointing at a missing account.
     */
    @Query("DELETE FROM cuentas_pendientes WHERE id = :cuentaId")
    suspend fun borrarCuenta(cuentaId: Long)
    // Borran todas las cuentas y los ítems de una mesa.
    @Query("DELETE FROM cuentas_pendientes WHERE mesaId = :mesaId")
    suspend fun borrarCuentasDeMesa(mesaId: Long)
    /**
     * Finds the items through the table's accounts, so it must run before borrarCuentasDeMesa.
     */
    @Query("DELETE FROM items_cuenta WHERE cuentaId IN (SELECT id FROM cuentas_pendientes WHERE mesaId = :mesaId)")
    suspend fun borrarItemsDeMesa(mesaId: Long)
}
