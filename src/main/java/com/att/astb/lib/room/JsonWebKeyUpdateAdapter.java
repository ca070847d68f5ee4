/*
 * Turns a JsonWebKeySet into an UPDATE of the jsonwebkeyset row with the same kid, rewriting all
 * nine columns from the entity's fields.
 */
package com.att.astb.lib.room;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("all")
public final class JsonWebKeyUpdateAdapter extends EntityDeletionOrUpdateAdapter<JsonWebKeySet> {
  public JsonWebKeyUpdateAdapter(SdkRoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    // OR ABORT cancels this statement and throws on a constraint failure. The SET kid and the
    // WHERE kid both come from the same field, so this cannot rename a key. A kid that has no row
    // updates nothing.
    return "UPDATE OR ABORT `jsonwebkeyset` SET `kid` = ?,`key_use` = ?,`key_algorithm` = ?,`family_algorithm` = ?,`modulus` = ?,`exponent` = ?,`key_cert` = ?,`cert_thumbprint` = ?,`cert_s256` = ? WHERE `kid` = ?";
  }

  /**
   * Slots 1 to 9 follow the SET list in order, and each null field binds SQL NULL.
   */
  @Override
  public final void bind(final SupportSQLiteStatement statement, final JsonWebKeySet entity) {
    if (entity.kid == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.kid);
    }
    if (entity.keyUse == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.keyUse);
    }
    if (entity.keyAlgorithm == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.keyAlgorithm);
    }
    if (entity.familyAlgorithm == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.familyAlgorithm);
    }
    if (entity.modulus == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.modulus);
    }
    if (entity.exponent == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.exponent);
    }
    if (entity.keyCert == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.keyCert);
    }
    if (entity.certThumbprint == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.certThumbprint);
    }
    if (entity.certS256 == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, entity.certS256);
    }
    // Slot 10 is the WHERE kid, bound from the same field as slot 1. With a null kid the WHERE
    // clause never matches, so no row changes.
    if (entity.kid == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, entity.kid);
    }
  }
}
