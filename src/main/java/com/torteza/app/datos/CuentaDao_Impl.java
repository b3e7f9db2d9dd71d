package com.torteza.app.datos;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class CuentaDao_Impl implements CuentaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CuentaPendiente> __insertionAdapterOfCuentaPendiente;

  private final EntityInsertionAdapter<ItemCuenta> __insertionAdapterOfItemCuenta;

  private final SharedSQLiteStatement __preparedStmtOfRenombrar;

  private final SharedSQLiteStatement __preparedStmtOfMoverCuentas;

  private final SharedSQLiteStatement __preparedStmtOfBorrarItems;

  private final SharedSQLiteStatement __preparedStmtOfBorrarCuenta;

  private final SharedSQLiteStatement __preparedStmtOfBorrarCuentasDeMesa;

  private final SharedSQLiteStatement __preparedStmtOfBorrarItemsDeMesa;

  public CuentaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCuentaPendiente = new EntityInsertionAdapter<CuentaPendiente>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `cuentas_pendientes` (`id`,`mesaId`,`nombre`,`creada`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CuentaPendiente entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMesaId());
        if (entity.getNombre() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNombre());
        }
        statement.bindLong(4, entity.getCreada());
      }
    };
    this.__insertionAdapterOfItemCuenta = new EntityInsertionAdapter<ItemCuenta>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `items_cuenta` (`cuentaId`,`itemId`,`cantidad`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemCuenta entity) {
        statement.bindLong(1, entity.getCuentaId());
        statement.bindLong(2, entity.getItemId());
        statement.bindLong(3, entity.getCantidad());
      }
    };
    this.__preparedStmtOfRenombrar = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE cuentas_pendientes SET nombre = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMoverCuentas = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE cuentas_pendientes SET mesaId = ? WHERE mesaId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM items_cuenta WHERE cuentaId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarCuenta = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cuentas_pendientes WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarCuentasDeMesa = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cuentas_pendientes WHERE mesaId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfBorrarItemsDeMesa = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM items_cuenta WHERE cuentaId IN (SELECT id FROM cuentas_pendientes WHERE mesaId = ?)";
        return _query;
      }
    };
  }

  @Override
  public Object insertar(final CuentaPendiente c, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfCuentaPendiente.insertAndReturnId(c);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertarItems(final List<ItemCuenta> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfItemCuenta.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object renombrar(final long id, final String nombre,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRenombrar.acquire();
        int _argIndex = 1;
        if (nombre == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, nombre);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRenombrar.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object moverCuentas(final long origen, final long destino,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMoverCuentas.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, destino);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, origen);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMoverCuentas.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarItems(final long cuentaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarItems.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cuentaId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarItems.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarCuenta(final long cuentaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarCuenta.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cuentaId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarCuenta.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarCuentasDeMesa(final long mesaId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarCuentasDeMesa.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mesaId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarCuentasDeMesa.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarItemsDeMesa(final long mesaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarItemsDeMesa.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, mesaId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfBorrarItemsDeMesa.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<CuentaPendiente>> cuentas(final long mesaId) {
    final String _sql = "SELECT * FROM cuentas_pendientes WHERE mesaId = ? ORDER BY creada";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"cuentas_pendientes"}, new Callable<List<CuentaPendiente>>() {
      @Override
      @NonNull
      public List<CuentaPendiente> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMesaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mesaId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfCreada = CursorUtil.getColumnIndexOrThrow(_cursor, "creada");
          final List<CuentaPendiente> _result = new ArrayList<CuentaPendiente>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CuentaPendiente _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final long _tmpCreada;
            _tmpCreada = _cursor.getLong(_cursorIndexOfCreada);
            _item = new CuentaPendiente(_tmpId,_tmpMesaId,_tmpNombre,_tmpCreada);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<ItemCuenta>> apartados(final long mesaId) {
    final String _sql = "SELECT * FROM items_cuenta WHERE cuentaId IN (SELECT id FROM cuentas_pendientes WHERE mesaId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"items_cuenta",
        "cuentas_pendientes"}, new Callable<List<ItemCuenta>>() {
      @Override
      @NonNull
      public List<ItemCuenta> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCuentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "cuentaId");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          final List<ItemCuenta> _result = new ArrayList<ItemCuenta>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemCuenta _item;
            final long _tmpCuentaId;
            _tmpCuentaId = _cursor.getLong(_cursorIndexOfCuentaId);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            _item = new ItemCuenta(_tmpCuentaId,_tmpItemId,_tmpCantidad);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object cuentasAhora(final long mesaId,
      final Continuation<? super List<CuentaPendiente>> $completion) {
    final String _sql = "SELECT * FROM cuentas_pendientes WHERE mesaId = ? ORDER BY creada";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CuentaPendiente>>() {
      @Override
      @NonNull
      public List<CuentaPendiente> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMesaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mesaId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfCreada = CursorUtil.getColumnIndexOrThrow(_cursor, "creada");
          final List<CuentaPendiente> _result = new ArrayList<CuentaPendiente>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CuentaPendiente _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final long _tmpCreada;
            _tmpCreada = _cursor.getLong(_cursorIndexOfCreada);
            _item = new CuentaPendiente(_tmpId,_tmpMesaId,_tmpNombre,_tmpCreada);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object apartadosAhora(final long mesaId,
      final Continuation<? super List<ItemCuenta>> $completion) {
    final String _sql = "SELECT * FROM items_cuenta WHERE cuentaId IN (SELECT id FROM cuentas_pendientes WHERE mesaId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemCuenta>>() {
      @Override
      @NonNull
      public List<ItemCuenta> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCuentaId = CursorUtil.getColumnIndexOrThrow(_cursor, "cuentaId");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          final List<ItemCuenta> _result = new ArrayList<ItemCuenta>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemCuenta _item;
            final long _tmpCuentaId;
            _tmpCuentaId = _cursor.getLong(_cursorIndexOfCuentaId);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            _item = new ItemCuenta(_tmpCuentaId,_tmpItemId,_tmpCantidad);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
