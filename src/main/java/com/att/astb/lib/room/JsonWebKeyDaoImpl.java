/*
 * Implements the key queries on the jsonwebkeyset table and builds each row as a JsonWebKeySet by
 * hand. Each read acquires a pooled statement and binds any argument. It then runs the statement
 * on the shared database and copies the nine columns into a new JsonWebKeySet, keeping SQL NULL as
 * Java null. Finally it closes the cursor and releases the statement. Each write passes the entity
 * to the insertion or update adapter inside a transaction. The constructor creates the database
 * reference and both adapters once, and every call shares them.
 */
package com.att.astb.lib.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class JsonWebKeyDaoImpl implements JsonWebKeyDao {
  /**
   * Every query and transaction runs on this database, and both adapters are built on the same
   * instance, so their writes join its transactions.
   */
  public final RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE, so inserting an existing kid overwrites that row.
   */
  public final JsonWebKeyInsertionAdapter __insertionAdapterOfJsonWebKeySet;

  public final JsonWebKeyUpdateAdapter __updateAdapterOfJsonWebKeySet;

  // Returns the stored key with the given kid, or null when there is none.
  @Override
  public final JsonWebKeySet findByKid(String kid) {
    // The second argument is the number of bind parameters. The statement comes from a shared pool
    // and must be released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM jsonwebkeyset WHERE kid = ?", 1);
    // In SQL, kid = NULL never compares true, so a null kid returns null without an error.
    if (kid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, kid);
    }
    // Refuses to run this blocking read while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    JsonWebKeySet _result = null;
    // false means the cursor is used as returned, without first being copied into memory. null
    // means there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column's position is looked up by name once, before any row is read. A missing column
      // throws IllegalArgumentException.
      final int _cursorIndexOfKid = CursorUtil.getColumnIndexOrThrow(_cursor, "kid");
      final int _cursorIndexOfKeyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "key_use");
      final int _cursorIndexOfKeyAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "key_algorithm");
      final int _cursorIndexOfFamilyAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "family_algorithm");
      final int _cursorIndexOfModulus = CursorUtil.getColumnIndexOrThrow(_cursor, "modulus");
      final int _cursorIndexOfExponent = CursorUtil.getColumnIndexOrThrow(_cursor, "exponent");
      final int _cursorIndexOfKeyCert = CursorUtil.getColumnIndexOrThrow(_cursor, "key_cert");
      final int _cursorIndexOfCertThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_thumbprint");
      final int _cursorIndexOfCertS256 = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_s256");
      // kid is the primary key, so at most one row can match. With no row, the result keeps its
      // initial null.
      if (_cursor.moveToFirst()) {
        _result = new JsonWebKeySet();
        if (_cursor.isNull(_cursorIndexOfKid)) {
          _result.kid = null;
        } else {
          _result.kid = _cursor.getString(_cursorIndexOfKid);
        }
        if (_cursor.isNull(_cursorIndexOfKeyUse)) {
          _result.keyUse = null;
        } else {
          _result.keyUse = _cursor.getString(_cursorIndexOfKeyUse);
        }
        if (_cursor.isNull(_cursorIndexOfKeyAlgorithm)) {
          _result.keyAlgorithm = null;
        } else {
          _result.keyAlgorithm = _cursor.getString(_cursorIndexOfKeyAlgorithm);
        }
        if (_cursor.isNull(_cursorIndexOfFamilyAlgorithm)) {
          _result.familyAlgorithm = null;
        } else {
          _result.familyAlgorithm = _cursor.getString(_cursorIndexOfFamilyAlgorithm);
        }
        if (_cursor.isNull(_cursorIndexOfModulus)) {
          _result.modulus = null;
        } else {
          _result.modulus = _cursor.getString(_cursorIndexOfModulus);
        }
        if (_cursor.isNull(_cursorIndexOfExponent)) {
          _result.exponent = null;
        } else {
          _result.exponent = _cursor.getString(_cursorIndexOfExponent);
        }
        if (_cursor.isNull(_cursorIndexOfKeyCert)) {
          _result.keyCert = null;
        } else {
          _result.keyCert = _cursor.getString(_cursorIndexOfKeyCert);
        }
        if (_cursor.isNull(_cursorIndexOfCertThumbprint)) {
          _result.certThumbprint = null;
        } else {
          _result.certThumbprint = _cursor.getString(_cursorIndexOfCertThumbprint);
        }
        if (_cursor.isNull(_cursorIndexOfCertS256)) {
          _result.certS256 = null;
        } else {
          _result.certS256 = _cursor.getString(_cursorIndexOfCertS256);
        }
      }
    } finally {
      // Runs on both the normal path and the exception path, so a failed read still closes the
      // cursor and returns the statement to the pool.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  // Returns every stored key.
  @Override
  public final List<JsonWebKeySet> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM jsonwebkeyset", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKid = CursorUtil.getColumnIndexOrThrow(_cursor, "kid");
      final int _cursorIndexOfKeyUse = CursorUtil.getColumnIndexOrThrow(_cursor, "key_use");
      final int _cursorIndexOfKeyAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "key_algorithm");
      final int _cursorIndexOfFamilyAlgorithm = CursorUtil.getColumnIndexOrThrow(_cursor, "family_algorithm");
      final int _cursorIndexOfModulus = CursorUtil.getColumnIndexOrThrow(_cursor, "modulus");
      final int _cursorIndexOfExponent = CursorUtil.getColumnIndexOrThrow(_cursor, "exponent");
      final int _cursorIndexOfKeyCert = CursorUtil.getColumnIndexOrThrow(_cursor, "key_cert");
      final int _cursorIndexOfCertThumbprint = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_thumbprint");
      final int _cursorIndexOfCertS256 = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_s256");
      // The capacity is set to the row count so the list never grows while it fills. An empty
      // table gives an empty list, not null.
      final List<JsonWebKeySet> _result = new ArrayList<JsonWebKeySet>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final JsonWebKeySet _item = new JsonWebKeySet();
        _item.kid = _cursor.isNull(_cursorIndexOfKid) ? null : _cursor.getString(_cursorIndexOfKid);
        _item.keyUse = _cursor.isNull(_cursorIndexOfKeyUse) ? null : _cursor.getString(_cursorIndexOfKeyUse);
        _item.keyAlgorithm = _cursor.isNull(_cursorIndexOfKeyAlgorithm) ? null : _cursor.getString(_cursorIndexOfKeyAlgorithm);
        _item.familyAlgorithm = _cursor.isNull(_cursorIndexOfFamilyAlgorithm) ? null : _cursor.getString(_cursorIndexOfFamilyAlgorithm);
        _item.modulus = _cursor.isNull(_cursorIndexOfModulus) ? null : _cursor.getString(_cursorIndexOfModulus);
        _item.exponent = _cursor.isNull(_cursorIndexOfExponent) ? null : _cursor.getString(_cursorIndexOfExponent);
        _item.keyCert = _cursor.isNull(_cursorIndexOfKeyCert) ? null : _cursor.getString(_cursorIndexOfKeyCert);
        _item.certThumbprint = _cursor.isNull(_cursorIndexOfCertThumbprint) ? null : _cursor.getString(_cursorIndexOfCertThumbprint);
        _item.certS256 = _cursor.isNull(_cursorIndexOfCertS256) ? null : _cursor.getString(_cursorIndexOfCertS256);
        _result.add(_item);
      }
      // Although the return sits inside try, the finally block still closes the cursor before the
      // caller receives the list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final void insert(final JsonWebKeySet jsonWebKeySet) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful marks the transaction to commit. endTransaction in finally then
    // commits it, or rolls it back if insert threw first.
    __db.beginTransaction();
    try {
      __insertionAdapterOfJsonWebKeySet.insert(jsonWebKeySet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final void update(final JsonWebKeySet jsonWebKeySet) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, and that count is dropped here. An entity whose
      // kid has no row changes nothing and raises no error.
      __updateAdapterOfJsonWebKeySet.handle(jsonWebKeySet);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * SdkRoomDatabase_Impl calls this once from jsonWebKeyDao(). Both write adapters are built on
   * the given database.
   */
  public JsonWebKeyDaoImpl(SdkRoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsonWebKeySet = new JsonWebKeyInsertionAdapter(__db);
    this.__updateAdapterOfJsonWebKeySet = new JsonWebKeyUpdateAdapter(__db);
  }

}
