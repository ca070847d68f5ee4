package com.dorrira.MyDroidLib.orm.core;

import com.dorrira.MyDroidLib.orm.dao.ResultHelp;

import java.util.Map;

/**
 * Loads the rows of an annotated class into beans; one implementation per kind of mapping.
 */
public interface SqliteOrmObjectLoader {
    ResultHelp<Object> getScrollData(AnnotationStructureStrategy strut, SqliteTemplate template,
            Class beanclass, long firstindex, int maxresult, String[] colums, String wheresql,
            String[] queryParams, int[] queryParamsTypes, Map<String, String> orderby);
}
