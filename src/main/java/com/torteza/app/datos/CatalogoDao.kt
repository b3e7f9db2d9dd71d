/*
 * Reads and writes categories, products and variants. The list queries return Flows that Room
 * re-emits on table changes, while guardarProducto runs its save, delete and insert calls in one
 * transaction.
 */
package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogoDao {
    @Query("SELECT * FROM categorias ORDER BY nombre") fun categorias(): Flow<List<Categoria>>
    @Query("SELECT * FROM productos ORDER BY nombre") fun productos(): Flow<List<Producto>>
    @Query("SELECT * FROM variantes") fun variantes(): Flow<List<Variante>>
    @Query("SELECT * FROM variantes WHERE productoId = :productoId ORDER BY nombre")
    suspend fun variantesDe(productoId: Long): List<Variante>
    @Query("SELECT * FROM productos WHERE id = :id") suspend fun producto(id: Long): Producto?
    @Query("SELECT * FROM categorias WHERE id = :id") suspend fun categoria(id: Long): Categoria?

    // Inserta o actualiza el producto y reemplaza sus variantes en una sola
    // transacción. Devuelve el id del producto.
    @Transaction
    suspend fun guardarProducto(p: Producto, variantes: List<Variante>): Long {
        // An id of 0 marks a new product, so insertar supplies the generated id; otherwise the row
        // is updated and keeps p.id.
        val id = if (p.id != 0L) { actualizar(p); p.id } else insertar(p)
        // Deleting first makes the given list the product's complete set of variants.
        borrarVariantes(id)
        // Ids reset to 0 get new generated ids, and every variant points at the saved product,
        // e.g. id 12.
        insertarVariantes(variantes.map { it.copy(id = 0, productoId = id) })
        return id
    }

    @Insert suspend fun insertar(c: Categoria): Long
    @Update suspend fun actualizar(c: Categoria)
    @Insert suspend fun insertar(p: Producto): Long
    @Update suspend fun actualizar(p: Producto)
    @Insert suspend fun insertarVariantes(v: List<Variante>)
    @Query("DELETE FROM variantes WHERE productoId = :productoId")
    suspend fun borrarVariantes(productoId: Long)
}
