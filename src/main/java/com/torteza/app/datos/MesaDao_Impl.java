package com.torteza.app.datos;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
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
public final class MesaDao_Impl implements MesaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Mesa> __insertionAdapterOfMesa;

  private final EntityInsertionAdapter<ItemMesa> __insertionAdapterOfItemMesa;

  private final EntityDeletionOrUpdateAdapter<Mesa> __deletionAdapterOfMesa;

  private final EntityDeletionOrUpdateAdapter<ItemMesa> __deletionAdapterOfItemMesa;

  private final EntityDeletionOrUpdateAdapter<Mesa> __updateAdapterOfMesa;

  private final EntityDeletionOrUpdateAdapter<ItemMesa> __updateAdapterOfItemMesa;

  private final SharedSQLiteStatement __preparedStmtOfBorrarPorId;

  private final SharedSQLiteStatement __preparedStmtOfVaciar;

  private final SharedSQLiteStatement __preparedStmtOfComandaDeCategoria;

  private final SharedSQLiteStatement __preparedStmtOfMoverItems;

  public MesaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMesa = new EntityInsertionAdapter<Mesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `mesas` (`id`,`nombre`,`orden`,`temporal`,`abiertaEn`,`pedido`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Mesa entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getNombre() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNombre());
        }
        statement.bindLong(3, entity.getOrden());
        final int _tmp = entity.getTemporal() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getAbiertaEn() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getAbiertaEn());
        }
        final int _tmp_1 = entity.getPedido() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
      }
    };
    this.__insertionAdapterOfItemMesa = new EntityInsertionAdapter<ItemMesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `items_mesa` (`id`,`mesaId`,`productoId`,`nombre`,`variante`,`precio`,`descuento`,`cantidad`,`nota`,`vaACocina`,`enviadoCocina`,`enviadoEn`,`creado`,`usuarioId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemMesa entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMesaId());
        if (entity.getProductoId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getProductoId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNombre());
        }
        if (entity.getVariante() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVariante());
        }
        statement.bindLong(6, entity.getPrecio());
        statement.bindLong(7, entity.getDescuento());
        statement.bindLong(8, entity.getCantidad());
        if (entity.getNota() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getNota());
        }
        final int _tmp = entity.getVaACocina() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.getEnviadoCocina() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getEnviadoEn() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getEnviadoEn());
        }
        statement.bindLong(13, entity.getCreado());
        if (entity.getUsuarioId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getUsuarioId());
        }
      }
    };
    this.__deletionAdapterOfMesa = new EntityDeletionOrUpdateAdapter<Mesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `mesas` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Mesa entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__deletionAdapterOfItemMesa = new EntityDeletionOrUpdateAdapter<ItemMesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `items_mesa` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemMesa entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfMesa = new EntityDeletionOrUpdateAdapter<Mesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `mesas` SET `id` = ?,`nombre` = ?,`orden` = ?,`temporal` = ?,`abiertaEn` = ?,`pedido` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Mesa entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getNombre() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNombre());
        }
        statement.bindLong(3, entity.getOrden());
        final int _tmp = entity.getTemporal() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (entity.getAbiertaEn() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getAbiertaEn());
        }
        final int _tmp_1 = entity.getPedido() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        statement.bindLong(7, entity.getId());
      }
    };
    this.__updateAdapterOfItemMesa = new EntityDeletionOrUpdateAdapter<ItemMesa>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `items_mesa` SET `id` = ?,`mesaId` = ?,`productoId` = ?,`nombre` = ?,`variante` = ?,`precio` = ?,`descuento` = ?,`cantidad` = ?,`nota` = ?,`vaACocina` = ?,`enviadoCocina` = ?,`enviadoEn` = ?,`creado` = ?,`usuarioId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ItemMesa entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getMesaId());
        if (entity.getProductoId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getProductoId());
        }
        if (entity.getNombre() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNombre());
        }
        if (entity.getVariante() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVariante());
        }
        statement.bindLong(6, entity.getPrecio());
        statement.bindLong(7, entity.getDescuento());
        statement.bindLong(8, entity.getCantidad());
        if (entity.getNota() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getNota());
        }
        final int _tmp = entity.getVaACocina() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.getEnviadoCocina() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        if (entity.getEnviadoEn() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getEnviadoEn());
        }
        statement.bindLong(13, entity.getCreado());
        if (entity.getUsuarioId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getUsuarioId());
        }
        statement.bindLong(15, entity.getId());
      }
    };
    this.__preparedStmtOfBorrarPorId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM mesas WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfVaciar = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM items_mesa WHERE mesaId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfComandaDeCategoria = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE items_mesa SET vaACocina = ? WHERE enviadoCocina = 0 AND productoId IN (SELECT id FROM productos WHERE categoriaId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfMoverItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE items_mesa SET mesaId = ? WHERE mesaId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertar(final Mesa mesa, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfMesa.insertAndReturnId(mesa);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertar(final ItemMesa item, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfItemMesa.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object borrar(final Mesa mesa, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfMesa.handle(mesa);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object borrar(final ItemMesa item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfItemMesa.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object actualizar(final Mesa mesa, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfMesa.handle(mesa);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object actualizar(final ItemMesa item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfItemMesa.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object borrarPorId(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfBorrarPorId.acquire();
        int _argIndex = 1;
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
          __preparedStmtOfBorrarPorId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object vaciar(final long mesaId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfVaciar.acquire();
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
          __preparedStmtOfVaciar.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object comandaDeCategoria(final long categoriaId, final boolean sale,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfComandaDeCategoria.acquire();
        int _argIndex = 1;
        final int _tmp = sale ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, categoriaId);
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
          __preparedStmtOfComandaDeCategoria.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object moverItems(final long origen, final long destino,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMoverItems.acquire();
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
          __preparedStmtOfMoverItems.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Mesa>> mesas() {
    final String _sql = "SELECT * FROM mesas ORDER BY orden, nombre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mesas"}, new Callable<List<Mesa>>() {
      @Override
      @NonNull
      public List<Mesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final List<Mesa> _result = new ArrayList<Mesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Mesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _item = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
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
  public Flow<List<Mesa>> pedidos() {
    final String _sql = "SELECT * FROM mesas WHERE pedido = 1 ORDER BY nombre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mesas"}, new Callable<List<Mesa>>() {
      @Override
      @NonNull
      public List<Mesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final List<Mesa> _result = new ArrayList<Mesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Mesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _item = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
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
  public Object pedidosAhora(final Continuation<? super List<Mesa>> $completion) {
    final String _sql = "SELECT * FROM mesas WHERE pedido = 1 ORDER BY nombre";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Mesa>>() {
      @Override
      @NonNull
      public List<Mesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final List<Mesa> _result = new ArrayList<Mesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Mesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _item = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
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
  public Flow<Mesa> mesa(final long id) {
    final String _sql = "SELECT * FROM mesas WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mesas"}, new Callable<Mesa>() {
      @Override
      @Nullable
      public Mesa call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final Mesa _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _result = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
          } else {
            _result = null;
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
  public Object mesaAhora(final long id, final Continuation<? super Mesa> $completion) {
    final String _sql = "SELECT * FROM mesas WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Mesa>() {
      @Override
      @Nullable
      public Mesa call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final Mesa _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _result = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
          } else {
            _result = null;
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
  public Object ultimoOrden(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COALESCE(MAX(orden), 0) FROM mesas";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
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
  public Flow<List<ItemMesa>> items(final long mesaId) {
    final String _sql = "SELECT * FROM items_mesa WHERE mesaId = ? ORDER BY creado";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"items_mesa"}, new Callable<List<ItemMesa>>() {
      @Override
      @NonNull
      public List<ItemMesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMesaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mesaId");
          final int _cursorIndexOfProductoId = CursorUtil.getColumnIndexOrThrow(_cursor, "productoId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfVariante = CursorUtil.getColumnIndexOrThrow(_cursor, "variante");
          final int _cursorIndexOfPrecio = CursorUtil.getColumnIndexOrThrow(_cursor, "precio");
          final int _cursorIndexOfDescuento = CursorUtil.getColumnIndexOrThrow(_cursor, "descuento");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
          final int _cursorIndexOfVaACocina = CursorUtil.getColumnIndexOrThrow(_cursor, "vaACocina");
          final int _cursorIndexOfEnviadoCocina = CursorUtil.getColumnIndexOrThrow(_cursor, "enviadoCocina");
          final int _cursorIndexOfEnviadoEn = CursorUtil.getColumnIndexOrThrow(_cursor, "enviadoEn");
          final int _cursorIndexOfCreado = CursorUtil.getColumnIndexOrThrow(_cursor, "creado");
          final int _cursorIndexOfUsuarioId = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<ItemMesa> _result = new ArrayList<ItemMesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemMesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final Long _tmpProductoId;
            if (_cursor.isNull(_cursorIndexOfProductoId)) {
              _tmpProductoId = null;
            } else {
              _tmpProductoId = _cursor.getLong(_cursorIndexOfProductoId);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpVariante;
            if (_cursor.isNull(_cursorIndexOfVariante)) {
              _tmpVariante = null;
            } else {
              _tmpVariante = _cursor.getString(_cursorIndexOfVariante);
            }
            final long _tmpPrecio;
            _tmpPrecio = _cursor.getLong(_cursorIndexOfPrecio);
            final long _tmpDescuento;
            _tmpDescuento = _cursor.getLong(_cursorIndexOfDescuento);
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            final String _tmpNota;
            if (_cursor.isNull(_cursorIndexOfNota)) {
              _tmpNota = null;
            } else {
              _tmpNota = _cursor.getString(_cursorIndexOfNota);
            }
            final boolean _tmpVaACocina;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVaACocina);
            _tmpVaACocina = _tmp != 0;
            final boolean _tmpEnviadoCocina;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnviadoCocina);
            _tmpEnviadoCocina = _tmp_1 != 0;
            final Long _tmpEnviadoEn;
            if (_cursor.isNull(_cursorIndexOfEnviadoEn)) {
              _tmpEnviadoEn = null;
            } else {
              _tmpEnviadoEn = _cursor.getLong(_cursorIndexOfEnviadoEn);
            }
            final long _tmpCreado;
            _tmpCreado = _cursor.getLong(_cursorIndexOfCreado);
            final Long _tmpUsuarioId;
            if (_cursor.isNull(_cursorIndexOfUsuarioId)) {
              _tmpUsuarioId = null;
            } else {
              _tmpUsuarioId = _cursor.getLong(_cursorIndexOfUsuarioId);
            }
            _item = new ItemMesa(_tmpId,_tmpMesaId,_tmpProductoId,_tmpNombre,_tmpVariante,_tmpPrecio,_tmpDescuento,_tmpCantidad,_tmpNota,_tmpVaACocina,_tmpEnviadoCocina,_tmpEnviadoEn,_tmpCreado,_tmpUsuarioId);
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
  public Object itemsAhora(final long mesaId,
      final Continuation<? super List<ItemMesa>> $completion) {
    final String _sql = "SELECT * FROM items_mesa WHERE mesaId = ? ORDER BY creado";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ItemMesa>>() {
      @Override
      @NonNull
      public List<ItemMesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMesaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mesaId");
          final int _cursorIndexOfProductoId = CursorUtil.getColumnIndexOrThrow(_cursor, "productoId");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfVariante = CursorUtil.getColumnIndexOrThrow(_cursor, "variante");
          final int _cursorIndexOfPrecio = CursorUtil.getColumnIndexOrThrow(_cursor, "precio");
          final int _cursorIndexOfDescuento = CursorUtil.getColumnIndexOrThrow(_cursor, "descuento");
          final int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
          final int _cursorIndexOfNota = CursorUtil.getColumnIndexOrThrow(_cursor, "nota");
          final int _cursorIndexOfVaACocina = CursorUtil.getColumnIndexOrThrow(_cursor, "vaACocina");
          final int _cursorIndexOfEnviadoCocina = CursorUtil.getColumnIndexOrThrow(_cursor, "enviadoCocina");
          final int _cursorIndexOfEnviadoEn = CursorUtil.getColumnIndexOrThrow(_cursor, "enviadoEn");
          final int _cursorIndexOfCreado = CursorUtil.getColumnIndexOrThrow(_cursor, "creado");
          final int _cursorIndexOfUsuarioId = CursorUtil.getColumnIndexOrThrow(_cursor, "usuarioId");
          final List<ItemMesa> _result = new ArrayList<ItemMesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ItemMesa _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final Long _tmpProductoId;
            if (_cursor.isNull(_cursorIndexOfProductoId)) {
              _tmpProductoId = null;
            } else {
              _tmpProductoId = _cursor.getLong(_cursorIndexOfProductoId);
            }
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final String _tmpVariante;
            if (_cursor.isNull(_cursorIndexOfVariante)) {
              _tmpVariante = null;
            } else {
              _tmpVariante = _cursor.getString(_cursorIndexOfVariante);
            }
            final long _tmpPrecio;
            _tmpPrecio = _cursor.getLong(_cursorIndexOfPrecio);
            final long _tmpDescuento;
            _tmpDescuento = _cursor.getLong(_cursorIndexOfDescuento);
            final int _tmpCantidad;
            _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
            final String _tmpNota;
            if (_cursor.isNull(_cursorIndexOfNota)) {
              _tmpNota = null;
            } else {
              _tmpNota = _cursor.getString(_cursorIndexOfNota);
            }
            final boolean _tmpVaACocina;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVaACocina);
            _tmpVaACocina = _tmp != 0;
            final boolean _tmpEnviadoCocina;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfEnviadoCocina);
            _tmpEnviadoCocina = _tmp_1 != 0;
            final Long _tmpEnviadoEn;
            if (_cursor.isNull(_cursorIndexOfEnviadoEn)) {
              _tmpEnviadoEn = null;
            } else {
              _tmpEnviadoEn = _cursor.getLong(_cursorIndexOfEnviadoEn);
            }
            final long _tmpCreado;
            _tmpCreado = _cursor.getLong(_cursorIndexOfCreado);
            final Long _tmpUsuarioId;
            if (_cursor.isNull(_cursorIndexOfUsuarioId)) {
              _tmpUsuarioId = null;
            } else {
              _tmpUsuarioId = _cursor.getLong(_cursorIndexOfUsuarioId);
            }
            _item = new ItemMesa(_tmpId,_tmpMesaId,_tmpProductoId,_tmpNombre,_tmpVariante,_tmpPrecio,_tmpDescuento,_tmpCantidad,_tmpNota,_tmpVaACocina,_tmpEnviadoCocina,_tmpEnviadoEn,_tmpCreado,_tmpUsuarioId);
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
  public Object cantidadItems(final long mesaId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM items_mesa WHERE mesaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mesaId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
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
  public Flow<List<ResumenMesa>> resumenes() {
    final String _sql = "\n"
            + "        SELECT\n"
            + "            m.id AS mesaId, m.nombre AS nombre,\n"
            + "            COALESCE(SUM((i.precio - i.descuento) * i.cantidad), 0) AS total,\n"
            + "            COUNT(i.id) AS items,\n"
            + "            MAX(CASE WHEN i.enviadoCocina = 0 AND i.vaACocina = 1 THEN 1 ELSE 0 END) AS pendiente,\n"
            + "            m.abiertaEn AS abiertaEn\n"
            + "        FROM mesas m LEFT JOIN items_mesa i ON i.mesaId = m.id\n"
            + "        GROUP BY m.id ORDER BY m.orden, m.nombre\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"mesas",
        "items_mesa"}, new Callable<List<ResumenMesa>>() {
      @Override
      @NonNull
      public List<ResumenMesa> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfMesaId = 0;
          final int _cursorIndexOfTotal = 2;
          final int _cursorIndexOfProductos = 3;
          final int _cursorIndexOfSinEnviar = 4;
          final List<ResumenMesa> _result = new ArrayList<ResumenMesa>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ResumenMesa _item;
            final long _tmpMesaId;
            _tmpMesaId = _cursor.getLong(_cursorIndexOfMesaId);
            final long _tmpTotal;
            _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
            final int _tmpProductos;
            _tmpProductos = _cursor.getInt(_cursorIndexOfProductos);
            final int _tmpSinEnviar;
            _tmpSinEnviar = _cursor.getInt(_cursorIndexOfSinEnviar);
            _item = new ResumenMesa(_tmpMesaId,_tmpTotal,_tmpProductos,_tmpSinEnviar);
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
  public Object pendientes(final Continuation<? super List<Pendiente>> $completion) {
    final String _sql = "\n"
            + "        SELECT m.nombre AS nombre,\n"
            + "            COALESCE(SUM((i.precio - i.descuento) * i.cantidad), 0) AS total\n"
            + "        FROM mesas m JOIN items_mesa i ON i.mesaId = m.id\n"
            + "        GROUP BY m.id\n"
            + "        ORDER BY m.orden, m.nombre\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Pendiente>>() {
      @Override
      @NonNull
      public List<Pendiente> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfNombre = 0;
          final int _cursorIndexOfTotal = 1;
          final List<Pendiente> _result = new ArrayList<Pendiente>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Pendiente _item;
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final long _tmpTotal;
            _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
            _item = new Pendiente(_tmpNombre,_tmpTotal);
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
  public Object porNombre(final String nombre, final Continuation<? super Mesa> $completion) {
    final String _sql = "SELECT * FROM mesas WHERE nombre = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (nombre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, nombre);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Mesa>() {
      @Override
      @Nullable
      public Mesa call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
          final int _cursorIndexOfOrden = CursorUtil.getColumnIndexOrThrow(_cursor, "orden");
          final int _cursorIndexOfTemporal = CursorUtil.getColumnIndexOrThrow(_cursor, "temporal");
          final int _cursorIndexOfAbiertaEn = CursorUtil.getColumnIndexOrThrow(_cursor, "abiertaEn");
          final int _cursorIndexOfPedido = CursorUtil.getColumnIndexOrThrow(_cursor, "pedido");
          final Mesa _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNombre;
            if (_cursor.isNull(_cursorIndexOfNombre)) {
              _tmpNombre = null;
            } else {
              _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
            }
            final int _tmpOrden;
            _tmpOrden = _cursor.getInt(_cursorIndexOfOrden);
            final boolean _tmpTemporal;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTemporal);
            _tmpTemporal = _tmp != 0;
            final Long _tmpAbiertaEn;
            if (_cursor.isNull(_cursorIndexOfAbiertaEn)) {
              _tmpAbiertaEn = null;
            } else {
              _tmpAbiertaEn = _cursor.getLong(_cursorIndexOfAbiertaEn);
            }
            final boolean _tmpPedido;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPedido);
            _tmpPedido = _tmp_1 != 0;
            _result = new Mesa(_tmpId,_tmpNombre,_tmpOrden,_tmpTemporal,_tmpAbiertaEn,_tmpPedido);
          } else {
            _result = null;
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
  public Object marcarEnviados(final List<Long> ids, final long ahora,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE items_mesa SET enviadoCocina = 1, enviadoEn = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ahora);
        _argIndex = 2;
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
