/*
 * Read-only holder for three claims, set by the annotation-driven JSON mapper because it has no
 * setters or constructor arguments.
 */
package com.att.halox.common.beans;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;

/**
 * The user information reply, filled by DroidJsonHandler.
 */
@JSONClass
public class UserInfor {
    @JSONField private String sub;
    @JSONField private String name;
    @JSONField private String email;

    public String getSub() {
        return sub;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // A claim the reply left out prints as null.
        return "UserInfor{sub=" + sub + ", name=" + name + ", email=" + email + "}";
    }
}
