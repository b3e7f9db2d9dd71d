package com.torteza.app.datos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface FacturaDao {
    // Siguiente número correlativo. COALESCE arranca la secuencia en 1 cuando aún
    // no hay facturas.
    @Query("SELECT COALESCE(MAX(numero), 0) + 1 FROM facturas")
    suspend fun ultimoNumero(): Long

    /**
     * The returned value is the new row id, which is the facturaId that detail lines must carry.
     */
    @Insert
    suspend fun insertar(factura: Factura): Long

    @Insert
    suspend fun insertarDetalle(detalles: List<DetalleFactura>)

    @Query("SELECT * FROM facturas WHERE id = :id")
    suspend fun factura(id: Long): Factura?

    @Query("SELECT * FROM facturas WHERE id = :id")
    fun facturaFlow(id: Long): Flow<Factura?>

    /**
     * The row is matched by id, so the instance must come from a prior read or insert.
     */
    @Update
    suspend fun actualizar(factura: Factura)

    // Todas las facturas en un rango de fecha (millis, incluye anuladas), más recientes primero.
    @Query("SELECT * FROM facturas WHERE fecha BETWEEN :desde AND :hasta ORDER BY fecha DESC")
    fun facturasEntre(desde: Long, hasta: Long): Flow<List<Factura>>

    /**
     * Ordering by id returns the lines in the order they were inserted.
     */
    @Query("SELECT * FROM detalle_factura WHERE facturaId = :facturaId ORDER BY id")
    suspend fun detalle(facturaId: Long): List<DetalleFactura>

    // Resumen de vendidos del período: unidades sumadas por producto−variante−precio,
    // ordenado de más a menos. Excluye facturas anuladas.
    @Query(
        "SELECT d.nombre, d.variante, d.precio, SUM(d.cantidad) AS cantidad " +
            "FROM detalle_factura d INNER JOIN facturas f ON f.id = d.facturaId " +
            "WHERE f.fecha BETWEEN :desde AND :hasta AND f.anulada = 0 " +
            "GROUP BY d.nombre, d.variante, d.precio ORDER BY cantidad DESC, d.nombre, d.variante"
    )
    /**
     * Price is part of the grouping key. The same product sold at two prices appears as two rows.
     */
    suspend fun vendidos(desde: Long, hasta: Long): List<Vendido>

    // Ventas agrupadas por la categoría y subcategoría actuales del producto.
    // Excluye facturas anuladas.
    @Query(
        "SELECT p.categoriaId, p.subcategoriaId, d.nombre, d.variante, d.precio, SUM(d.cantidad) AS cantidad " +
            "FROM detalle_factura d INNER JOIN facturas f ON f.id = d.facturaId " +
            "INNER JOIN productos p ON p.id = d.productoId " +
            "WHERE f.fecha BETWEEN :desde AND :hasta AND f.anulada = 0 " +
            "GROUP BY p.categoriaId, p.subcategoriaId, d.nombre, d.variante, d.precio " +
            "ORDER BY p.categoriaId, p.subcategoriaId, cantidad DESC"
    )
    /**
     * INNER JOIN productos drops lines whose productoId is null or has no matching product. These
     * totals can therefore be lower than vendidos for the same range. Category and subcategory are
     * the product's current ones, not the ones it had at the time of sale.
     */
    suspend fun vendidosPorCategoria(desde: Long, hasta: Long): List<VendidoCategoria>
}
