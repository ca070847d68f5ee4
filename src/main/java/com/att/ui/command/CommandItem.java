package com.att.ui.command;

/**
 * An entry of CommandListDialog: a label, and the action run when the entry is tapped.
 */
public abstract class CommandItem {

    public abstract String getLabel();

    public abstract void execute();
}
