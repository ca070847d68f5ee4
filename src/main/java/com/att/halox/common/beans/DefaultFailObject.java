/*
 * Error holder whose two fields are set only by the annotation-driven JSON mapper, because the
 * class has no setters or constructor arguments.
 */
package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

/**
 * The OAuth error members of a reply, filled by DroidJsonHandler.
 */
@JSONClass
public class DefaultFailObject {
    @JSONField private String error;
    @JSONField private String error_description;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }

    @Override
    public String toString() {
        // A member the reply left out prints as null.
        return "DefaultFailObject{error=" + error + ", error_description=" + error_description + "}";
    }
}
