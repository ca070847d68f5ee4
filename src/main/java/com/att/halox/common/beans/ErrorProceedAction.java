package com.att.halox.common.beans;

/**
 * Who handles an error that the platform reports.
 */
public enum ErrorProceedAction {
    ProceedByAppsOnly
}
