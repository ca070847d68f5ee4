/*
 * Implements AlertDialogListener with every callback doing nothing.
 */
package com.att.ui.screen

class EmptyCallbacks : AlertDialogListener {
    override fun onPrimaryClicked() {}

    override fun onSecondary1Clicked(optIn: Boolean) {}

    override fun onSecondary2Clicked() {}
}
