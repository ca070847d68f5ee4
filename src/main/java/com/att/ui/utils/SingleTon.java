package com.att.ui.utils;

/**
 * Counts the app's dialogs that are showing.
 */
public final class SingleTon {
    private static int openDialogs;

    private SingleTon() {
    }

    public static synchronized void startDlg() {
        openDialogs++;
    }

    public static synchronized void stopDlg() {
        if (openDialogs > 0) {
            openDialogs--;
        }
    }
}
