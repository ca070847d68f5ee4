/*
 * Matches migration beans whose error code is "2001", the code TokenMigrationHelper.reportFailure
 * records when a shared-preferences update throws.
 */
package com.att.astb.lib.services;

import com.att.astb.lib.comm.util.beans.TokenMigrationBean;

import java.util.function.Predicate;

/**
 * Check for TokenMigrationBean error code '2001'.
 */
public final class ErrorCode2001Predicate implements Predicate {
    @Override
    public final boolean test(Object entry) {
        TokenMigrationBean migrationBean = (TokenMigrationBean) entry;
        // A null error code gives false; an entry that is not a TokenMigrationBean throws at the
        // cast.
        return migrationBean.getErrorCode() != null ? migrationBean.getErrorCode().equals("2001") : false;
    }
}
