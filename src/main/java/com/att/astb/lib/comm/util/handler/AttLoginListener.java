/*
 * Callback receiving the user-name and password fields plus the KMSI flag.
 */
package com.att.astb.lib.comm.util.handler;

import android.widget.EditText;

public interface AttLoginListener {
    void attlogin(EditText UserName, EditText Password,  boolean KMSI);
}
