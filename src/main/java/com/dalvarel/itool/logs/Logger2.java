/*
 * Logging interface with three levels that takes ready-made message strings.
 */
package com.dalvarel.itool.logs;

public interface Logger2 {
	void debug(String message);

	void warn(String message);

	void error(String message);
}
