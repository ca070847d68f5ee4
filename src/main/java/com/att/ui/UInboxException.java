/*
 * A checked exception that UInboxWrapper methods declare; its three constructors pass the message,
 * the cause, or both to Exception.
 */
package com.att.ui;

public class UInboxException extends Exception {
    private static final long serialVersionUID =  1L;
    
    public UInboxException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public UInboxException(Throwable throwable) {
        super(throwable);
    }
    
    public UInboxException(String detailMessage) {
        super(detailMessage);
    }
    
}
