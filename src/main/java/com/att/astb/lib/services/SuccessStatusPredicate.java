/*
 * Matches migration beans whose status equals "success", ignoring case; updateSharedPreferences
 * sets that status after applying its edits.
 */
package com.att.astb.lib.services;

import com.att.astb.lib.comm.util.beans.TokenMigrationBean;

import java.util.function.Predicate;

/**
 * Check for TokenMigrationBean success status type.
 */
public final class SuccessStatusPredicate implements Predicate {
    @Override
    public final boolean test(Object entry) {
        TokenMigrationBean migrationBean = (TokenMigrationBean) entry;
        // A null status gives false rather than throwing.
        return migrationBean.getStatus() != null ? migrationBean.getStatus().equalsIgnoreCase("success") : false;
    }
}
