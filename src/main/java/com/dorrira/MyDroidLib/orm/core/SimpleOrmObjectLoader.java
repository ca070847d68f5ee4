/*
 * Loads entities as plain rows, with no relation handling, one page at a time. It builds a SELECT
 * from strut's table name and the optional projection, WHERE text, ORDER BY map and LIMIT. The
 * template runs that SQL with an InstanceRowMapper over the bean's declared fields, and the list
 * is wrapped in a ResultHelp.
 */
package com.dorrira.MyDroidLib.orm.core;


import com.dorrira.MyDroidLib.orm.dao.ResultHelp;
import com.dalvarel.IProtocol.log.UniversalLogHolder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 如果bean 中没有 针对一对一和一对多的注解，
 * 将会调用 次接口的实现类将数据拿出来 组装成bean
 */
public class SimpleOrmObjectLoader implements SqliteOrmObjectLoader {

    @Override
    public ResultHelp<Object> getScrollData(AnnotationStructureStrategy strut, SqliteTemplate template,
            Class beanclass, long firstindex, int maxresult, String[] colums, String wheresql,
            String[] queryParams, int[] queryParamsTypes, Map<String, String> orderby) {
        if (template == null) {
            throw new RuntimeException("sqliteTemplate is null in SimpleOrmObjectLoader ,game over!");
        }

        // For example, colums null, wheresql "age > ?", orderby {age: desc}, firstindex 0 and
        // maxresult 10 give SELECT * FROM table WHERE age > ? ORDER BY age desc LIMIT 0, 10; a
        // negative index or size drops LIMIT.
        String sql = new StringBuilder("SELECT ")
                .append((colums == null || colums.length <= 0) ? " * " : Utils.buildProjection(colums)).append(" FROM ")
                .append(strut.getTableName()).append((wheresql != null && !"".equals(wheresql.trim())) ? (" WHERE " + wheresql) : " ").append(Utils.buildOrderby(orderby))
                .append((firstindex > -1 && maxresult > -1) ? " LIMIT " + firstindex + ", " + maxresult : "").toString();
        UniversalLogHolder.d(getClass().getSimpleName(), sql);
        // If parameter types are given but there are no parameter values, the method returns null
        // before any query runs.
        if ((queryParams == null || queryParams.length <= 0) && queryParamsTypes != null) {
            return null;
        }

        Field[] field = beanclass.getDeclaredFields();
        RowMapper rowMapper = new InstanceRowMapper(beanclass, field, strut);
        List<Object> result = template.query(sql, queryParams, queryParamsTypes, rowMapper);
        ResultHelp<Object> resultset = new ResultHelp<>();
        resultset.setResultlist(result);

        return resultset;
    }
}
