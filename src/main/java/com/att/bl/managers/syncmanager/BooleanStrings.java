/*
 * Shared constants holding the text of Boolean.TRUE and Boolean.FALSE.
 */
package com.att.bl.managers.syncmanager;

public final class BooleanStrings {

    public static final String trueString = Boolean.TRUE.toString();
    public static final String falseString = Boolean.FALSE.toString();

}
