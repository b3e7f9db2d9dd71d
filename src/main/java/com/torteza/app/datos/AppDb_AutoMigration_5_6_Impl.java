package com.torteza.app.datos;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migración automática 5→6: crea la tabla nueva `bitacora` con su índice por fecha;
 * no toca tablas existentes.
 */
final class AppDb_AutoMigration_5_6_Impl extends Migration {
    public AppDb_AutoMigration_5_6_Impl() {
        super(5, 6);
    }

    @Override
    public void migrate(@androidx.annotation.NonNull final SupportSQLiteDatabase db) {
        // Only producto, detalle and cantidad accept NULL; the DAO binds NULL for those when the
        // entity field is null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bitacora` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fecha` INTEGER NOT NULL, `usuario` TEXT NOT NULL, `cuenta` TEXT NOT NULL, `accion` TEXT NOT NULL, `producto` TEXT, `detalle` TEXT, `cantidad` INTEGER)");
        // Queries filter and sort by fecha, which this index serves.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_bitacora_fecha` ON `bitacora` (`fecha`)");
    }
}
