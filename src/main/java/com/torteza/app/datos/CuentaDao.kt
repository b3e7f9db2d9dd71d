package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CuentaDao {
    @Query("SELECT * FROM cuentas_pendientes WHERE mesaId = :mesaId ORDER BY creada")
    fun cuentas(mesaId: Long): Flow<List<CuentaPendiente>>
    @Query("SELECT * FROM apartados WHERE mesaId = :mesaId")
    fun apartados(mesaId: Long): Flow<List<ItemCuenta>>
    // Lecturas puntuales, sin observar cambios.
    @Query("SELECT * FROM cuentas_pendientes WHERE mesaId = :mesaId ORDER BY creada")
    suspend fun cuentasAhora(mesaId: Long): List<CuentaPendiente>
    /**
     * Reads the same table as apartados() but once, for use inside suspend code.
     */
    @Query("SELECT * FROM apartados WHERE mesaId = :mesaId")
    suspend fun apartadosAhora(mesaId: Long): List<ItemCuenta>

    @Insert suspend fun insertar(c: CuentaPendiente): Long
    @Insert suspend fun insertarItems(items: List<ItemCuenta>)
    @Query("UPDATE cuentas_pendientes SET nombre = :nombre WHERE id = :id")
    suspend fun renombrar(id: Long, nombre: String)
    /**
     * Moves every item from one account to another; the origin account row is left in place.
     */
    @Query("UPDATE items_cuenta SET cuentaId = :destino WHERE cuentaId = :origen")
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
     * Filters by the items' own mesaId, so items moved to an account of another table are kept or
     * deleted by their original table.
     */
    @Query("DELETE FROM items_cuenta WHERE mesaId = :mesaId")
    suspend fun borrarItemsDeMesa(mesaId: Long)
}
