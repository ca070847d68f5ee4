/*
 * Empty marker interface; MessageListAdapter holds its row listener as this type.
 */
package com.att.ui.adapters;

public interface DataItem {
}
