package com.att.astb.lib.room;

@SuppressWarnings("all")
public final class JsonWebKeyUpdateAdapter extends androidx.room.b<JsonWebKeySet> {
  public JsonWebKeyUpdateAdapter(SdkRoomDatabase database) {
    super(database);
  }

  @Override
  public final String b() {
    // OR ABORT makes a constraint failure abort the statement. One example is setting kid to a
    // value another row already holds.
    return "UPDATE OR ABORT `jsonwebkeyset` SET `kid` = ?,`key_use` = ?,`key_algorithm` = ?,`family_algorithm` = ?,`modulus` = ?,`exponent` = ?,`key_cert` = ?,`cert_thumbprint` = ?,`cert_s256` = ? WHERE `kid` = ?";
  }

  @Override
  public final void d(final androidx.sqlite.db.framework.e statement, final JsonWebKeySet entity) {
    if (entity.kid == null) {
      statement.i(1);
    } else {
      statement.m(1, entity.kid);
    }
    if (entity.keyUse == null) {
      statement.i(2);
    } else {
      statement.m(2, entity.keyUse);
    }
    if (entity.keyAlgorithm == null) {
      statement.i(3);
    } else {
      statement.m(3, entity.keyAlgorithm);
    }
    if (entity.familyAlgorithm == null) {
      statement.i(4);
    } else {
      statement.m(4, entity.familyAlgorithm);
    }
    if (entity.modulus == null) {
      statement.i(5);
    } else {
      statement.m(5, entity.modulus);
    }
    if (entity.exponent == null) {
      statement.i(6);
    } else {
      statement.m(6, entity.exponent);
    }
    if (entity.keyCert == null) {
      statement.i(7);
    } else {
      statement.m(7, entity.keyCert);
    }
    if (entity.certThumbprint == null) {
      statement.i(8);
    } else {
      statement.m(8, entity.certThumbprint);
    }
    if (entity.certS256 == null) {
      statement.i(9);
    } else {
      statement.m(9, entity.certS256);
    }
    if (entity.kid == null) {
      statement.i(10);
    } else {
      statement.m(10, entity.kid);
    }
  }
}
