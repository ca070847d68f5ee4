package com.att.astb.lib.jwt;

/**
 * Response class for id_token validation
 */
public final class ValidationResult {
    public boolean valid = true;
    public String errorCode = "";
    public String errorMessage = "";
}
