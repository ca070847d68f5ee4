/*
 * Declares the calls a session offers on annotated beans: making a bean's table, deleting, finding
 * by id, by several ids or by a MyQueryCondition page, finding ids alone, counting, saving, and
 * updating whole beans or only named fields, with array forms for several beans. DaoBoss returns a
 * DefaultSession as this type.
 */
package com.dorrira.MyDroidLib.orm.core.session;

import com.dorrira.MyDroidLib.orm.dao.MyQueryCondition;
import com.dorrira.MyDroidLib.orm.dao.ResultHelp;

/**
 * Stores, finds, updates and deletes beans annotated with MyTable, MyId and MyColumn.
 */
public interface SerenaSession {

    void checkTableExist(Class bean);

    void delete(Class beanClass, long entityID);

    void deleteList(Class beanClass, long[] entityIDs);

    Object find(Class beanClass, long entityID);

    Object find(Class beanClass, long entityID, boolean isrecursion);

    ResultHelp<Object> find(Class beanClass, MyQueryCondition queryConditions);

    Object[] findByIds(Class beanClass, long[] entityIDs);

    long[] findIDs(Class beanClass, MyQueryCondition queryConditions);

    long getCount(Class beanClass);

    long save(Object entity);

    long[] saveList(Object[] entitis);

    long update(Object entity);

    long[] updates(Object[] entitis);

    long halfUpdate(Object entity, String fieldName);

    long halfUpdate(Object entity, String[] fieldName);

    long[] halfUpdates(Object[] entitis, String fieldName);

    long[] halfUpdates(Object[] entitis, String[] fieldName);
}
