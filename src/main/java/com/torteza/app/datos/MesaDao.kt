/*
 * Room access to tables and their bill lines. Methods returning Flow re-emit whenever the queried
 * tables change, so screens can observe them, while the suspend twins ending in Ahora read once.
 * Lines are tied to a table only through mesaId, so deleting a table here leaves its lines in
 * place until vaciar is called.
 */
package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MesaDao {

    // ---- Mesas ----

    @Insert
    suspend fun insertar(mesa: Mesa): Long

    @Update
    suspend fun actualizar(mesa: Mesa)

    @Delete
    suspend fun borrar(mesa: Mesa)

    @Query("DELETE FROM mesas WHERE id = :id")
    suspend fun borrarPorId(id: Long)

    /**
     * Sorted by orden, with nombre breaking ties; resumenes and pendientes use the same order.
     */
    @Query("SELECT * FROM mesas ORDER BY orden, nombre")
    fun mesas(): Flow<List<Mesa>>

    @Query("SELECT * FROM mesas WHERE pedido = 1 ORDER BY nombre")
    fun pedidos(): Flow<List<Mesa>>

    @Query("SELECT * FROM mesas WHERE pedido = 1 ORDER BY nombre")
    suspend fun pedidosAhora(): List<Mesa>

    @Query("SELECT * FROM mesas WHERE id = :id")
    fun mesa(id: Long): Flow<Mesa?>

    @Query("SELECT * FROM mesas WHERE id = :id")
    suspend fun mesaAhora(id: Long): Mesa?

    @Query("SELECT COALESCE(MAX(orden), 0) FROM mesas")
    suspend fun ultimoOrden(): Int

    // ---- Cuentas ----

    @Insert
    suspend fun insertar(item: ItemMesa): Long

    @Update
    suspend fun actualizar(item: ItemMesa)

    @Delete
    suspend fun borrar(item: ItemMesa)

    @Query("DELETE FROM items_mesa WHERE mesaId = :mesaId")
    suspend fun vaciar(mesaId: Long)

    @Query("SELECT * FROM items_mesa WHERE mesaId = :mesaId ORDER BY creado")
    fun items(mesaId: Long): Flow<List<ItemMesa>>

    @Query("SELECT * FROM items_mesa WHERE mesaId = :mesaId ORDER BY creado")
    suspend fun itemsAhora(mesaId: Long): List<ItemMesa>

    @Query("SELECT COUNT(*) FROM items_mesa WHERE mesaId = :mesaId")
    suspend fun cantidadItems(mesaId: Long): Int

    /** Vista de salón: mesas con su total y si tienen líneas sin enviar. */
    @Query(
        """
        SELECT
            m.id AS mesaId, m.nombre AS nombre,
            COALESCE(SUM((i.precio - i.descuento) * i.cantidad), 0) AS total,
            COUNT(i.id) AS items,
            MAX(CASE WHEN i.enviadoCocina = 0 AND i.vaACocina = 1 THEN 1 ELSE 0 END) AS pendiente,
            m.abiertaEn AS abiertaEn
        FROM mesas m LEFT JOIN items_mesa i ON i.mesaId = m.id
        GROUP BY m.id ORDER BY m.orden, m.nombre
        """,
    )
    /**
     * The LEFT JOIN keeps tables without lines, whose total and items come out as 0. pendiente is
     * 1 if any line goes to the kitchen and has not been sent yet. Example: lines (100 - 10) × 2
     * and 50 × 1 give a total of 230.
     */
    fun resumenes(): Flow<List<ResumenMesa>>

    /**
     * Every listed line gets the same ahora timestamp.
     */
    @Query("UPDATE items_mesa SET enviadoCocina = 1, enviadoEn = :ahora WHERE id IN (:ids)")
    suspend fun marcarEnviados(ids: List<Long>, ahora: Long = System.currentTimeMillis())

    @Query(
        "UPDATE items_mesa SET vaACocina = :sale WHERE enviadoCocina = 0 " +
            "AND productoId IN (SELECT id FROM productos WHERE categoriaId = :categoriaId)",
    )
    /**
     * Only unsent lines whose product is in the category change. Lines with a null productoId
     * never match the IN.
     */
    suspend fun comandaDeCategoria(categoriaId: Long, sale: Boolean)

    /** Mesas con líneas cargadas y el total de cada una. */
    @Query(
        """
        SELECT m.nombre AS nombre,
            COALESCE(SUM((i.precio - i.descuento) * i.cantidad), 0) AS total
        FROM mesas m JOIN items_mesa i ON i.mesaId = m.id
        GROUP BY m.id
        ORDER BY m.orden, m.nombre
        """,
    )
    /**
     * The inner join drops tables with no lines, unlike resumenes.
     */
    suspend fun pendientes(): List<Pendiente>

    /**
     * If several tables share the name, LIMIT 1 returns just one of them.
     */
    @Query("SELECT * FROM mesas WHERE nombre = :nombre LIMIT 1")
    suspend fun porNombre(nombre: String): Mesa?

    /** Traslada las líneas de una mesa a otra. */
    @Query("UPDATE items_mesa SET mesaId = :destino WHERE mesaId = :origen")
    suspend fun moverItems(origen: Long, destino: Long)
}
