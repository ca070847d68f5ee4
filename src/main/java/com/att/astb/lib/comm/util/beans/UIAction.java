/*
 * Pairs an ErrorVisibility flag with one associated string; both are null after the no-argument
 * constructor.
 */
package com.att.astb.lib.comm.util.beans;

import com.att.astb.lib.comm.util.handler.ErrorVisibility;

public class UIAction {
    private String dataAsociate;
    private ErrorVisibility uiActionFlag;


public UIAction() {

}

/**
 * The second argument, named email, is stored as dataAsociate; there is no separate email field.
 */
public UIAction( ErrorVisibility uiActionFlag, String email ) {
    this.uiActionFlag = uiActionFlag;
    this.dataAsociate = email;
}


public String getDataAsociate() {
    return dataAsociate;
}

public ErrorVisibility getUiActionFlag() {
    return uiActionFlag;
}

public void setDataAsociate( String dataAsociate ) {
    this.dataAsociate = dataAsociate;
}

public void setUiActionFlag( ErrorVisibility uiActionFlag ) {
    this.uiActionFlag = uiActionFlag;
}

}
