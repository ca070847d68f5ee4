/*
 * Holds the greeting file's fixed name as one shared constant.
 */
package com.att.uinbox;

public final class FileNames {
	
	
	public static final String GREETING_FILE_NAME = "Greeting.amr";
}
