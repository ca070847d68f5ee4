package com.att.ui.command;

import android.content.Context;

/**
 * An entry of a command list dialog: a label, and the action run when the entry is tapped.
 */
public abstract class AbstractNewCommand {

    protected final Context context;

    private final String label;

    protected AbstractNewCommand(Context context, int labelResId) {
        this.context = context;
        this.label = context.getString(labelResId);
    }

    public String getLabel() {
        return label;
    }

    /**
     * Runs the command.
     *
     * @param arg optional argument; the dialogs pass null
     */
    public abstract void runCommand(Object arg);
}
