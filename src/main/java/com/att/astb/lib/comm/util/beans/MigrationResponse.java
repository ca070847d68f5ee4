package com.att.astb.lib.comm.util.beans;

/**
 * Outcome of a token migration; the status is "success" when it worked.
 */
public class MigrationResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
