package com.dorrira.MyDroidLib.orm.dao;

import java.util.Map;

/**
 * One query of a session: the page (firstindex and maxresult, -1 for no LIMIT), the columns (null
 * for all), the WHERE text with its ? parameters and their java.sql.Types, and the ORDER BY map
 * (column to "asc" or "desc").
 */
public class MyQueryCondition {
    private final long firstindex;
    private final int maxresult;
    private final String[] colums;
    private final String wheresql;
    private final String[] queryParamsNames;
    private final int[] queryParamsTypes;
    private final Map<String, String> orderby;

    public MyQueryCondition(long firstindex, int maxresult, String[] colums, String wheresql,
            String[] queryParamsNames, int[] queryParamsTypes, Map<String, String> orderby) {
        this.firstindex = firstindex;
        this.maxresult = maxresult;
        this.colums = colums;
        this.wheresql = wheresql;
        this.queryParamsNames = queryParamsNames;
        this.queryParamsTypes = queryParamsTypes;
        this.orderby = orderby;
    }

    public long getFirstindex() {
        return firstindex;
    }

    public int getMaxresult() {
        return maxresult;
    }

    public String[] getColums() {
        return colums;
    }

    public String getWheresql() {
        return wheresql;
    }

    public String[] getQueryParamsNames() {
        return queryParamsNames;
    }

    public int[] getQueryParamsTypes() {
        return queryParamsTypes;
    }

    public Map<String, String> getOrderby() {
        return orderby;
    }
}
