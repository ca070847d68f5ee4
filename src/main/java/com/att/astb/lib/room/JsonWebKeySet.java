/*
 * Room entity for one cached signing key. Each public field maps to one column of the
 * jsonwebkeyset table, and the setters fill a row before it is stored. Only kid, modulus and
 * exponent have getters; the other columns are reached through their public fields.
 */
package com.att.astb.lib.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One key of the ID-token signing key set (JWKS), cached in the jsonwebkeyset table by its kid.
 */
@Entity(tableName = "jsonwebkeyset")
public class JsonWebKeySet {
    /**
     * kid is the primary key and must not be null, so two keys with the same kid cannot both be
     * kept in the table.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "kid")
    public String kid;

    @ColumnInfo(name = "key_use")
    public String keyUse;

    @ColumnInfo(name = "key_algorithm")
    public String keyAlgorithm;

    @ColumnInfo(name = "family_algorithm")
    public String familyAlgorithm;

    /**
     * The modulus and exponent are stored as the strings they were given; nothing here decodes or
     * checks them.
     */
    @ColumnInfo(name = "modulus")
    public String modulus;

    @ColumnInfo(name = "exponent")
    public String exponent;

    @ColumnInfo(name = "key_cert")
    public String keyCert;

    @ColumnInfo(name = "cert_thumbprint")
    public String certThumbprint;

    @ColumnInfo(name = "cert_s256")
    public String certS256;

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setKeyUse(String keyUse) {
        this.keyUse = keyUse;
    }

    public void setKeyAlgorithm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public void setFamilyAlgorithm(String familyAlgorithm) {
        this.familyAlgorithm = familyAlgorithm;
    }

    /**
     * The modulus and exponent are the two key values that can be read back through getters.
     */
    public String getModulus() {
        return modulus;
    }

    public void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public void setKeyCert(String keyCert) {
        this.keyCert = keyCert;
    }

    public void setCertThumbprint(String certThumbprint) {
        this.certThumbprint = certThumbprint;
    }

    public void setCertS256(String certS256) {
        this.certS256 = certS256;
    }
}
