/*
 * Reads and writes the `bitacora` log table through Room. insertar writes one Movimiento inside a
 * transaction on a coroutine, while entre returns a Flow that reruns its time-range query each
 * time `bitacora` is invalidated. Both methods use the one database handle from the constructor.
 * The insertion adapter maps Movimiento fields to statement parameters by position, and entre maps
 * cursor rows back by column name.
 */
package com.torteza.app.datos;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BitacoraDao_Impl implements BitacoraDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it compiles the statement from
  // createQuery and fills it through bind.
  private final EntityInsertionAdapter<Movimiento> __insertionAdapterOfMovimiento;

  public BitacoraDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovimiento = new EntityInsertionAdapter<Movimiento>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new AUTOINCREMENT id; any
        // nonzero id is inserted as given and replaces the row that has it.
        return "INSERT OR REPLACE INTO `bitacora` (`id`,`fecha`,`usuario`,`cuenta`,`accion`,`producto`,`detalle`,`cantidad`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      // Parameter positions must follow the column list in createQuery, or values land in the
      // wrong columns. The three nullable fields get bindNull because bindString does not accept
      // null.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Movimiento entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getFecha());
        statement.bindString(3, entity.getUsuario());
        statement.bindString(4, entity.getCuenta());
        statement.bindString(5, entity.getAccion());
        if (entity.getProducto() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getProducto());
        }
        if (entity.getDetalle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDetalle());
        }
        if (entity.getCantidad() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getCantidad());
        }
      }
    };
  }

  @Override
  public Object insertar(final Movimiento m, final Continuation<? super Unit> $completion) {
    // The true flag makes Room run the Callable as a transactional call, and the caller's
    // coroutine suspends until call returns or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfMovimiento.insert(m);
          // If insert throws, this line is skipped, and endTransaction in the finally block rolls
          // the row back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Movimiento>> entre(final long desde, final long hasta) {
    // The range is half-open, so a row whose fecha equals hasta is left out. Adjacent ranges such
    // as [0,100) and [100,200) never both list a row at 100. Rows come newest first, with id
    // breaking ties between equal fecha values.
    final String _sql = "SELECT * FROM bitacora WHERE fecha >= ? AND fecha < ? ORDER BY fecha DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, desde);
    _argIndex = 2;
    _statement.bindLong(_argIndex, hasta);
    // Naming bitacora makes the Flow emit a fresh list each time that table changes, for example
    // after insertar.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"bitacora"}, new Callable<List<Movimiento>>() {
      @Override
      @NonNull
      public List<Movimiento> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name, so the mapping does not depend on the column order of
          // SELECT *; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfUsuario = CursorUtil.getColumnIndexOrThrow(_cursor, "usuario");
          final int _cursorIndexOfCuenta = CursorUtil.getColumnIndexOrThrow(_cursor, "cuenta");
          final int _cursorIndexOfAccion = CursorUtil.getColumnIndexOrThrow(_cursor, "accion");
          final int _cursorIndexOfProducto = CursorUtil.getColumnIndexOrThrow(_cursor, "producto");
          final int _cursorIndexOfDetalle = CursorUtil.getColumnIndexOrThrow(_cursor, "detalle");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          // Sized to the row count; an empty range yields an empty list, not null.
          final List<Movimiento> _result = new ArrayList<Movimiento>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Movimiento _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpFecha;
            _tmpFecha = _cursor.getLong(_cursorIndexOfFecha);
            final String _tmpUsuario;
            _tmpUsuario = _cursor.getString(_cursorIndexOfUsuario);
            final String _tmpCuenta;
            _tmpCuenta = _cursor.getString(_cursorIndexOfCuenta);
            final String _tmpAccion;
            _tmpAccion = _cursor.getString(_cursorIndexOfAccion);
            final String _tmpProducto;
            if (_cursor.isNull(_cursorIndexOfProducto)) {
              _tmpProducto = null;
            } else {
              _tmpProducto = _cursor.getString(_cursorIndexOfProducto);
            }
            final String _tmpDetalle;
            if (_cursor.isNull(_cursorIndexOfDetalle)) {
              _tmpDetalle = null;
            } else {
              _tmpDetalle = _cursor.getString(_cursorIndexOfDetalle);
            }
            final Integer _tmpCantidad;
            // cantidad is nullable, so NULL is kept as null rather than read as a number.
            if (_cursor.isNull(_cursorIndexOfCantidad)) {
              _tmpCantidad = null;
            } else {
              _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            }
            _item = new Movimiento(_tmpId,_tmpFecha,_tmpUsuario,_tmpCuenta,_tmpAccion,_tmpProducto,_tmpDetalle,_tmpCantidad);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is kept for every rerun of the query and is released only when this
        // Callable is finalized.
        _statement.release();
      }
    });
  }

  // The list is empty because every column maps directly to a long, Integer or String without a
  // type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
