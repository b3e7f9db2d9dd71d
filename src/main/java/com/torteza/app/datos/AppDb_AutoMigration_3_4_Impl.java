package com.torteza.app.datos;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migración automática 3→4: añade la columna pedido INTEGER NOT NULL DEFAULT 0 a `mesas`.
 */
final class AppDb_AutoMigration_3_4_Impl extends Migration {
    public AppDb_AutoMigration_3_4_Impl() {
        super(3, 4);
    }

    @Override
    public void migrate(@androidx.annotation.NonNull final SupportSQLiteDatabase db) {
        // Every existing table row gets pedido = 0, since SQLite needs a default to add a NOT NULL
        // column.
        db.execSQL("ALTER TABLE `mesas` ADD COLUMN `pedido` INTEGER NOT NULL DEFAULT 0");
    }
}
