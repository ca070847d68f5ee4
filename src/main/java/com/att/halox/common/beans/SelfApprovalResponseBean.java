/*
 * Carries a self-approval result as two strings, a status and an auth_req_id, which the
 * constructor sets together and callers can read through either the public fields or the
 * accessors.
 */
package com.att.halox.common.beans;

public class SelfApprovalResponseBean {
    public String status;
    public String auth_req_id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuth_req_id() {
        return auth_req_id;
    }

    public void setAuth_req_id(String auth_req_id) {
        this.auth_req_id = auth_req_id;
    }
    public SelfApprovalResponseBean(String status, String auth_req_id) {
        this.status = status;
        this.auth_req_id = auth_req_id;
    }

    /**
     * Prints both values without quotes, so a null status shows as status=null.
     */
    @Override
    public String toString() {
        return "SelfApprovalResponseBean{" +
                "status=" + status +
                ", auth_req_id=" + auth_req_id +
                '}';
    }
}
