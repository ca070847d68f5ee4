package com.att.ui.views;

/**
 * {@code PopoverListener} is a marker interface for popover listeners.
 */
public interface PopoverListener {
	// no methods here, just marking interface
}
