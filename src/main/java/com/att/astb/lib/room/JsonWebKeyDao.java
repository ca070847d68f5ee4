package com.att.astb.lib.room;

/**
 * Declares no queries; findByKid exists only on the implementation class.
 */
public interface JsonWebKeyDao {
}
