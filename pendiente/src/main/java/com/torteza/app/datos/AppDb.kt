package com.torteza.app.datos

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        Categoria::class, Producto::class, Variante::class,
        Mesa::class,
        CuentaPendiente::class, ItemCuenta::class, ApartadoFantasma::class,
        Factura::class, Movimiento::class,
        Securizado::class, Sesion::class,
    ],
    version = 2,
)
abstract class AppDb : RoomDatabase() {
    abstract fun catalogo(): CatalogoDao
    abstract fun mesas(): MesaDao
    abstract fun cuentas(): CuentaDao
    abstract fun facturas(): FacturaDao
    abstract fun bitacora(): BitacoraDao
    abstract fun espejo(): EspejoDao
    abstract fun usuarios(): UsuarioDao

    companion object {
        /**
         * File name on disk; changing it opens a new, empty database.
         */
        const val ARCHIVO = "torteza.db"

        @Volatile private var instancia: AppDb? = null

        /**
         * Double-checked locking: the volatile read avoids the lock once built, and the second
         * check inside stops two threads building two instances.
         */
        fun get(ctx: Context): AppDb = instancia ?: synchronized(this) {
            // The application context is used so the singleton does not hold on to an activity.
            instancia ?: Room.databaseBuilder(ctx.applicationContext, AppDb::class.java, ARCHIVO)
                // Una base en la versión 1 se recrea en vez de migrarse.
                .fallbackToDestructiveMigrationFrom(1)
                .build().also { instancia = it }
        }

        /** Cierra la base abierta, si la hay, y suelta la instancia. */
        fun cerrar() = synchronized(this) { instancia?.close(); instancia = null }
    }
}
