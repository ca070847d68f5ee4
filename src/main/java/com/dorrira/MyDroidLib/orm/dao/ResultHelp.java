package com.dorrira.MyDroidLib.orm.dao;

import java.util.List;

/**
 * One page of a query: the mapped rows and the count of all matching rows.
 */
public class ResultHelp<T> {
    private List<T> resultlist;
    private long totalrecord;

    public List<T> getResultlist() {
        return resultlist;
    }

    public void setResultlist(List<T> resultlist) {
        this.resultlist = resultlist;
    }

    public long getTotalrecord() {
        return totalrecord;
    }

    public void setTotalrecord(long totalrecord) {
        this.totalrecord = totalrecord;
    }

    @Override
    public String toString() {
        return "ResultHelp{totalrecord=" + totalrecord + ", resultlist=" + resultlist + '}';
    }
}
