/*
 * Holds the text forms of true and false, as Boolean.toString gives them, as shared constants.
 */
package com.att.uinbox.syncmanager;

public class ExtraBooleanValues {

	public static final String TRUE = Boolean.TRUE.toString();
	public static final String FALSE = Boolean.FALSE.toString();

}
