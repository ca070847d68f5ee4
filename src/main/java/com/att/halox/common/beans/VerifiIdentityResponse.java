package com.att.halox.common.beans;

/**
 * The result of a successful identity verification.
 */
public class VerifiIdentityResponse {
}
