/*
 * Empty marker interface; MessageListAdapter stores its row action handler as this type.
 */
package com.att.ui.adapters;

public interface ActionHandler {
    
}
