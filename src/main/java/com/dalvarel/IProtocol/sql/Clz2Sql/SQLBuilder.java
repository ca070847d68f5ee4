package com.dalvarel.IProtocol.sql.Clz2Sql;

import java.util.List;

/**
 * SQL statements for a bean class annotated with MyTable, MyId and MyColumn.
 */
public interface SQLBuilder {
    String doCreateTable(Class beanClz);

    String doInsertInToTable(Class beanClz);

    /**
     * With a column list only those columns are set; with none, every column.
     */
    String doUpdateTable(Class beanClz, List<String> list_column_name);
}
