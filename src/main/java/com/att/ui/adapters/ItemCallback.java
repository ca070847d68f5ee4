/*
 * Empty generic marker interface with one type parameter and no methods.
 */
package com.att.ui.adapters;

public interface ItemCallback<Item> {
}
