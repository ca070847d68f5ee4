package com.att.astb.lib.room;

import android.database.Cursor;

import androidx.room.i;
import androidx.room.k;

import com.google.android.play.core.assetpacks.x0;

@SuppressWarnings("all")
public final class JsonWebKeyDaoImpl implements JsonWebKeyDao {
  public final i __db;

  public final JsonWebKeyInsertionAdapter __insertionAdapterOfJsonWebKeySet;

  public final JsonWebKeyUpdateAdapter __updateAdapterOfJsonWebKeySet;

  // Returns the stored key with the given kid, or null when there is none.
  public final JsonWebKeySet findByKid(String kid) {
    // The query has exactly one placeholder, which matches the count of 1 passed with it.
    final k _statement = k.b(1, "SELECT * FROM jsonwebkeyset WHERE kid = ?");
    // A null kid goes through a separate call. Since kid is NOT NULL and = never matches NULL in
    // SQL, such a lookup returns null.
    if (kid == null) {
      _statement.m(1);
    } else {
      _statement.o(1, kid);
    }
    __db.b();
    JsonWebKeySet _result = null;
    final Cursor _cursor = __db.h(_statement);
    try {
      final int _cursorIndexOfKid = x0.v(_cursor, "kid");
      final int _cursorIndexOfKeyUse = x0.v(_cursor, "key_use");
      final int _cursorIndexOfKeyAlgorithm = x0.v(_cursor, "key_algorithm");
      final int _cursorIndexOfFamilyAlgorithm = x0.v(_cursor, "family_algorithm");
      final int _cursorIndexOfModulus = x0.v(_cursor, "modulus");
      final int _cursorIndexOfExponent = x0.v(_cursor, "exponent");
      final int _cursorIndexOfKeyCert = x0.v(_cursor, "key_cert");
      final int _cursorIndexOfCertThumbprint = x0.v(_cursor, "cert_thumbprint");
      final int _cursorIndexOfCertS256 = x0.v(_cursor, "cert_s256");
      // Only the first row is read. Because kid is the primary key, at most one row can match.
      if (_cursor.moveToFirst()) {
        _result = new JsonWebKeySet();
        // Each column is read as text only when it is not NULL, so a SQL NULL stays null in the
        // field.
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
      // Closing the cursor inside finally releases it even if reading a column throws.
      _cursor.close();
      _statement.s();
    }
    return _result;
  }

  /**
   * Each DAO gets its own insert and update adapters, both bound to the same database.
   */
  public JsonWebKeyDaoImpl(SdkRoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfJsonWebKeySet = new JsonWebKeyInsertionAdapter(__db);
    this.__updateAdapterOfJsonWebKeySet = new JsonWebKeyUpdateAdapter(__db);
  }

}
