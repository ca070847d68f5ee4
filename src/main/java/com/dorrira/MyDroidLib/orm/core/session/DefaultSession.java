/*
 * Implements the session's create, read, update and delete operations over SQLite for annotated
 * entity classes. Each operation first asks AnnotationParser for the table and id column. It then
 * either builds SQL itself and runs it on a database from TheDataBaseHelper, or hands SQL plus a
 * statement setter or row mapper to the inherited sqliteTemplate. Reads go through the private
 * getScrollData, which picks a loader and adds a total count. The writers drop null entities and
 * use the first remaining entity's class for the whole batch.
 */
package com.dorrira.MyDroidLib.orm.core.session;


import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrira.MyDroidLib.orm.core.AnnotationParser;
import com.dorrira.MyDroidLib.orm.core.AnnotationStructureStrategy;
import com.dorrira.MyDroidLib.orm.core.ClassAnalysis;
import com.dorrira.MyDroidLib.orm.core.RowMapper;
import com.dorrira.MyDroidLib.orm.core.SimpleOrmObjectLoader;
import com.dorrira.MyDroidLib.orm.core.SqliteOrmObjectLoader;
import com.dorrira.MyDroidLib.orm.core.TheDataBaseHelper;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;
import com.dorrira.MyDroidLib.orm.core.sql.SqliteSqlBuilder;
import com.dorrira.MyDroidLib.orm.dao.MyQueryCondition;
import com.dorrira.MyDroidLib.orm.dao.ResultHelp;
import com.dalvarel.IProtocol.log.UniversalLogHolder;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultSession extends SessionSupport implements SerenaSession {

    /**
     * A separate copy of the context, because the superclass keeps its own private; each raw query
     * here opens a fresh TheDataBaseHelper database from it.
     */
    private Context mContext;

    /**
     * init session with Context
     */
    public DefaultSession(Context context) {
        // The superclass builds sqliteTemplate from the same context, so the template exists
        // before any method here runs.
        super(context);
        mContext = context;
    }

    /**
     * 根据 queussql 和 queryParams, queryParamsTypes 查找
     * 跟进实体类，判断选用何种方式加载数据，返回结果集
     */
    private ResultHelp<Object> getScrollData(Class beanClass, long firstindex, int maxresult, String[] colums, String querysql, String[] queryParams,
            int[] queryParamsTypes, Map<String, String> orderby) {

        // 解析实体类的注解结构
        AnnotationStructureStrategy strut = AnnotationParser.LoadAnnotationStructureStrategy(beanClass);
        UniversalLogHolder.d(getClass().getSimpleName(), "AnnotationStructureStrategy:" + strut);

        // 初始化 ormObjectLoader 为 null
        SqliteOrmObjectLoader ormObjectLoader = null;

        // 根据实体类中是否包含某种类型的注解，加载相应的实现类
        if (strut.getFieldOneToOne() == null && strut.getFieldOneToMany() == null) {
            // The plain loader is chosen only when the parsed structure has neither a one-to-one
            // nor a one-to-many field.
            ormObjectLoader = new SimpleOrmObjectLoader();
        }
        // Every combination that includes a relation field leaves the loader null, so such entity
        // classes reach the UnsupportedOperationException below.
        if (strut.getFieldOneToOne() != null && strut.getFieldOneToMany() == null) {
            ormObjectLoader = null;
        }
        if (strut.getFieldOneToMany() != null && strut.getFieldOneToOne() == null) {
            ormObjectLoader = null;
        }
        if (strut.getFieldOneToOne() != null && strut.getFieldOneToMany() != null) {
            ormObjectLoader = null;
        }
        if (ormObjectLoader == null) {
            throw new UnsupportedOperationException("Not supported yet. Because objectLoader is null");
        }

        // 通过 解析实体类属性的注解的适配类加载器 获取数据
        ResultHelp<Object> result = null;

        // The loader returns null when parameter types arrive without values; that null also skips
        // the count query.
        result = ormObjectLoader.getScrollData(strut, sqliteTemplate, beanClass, firstindex, maxresult, colums, querysql, queryParams, queryParamsTypes, orderby);
        if (result == null) {
            return null;
        }
        //获取总条数与设置总条数
        SQLiteDatabase db = new TheDataBaseHelper(mContext).getReadableDatabase();
        // The count reuses the WHERE text and its parameters but drops LIMIT and ORDER BY, so
        // totalrecord is the full match count. For example, 35 matches with LIMIT 0, 10 give 10
        // results and totalrecord 35.
        String sql = new StringBuilder("SELECT COUNT(").append(strut.getIdColumName()).append(") FROM ").append(strut.getTableName()).append(
                querysql != null && !"".equals(querysql.trim()) ? (" WHERE " + querysql) : " ").toString();
        // queryParams binds the same placeholders as in the page query; rawQuery takes only
        // strings, so the types array is not used here.
        Cursor c = db.rawQuery(sql, queryParams);
        // A COUNT query returns exactly one row, so one moveToNext positions the cursor for
        // getInt(0).
        c.moveToNext();
        result.setTotalrecord(c.getInt(0));
        c.close();
        db.close();

        return result;
    }

    /**
     * 传进一个实体类对象，如果表不存在(根据实体类中的字段分析)就建表
     */
    @Override
    public void checkTableExist(Class bean) {
        // 判空
        if (bean == null) return;
        // 获取java 属性
        Field[] beanFieldSet = bean.getDeclaredFields();
        // 获取注解数据 MyTable 的注解数据
        MyTable table = (MyTable) bean.getAnnotation(MyTable.class);
        // 获取AnnotationStructureStrategy 的 TableName
        AnnotationStructureStrategy strut = AnnotationParser.LoadAnnotationStructureStrategy(bean);

        // The table name comes from the parsed structure, while the raw MyTable annotation and the
        // declared fields go to the builder that writes the CREATE statement.
        String tablename = strut.getTableName();
        // 创建表的 sql
        String sql = SqliteSqlBuilder.getSqlBuilderInstance().doCreateTable(tablename, table, beanFieldSet);
        UniversalLogHolder.d(getClass().getSimpleName(), "the sqlCreateTable is:" + sql);
        // 获得 DB帮助类
        SQLiteDatabase db = new TheDataBaseHelper(mContext).getWritableDatabase();
        // 执行SQL
        db.execSQL(sql);
        // The writable database is closed right after the DDL, so every call opens a fresh
        // connection.
        db.close();
    }

    @Override
    public void delete(Class beanClass, long entityID) {
        // A single delete reuses the batch path with a one-element id array.
        deleteList(beanClass, new long[] { entityID });
    }

    /**
     * 删除数据库数据
     */
    @Override
    public void deleteList(Class beanClass, long[] entityIDs) {
        // 数据校验
        if (entityIDs == null || entityIDs.length <= 0) {
            return;
        }
        // A null class, like an empty id list, returns without touching the database.
        if (beanClass == null) {
            return;
        }
        String idColum = AnnotationParser.LoadAnnotationStructureStrategy(beanClass).getIdColumName();

        // 拼接SQL
        StringBuilder sqldelete = new StringBuilder("delete from ");
        sqldelete.append(AnnotationParser.LoadAnnotationStructureStrategy(beanClass).getTableName());// 表名
        sqldelete.append(" where ");
        sqldelete.append(idColum);// 列名  where id in (1,2,3,4,5,6);
        sqldelete.append(" in(");
        // Ids are written as numeric literals; for example, ids 3 and 7 give delete from t where
        // id in(3 ,7 ).
        for (long id : entityIDs) {
            sqldelete.append(id);// ID直接拼入SQL
            sqldelete.append(" ,");
        }
        // Removing the final comma is safe only because the array was checked to be non-empty
        // above.
        sqldelete.deleteCharAt(sqldelete.length() - 1);
        sqldelete.append(")");
        UniversalLogHolder.d(getClass().getSimpleName(), "the sql is :" + sqldelete);
        // 执行SQL
        SQLiteDatabase db = new TheDataBaseHelper(mContext).getReadableDatabase();
        db.execSQL(sqldelete.toString());
        db.close();
    }

    /**
     * 按主键查找单个对象，第三个参数当前未被使用
     */
    @Override
    public Object find(Class beanClass, long entityID, boolean isrecursion) {
        // 构造查询对象
        MyQueryCondition queryCondition;
        String where;
        // The id column name is used bare in the WHERE text; for example, id 42 with column id
        // gives "id = ?" bound to "42".
        String idColum = AnnotationParser.LoadAnnotationStructureStrategy(beanClass).getIdColumName();
        where = idColum + " = ? ";
        // firstindex 0 and maxresult 1 add LIMIT 0, 1. The id is passed as a string typed BIGINT
        // and goes through the shared find path.
        queryCondition = new MyQueryCondition(0, 1, null, where, new String[] { entityID + "" }, new int[] { Types.BIGINT }, null);
        // 数据匹配
        ResultHelp<Object> resultHelp = find(beanClass, queryCondition);
        // resultHelp为null 返回null
        if (resultHelp == null) {
            // A null ResultHelp, such as one from the loader's parameter check, is reported as no
            // entity.
            return null;
        }
        // 获取数据源
        List<Object> rows = resultHelp.getResultlist();
        // 数据源为null，长度为0，返回null ;否则返回索引为0的对象
        if (rows == null || rows.size() <= 0) {
            return null;
        } else {
            // Only the first row is returned; LIMIT 0, 1 means at most one row exists.
            return rows.get(0);
        }
    }

    /**
     * @return Object[] , 按主键升序排列的对象
     */
    @Override
    public Object[] findByIds(Class beanClass, long[] entityIDs) {
        AnnotationStructureStrategy strut = AnnotationParser.LoadAnnotationStructureStrategy(beanClass);
        // The WHERE text embeds the ids as literals qualified by the table name. For example, ids
        // {5,2} on table t with column id give t.id IN(5,2), ordered by t.id asc, so the result
        // holds 2 then 5.
        StringBuilder wheresql = new StringBuilder(" ");
        wheresql.append(strut.getTableName()).append(".").append(strut.getIdColumName());// table.id
        wheresql.append(" IN(");
        for (long id : entityIDs) {
            wheresql.append(id).append(",");
        }
        // Guards the trailing-comma removal, so an empty array does not delete the opening
        // parenthesis.
        if (entityIDs.length > 0) {
            wheresql.deleteCharAt(wheresql.length() - 1);
        }
        wheresql.append(")");
        Map<String, String> orderby = new LinkedHashMap<String, String>();
        orderby.put(strut.getTableName() + "." + strut.getIdColumName(), "asc");
        // -1 for both index and size disables LIMIT, and null parameters with null types pass the
        // loader's parameter check, so nothing is bound.
        MyQueryCondition querycondition = new MyQueryCondition(-1, -1, null, wheresql.toString(), null, null, orderby);

        // Going through getScrollData also runs the COUNT query, although only the list is
        // returned.
        ResultHelp<Object> result = getScrollData(beanClass, querycondition.getFirstindex(), querycondition.getMaxresult(), querycondition.getColums(), querycondition.getWheresql(),
                querycondition.getQueryParamsNames(), querycondition.getQueryParamsTypes(), querycondition.getOrderby());
        if (result == null) {
            return null;
        }
        // The array keeps the query's ascending id order.
        return result.getResultlist().toArray();
    }

    /**
     * 通过 MyQueryCondition 查询到 主键id列
     */
    @Override
    public long[] findIDs(Class beanClass, MyQueryCondition queryConditions) {
        // A null class or condition returns null before any SQL is built.
        if (beanClass == null || queryConditions == null) {
            return null;
        }
        AnnotationStructureStrategy strut = AnnotationParser.LoadAnnotationStructureStrategy(beanClass);
        // 形如 SELECT idName FROM tableName WHERE ... LIMIT firstindex, maxresult
        StringBuilder sql = new StringBuilder("SELECT ").append(strut.getIdColumName()).append(" FROM ");
        // The WHERE text is trimmed here; the condition's colums and orderby are not used, so only
        // the id column is selected and no ORDER BY is added.
        sql.append(strut.getTableName()).append(queryConditions.getWheresql() != null && !"".equals(queryConditions.getWheresql().trim()) ? new StringBuilder(" WHERE ").append(
                queryConditions.getWheresql().trim()).toString() : " ");

        // LIMIT appears only when both values are at least 0; for example, 20 and 10 give LIMIT
        // 20, 10.
        sql.append((queryConditions.getFirstindex() > -1 && queryConditions.getMaxresult() > -1) ? new StringBuilder(" LIMIT ").append(queryConditions.getFirstindex()).append(", ")
                .append(queryConditions.getMaxresult()).toString() : "");
        UniversalLogHolder.d(getClass().getSimpleName(), sql.toString());
        // RowMapper 用于将 resultSet 包装成 result list
        RowMapper rowMapper = new IdRowMapper(strut);
        // 再次判断 queryParams, queryParamsTypes 非空
        if ((queryConditions.getQueryParamsNames() == null || queryConditions.getQueryParamsNames().length <= 0) && queryConditions.getQueryParamsTypes() != null) {
            return null;
        }
        // Together with the check above, values and types must both be present or both be absent;
        // otherwise null is returned without querying.
        if ((queryConditions.getQueryParamsTypes() == null || queryConditions.getQueryParamsTypes().length <= 0) && queryConditions.getQueryParamsNames() != null) {
            return null;
        }
        // IdRowMapper reads each row's id column as a long.
        List<Object> resultlist = sqliteTemplate.query(sql.toString(), queryConditions.getQueryParamsNames(), queryConditions.getQueryParamsTypes(), rowMapper);

        // 返回空，或者集合大小为0， 返回null
        if (resultlist == null || resultlist.isEmpty()) {
            // No match returns null rather than an empty array, so callers must check for null.
            return null;
        }
        //长度为resultlist.size()， ids[0] = resultlist.get(0)
        long[] ids = new long[resultlist.size()];
        int i = 0;
        for (Object t : resultlist) {
            if (t == null) continue;
            // Each element is a Long from IdRowMapper, so parsing its text gives back the same
            // value.
            ids[i] = Long.valueOf(t.toString());
            i++;
        }
        return ids;
    }

    /**
     * 获得该表的COUNT
     * 1.检查 bean 是否为null(返回0), bean 的 declaredFields 是否有数据(没有返回-1)
     * 2.构建 countSql : "select count(idName) as totalsize from tableName";
     * 3.数据库查询，获取 int 并返回
     */
    @Override
    public long getCount(Class beanClass) {
        // A null class gives 0 without touching the database.
        if (beanClass == null) {
            UniversalLogHolder.d(getClass().getSimpleName(), "entityClass is null!");
            return 0;
        }
        // 如果没有表就创建表
        checkTableExist(beanClass);
        // 获取表名
        String tableName = AnnotationParser.LoadAnnotationStructureStrategy(beanClass).getTableName();
        // 获取主键
        String idName = AnnotationParser.LoadAnnotationStructureStrategy(beanClass).getIdColumName();
        // 获得 属性列表
        Field[] declaredFields = beanClass.getDeclaredFields();
        // 属性列表为null，或者 长度 = 0，返回-1
        if (declaredFields == null || declaredFields.length <= 0) {
            // A class with no declared fields gives -1, and checkTableExist has already run by
            // this point.
            UniversalLogHolder.d(getClass().getSimpleName(), "myTable DeclaredFields Annotation is null!");
            return -1;
        }
        // COUNT over the id column counts the table's rows whose id is not NULL, with no WHERE
        // filter.
        String countSql = "select count(" + idName + ") as totalsize from " + tableName;
        UniversalLogHolder.d(getClass().getSimpleName(), "in DefaultSession getCountSql:" + countSql);

        // 获取
        SQLiteDatabase db = new TheDataBaseHelper(mContext).getReadableDatabase();
        Cursor c = db.rawQuery(countSql, null);
        c.moveToNext();
        // The int read from the cursor is widened to the long return type.
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    @Override
    public long halfUpdate(Object entity, String[] fieldName) {
        // Wraps the entity in a one-element batch; a null batch result becomes -1, otherwise the
        // first element is returned.
        long[] rowsChanged = halfUpdates(new Object[] { entity }, fieldName);
        return rowsChanged == null ? -1 : rowsChanged[0];
    }

    @Override
    public long update(Object entity) {
        // A null entity returns -1 before any batch is built.
        if (entity == null) {
            return -1;
        }
        long[] rowsChanged = updates(new Object[] { entity });
        if (rowsChanged != null) {
            return rowsChanged[0];
        }
        return -1;
    }

    @Override
    public long[] updates(Object[] entitis) {
        // entityList 校验
        if (entitis == null || entitis.length <= 0) {
            UniversalLogHolder.d(getClass().getSimpleName(), "the entityClass is null or entity is null in save!");
            return null;
        }
        // 去除 null 值
        List<Object> list = new ArrayList<>();
        for (Object object : entitis) {
            if (object != null) {
                list.add(object);
            }
        }
        entitis = list.toArray();

        // The first non-null entity's class fixes the table, id column, fields and SQL for the
        // whole batch, so all entities are expected to share that class.
        @SuppressWarnings("unchecked") Class entityClass = entitis[0].getClass();

        // 拿到表名与主键id
        String tableName = AnnotationParser.LoadAnnotationStructureStrategy(entityClass).getTableName();
        String idName = AnnotationParser.LoadAnnotationStructureStrategy(entityClass).getIdColumName();

        Field[] field = entityClass.getDeclaredFields();
        // One UPDATE covering every declared field and keyed on idName is built once and reused;
        // the maps are filled in array order, so run i of the batch binds entitis[i].
        String sqlUpdate = SqliteSqlBuilder.getSqlBuilderInstance().doUpdateTable(tableName, field, idName);
        // 批量map操作
        @SuppressWarnings("unchecked") Map[] fieldMapS = new Map[entitis.length];
        int j = 0;
        for (Object bean : entitis) {
            fieldMapS[j++] = ClassAnalysis.buildFieldsMap(field, bean, true);
        }

        // 设置 Batch 操作 Statement 的数据
        UpdateStatementSetter internalStatementSetter = new UpdateStatementSetter(fieldMapS);

        // 开始更新数据并且返回结果
        return sqliteTemplate.batchUpdate(sqlUpdate, internalStatementSetter);
    }

    @Override
    public long halfUpdate(Object entity, String fieldName) {
        // Null or empty field text gives -1 here, whereas the String[] overload treats missing
        // names as a full update.
        if (entity == null || fieldName == null || "".equals(fieldName)) {
            return -1;
        }
        long[] rowsChanged = halfUpdates(new Object[] { entity }, fieldName);
        if (rowsChanged != null) {
            return rowsChanged[0];
        }
        return -1;
    }

    /**
     * @param fieldNames , like "id,name,date,message,age..."
     */
    @Override
    public long[] halfUpdates(Object[] entitis, String fieldNames) {
        if (entitis == null || fieldNames == null || "".equals(fieldNames)) {
            return null;
        }
        // For example, "name,age" becomes {"name","age"}; each name is later used as a backquoted
        // column.
        return halfUpdates(entitis, fieldNames.split(","));
    }

    /**
     * 只更新 fieldName 中列出的字段
     */
    @Override
    public long[] halfUpdates(Object[] entitis, String[] fieldName) {
        // An empty or null array throws here, while updates and saveList return null for the same
        // input.
        if (entitis == null || entitis.length <= 0) {
            throw new RuntimeException("invalide update ,no data to apply!");
        }

        // 去除 null 值
        List<Object> list = new ArrayList<>();
        for (Object object : entitis) {
            if (object != null) {
                list.add(object);
            }
        }
        entitis = list.toArray();

        // 如果 fieldName 为 null 或者长度为 0
        if (fieldName == null || fieldName.length <= 0) {
            // 对全部属性进行更新
            return updates(entitis);
        }

        @SuppressWarnings("unchecked") Class entityClass = entitis[0].getClass();
        // 获取表名和主键
        String tableName = AnnotationParser.LoadAnnotationStructureStrategy(entitis[0].getClass()).getTableName();
        String idName = AnnotationParser.LoadAnnotationStructureStrategy(entitis[0].getClass()).getIdColumName();

        // 拼接 SQL
        StringBuilder sqlHalfUpdate = new StringBuilder("UPDATE " + tableName + " SET ");
        // Each name becomes a backquoted SET column with a placeholder; for example, {name, age}
        // on table t with key id give UPDATE t SET `name` = ? ,`age` = ?  WHERE id=?.
        for (String key : fieldName) {
            sqlHalfUpdate.append("`").append(key).append("` = ? ,");
        }
        // 删除最后的 ","
        sqlHalfUpdate.deleteCharAt(sqlHalfUpdate.length() - 1);
        sqlHalfUpdate.append(" WHERE ").append(idName).append("=?");
        UniversalLogHolder.d(getClass().getSimpleName(), new StringBuilder("sqlHalfUpdate:").append(sqlHalfUpdate.toString()).toString());

        // Each map's values are bound in order to the placeholders above, so a map has to cover
        // the listed fields and the WHERE id.
        Field[] field = entityClass.getDeclaredFields();
        // 对每个属性设置对应数据
        @SuppressWarnings("unchecked") Map[] fieldMapS = new Map[entitis.length];
        int j = 0;
        for (Object bean : entitis) {
            fieldMapS[j++] = ClassAnalysis.buildFieldsMap(field, bean, true, fieldName);
        }
        // Only the first entity's map is logged.
        UniversalLogHolder.d(getClass().getSimpleName(), new StringBuilder("the FieldMetaData:").append(fieldMapS[0]).toString());
        // 执行操作，并返回结果
        return sqliteTemplate.batchUpdate(sqlHalfUpdate.toString(), new HalfUpdateStatementSetter(fieldMapS));
    }

    /*
     * insert
     */
    @Override
    public long save(Object entity) {
        // A null entity yields -1 without touching the database.
        if (entity == null) {
            return -1;
        }
        saveList(new Object[] { entity });
        return 0;
    }

    /*
     * insert
     */
    @Override
    public long[] saveList(Object[] entitis) {
        // 判断是否为null
        if (entitis == null || entitis.length <= 0) return null;
        // 去除 null 值
        List<Object> list = new ArrayList<>();
        for (Object object : entitis) {
            if (object != null) list.add(object);
        }
        entitis = list.toArray();
        // 验证表是否存在，不存在就建
        checkTableExist(entitis[0].getClass());
        // 获取java属性表
        Field[] field = entitis[0].getClass().getDeclaredFields();
        // 获取表名
        String tableName = AnnotationParser.LoadAnnotationStructureStrategy(entitis[0].getClass()).getTableName();
        // 拼接SQL
        String sqlInsert = SqliteSqlBuilder.getSqlBuilderInstance().doInsertInToTable(tableName, field);
        // The INSERT is built once from the first entity's class, and one field map per entity, in
        // array order, fills its placeholders through InsertStatementSetter.
        @SuppressWarnings("unchecked") Map[] fieldMapS = new Map[entitis.length];
        int j = 0;
        for (Object bean : entitis) {
            fieldMapS[j++] = ClassAnalysis.buildFieldsMap(field, bean);
        }
        // 用于填补 SQL
        InsertStatementSetter internalStatementSetter = new InsertStatementSetter(fieldMapS);
        // 执行 Batch 操作， 以及 返回 id
        return sqliteTemplate.batchInsert(sqlInsert, internalStatementSetter);
    }

    @Override
    public ResultHelp<Object> find(Class beanClass, MyQueryCondition queryConditions) {
        // A null class gives null. A null condition reads the whole table with no WHERE, LIMIT,
        // parameters or ordering; otherwise every condition field is passed through.
        return beanClass == null ? null : queryConditions == null ? getScrollData(beanClass, -1, -1, null, null, null, null, null)
                : getScrollData(beanClass, queryConditions.getFirstindex(), queryConditions.getMaxresult(), queryConditions.getColums(), queryConditions.getWheresql(),
                        queryConditions.getQueryParamsNames(), queryConditions.getQueryParamsTypes(), queryConditions.getOrderby());
    }

    @Override
    public Object find(Class beanClass, long entityID) {
        // Delegates with isrecursion false, which the three-argument find does not read.
        return find(beanClass, entityID, false);
    }
}
