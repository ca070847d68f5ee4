/*
 * Empty marker type for the item source that PresenterAdapter holds.
 */
package com.meldevo.ims.mvplibrary.common;

public interface ItemProvider<T> {
}
