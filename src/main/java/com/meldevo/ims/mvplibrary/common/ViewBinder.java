/*
 * Empty marker type for the binder that PresenterAdapter passes to each holder.
 */
package com.meldevo.ims.mvplibrary.common;

public interface ViewBinder<E, T> {
}
