/*
 * Reads the mapping annotations on an entity class by reflection and packs them into an
 * AnnotationStructureStrategy: the table name from @MyTable, the id column and id field from
 * @MyId, and the fields marked @MyColumn, @MyOneToOne and @MyOneToMany.
 * LoadAnnotationStructureStrategy drives the work through getTableName (via getTlb),
 * getTableIdColumName and getIdField. It then caches the result per class in a static map, so each
 * class is parsed once and later calls share that instance. The helpers throw RuntimeException
 * when the class, its @MyTable, its declared fields or its id column are missing. getIdValue reads
 * an instance's id and returns -1 when none is read.
 */
package com.dalvarel.IProtocol.sql.Clz2Sql;

import com.dalvarel.IProtocol.log.UniversalLogHolder;
import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyOneToMany;
import com.dorrira.MyDroidLib.orm.core.annotation.MyOneToOne;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * AnnotationParser
 * 对指定的实体类进行注解结构解析工具,装载注解结构策略对象
 */
public class AnnotationParser
{
    /**
     * 结构策略对象缓存
     */
    private final static Map<Class, AnnotationStructureStrategy> annotationStructureStrategyCache = new HashMap<Class, AnnotationStructureStrategy>();

    /**
     * 结构解析核心方法,装载结构策略对象
     * @param clazz Class类
     * @return AnnotationStructureStrategy
     */
    public static AnnotationStructureStrategy LoadAnnotationStructureStrategy(Class clazz)
    {
        // A null class yields null here instead of the exceptions the helpers throw for null.
        if(null == clazz)
        {
            return null;
        }
        AnnotationStructureStrategy strategy = null;

        // get returns null both for an absent key and for a key mapped to null, so containsKey
        // decides; a class is only ever stored with a non-null strategy.
        AnnotationStructureStrategy cached = annotationStructureStrategyCache.get(clazz);
        if(annotationStructureStrategyCache.containsKey(clazz))
        {
            return cached;
        }
        // These two calls run first and throw when the class lacks @MyTable or a @MyId field, so
        // such a class is never cached and fails again on every call.
        String tableName = getTableName(clazz);
        String idColumName = getTableIdColumName(clazz);
        // A @MyId field was found above, so getIdField below returns that same first field and
        // idField is non-null here.
        strategy = new AnnotationStructureStrategy();

        // 设置表名
        strategy.setTableName(tableName);
        // 设置主键id字段列名
        strategy.setIdColumName(idColumName);
        // 设置主键id属性字段
        strategy.setIdField(getIdField(clazz));

        // 该类的字段集合
        Field[] fields = clazz.getDeclaredFields();

        // ========简单数据集合========
        // 简单数据列名集合
        List<String> simpleFieldsNameList = null;
        // 简单数据属性字段集合
        List<Field> simpleFieldList = null;

        // ========一对多字段集合========
        List<Field> oneToManyFieldList = null;

        // ========一对一字段集合========
        List<Field> oneToOneFieldList = null;

        // Only fields declared on this class are scanned, not inherited ones. The three checks are
        // independent, so a field carrying several of the annotations lands in several lists.
        for(Field field : fields)
        {
            // Opens private fields for the reflective reads and writes done by code that later
            // receives these Field objects.
            field.setAccessible(true);
            // 简单数据解析
            if(field.isAnnotationPresent(MyColumn.class))
            {
                MyColumn sp = field.getAnnotation(MyColumn.class);
                // Lists are created lazily, so when a class has no field of a kind, that list
                // stays null and the matching array in the strategy is null rather than empty;
                // callers must check for null.
                if(simpleFieldsNameList == null)
                {
                    simpleFieldsNameList = new ArrayList<String>();
                }
                if(simpleFieldList == null)
                {
                    simpleFieldList = new ArrayList<Field>();
                }
                String simpleFieldName = sp.ColumnName();
                // An empty ColumnName falls back to the Java field name: a field "age" with
                // @MyColumn and no name maps to column "age".
                if("".equals(simpleFieldName) || null == simpleFieldName)
                {
                    simpleFieldName = field.getName();
                }
                simpleFieldsNameList.add(simpleFieldName);
                // Name and field are added in the same step, so index i of the names array always
                // matches index i of the fields array.
                simpleFieldList.add(field);
            }
            // 一对一
            if(field.isAnnotationPresent(MyOneToOne.class))
            {
                if(null == oneToOneFieldList)
                {
                    oneToOneFieldList = new ArrayList<Field>();
                }
                oneToOneFieldList.add(field);
            }

            // 一对多
            if(field.isAnnotationPresent(MyOneToMany.class))
            {
                if(null == oneToManyFieldList)
                {
                    oneToManyFieldList = new ArrayList<Field>();
                }
                oneToManyFieldList.add(field);
            }
        }

        // 一对一字段集合
        Field[] fieldOneToOne = null;
        // Copies the list into an array in insertion order, which follows the order
        // getDeclaredFields returned.
        if(null != oneToOneFieldList)
        {
            fieldOneToOne = new Field[oneToOneFieldList.size()];
            Iterator<Field> iterator = oneToOneFieldList.iterator();
            int i = 0;
            while(iterator.hasNext())
            {
                Field field = iterator.next();
                fieldOneToOne[i] = field;
                i++;
            }
        }

        // 一对多字段集合
        Field[] fieldOneToMany = null;
        if(null != oneToManyFieldList)
        {
            fieldOneToMany = new Field[oneToManyFieldList.size()];
            Iterator<Field> iterator = oneToManyFieldList.iterator();
            int i = 0;
            while(iterator.hasNext())
            {
                Field field = iterator.next();
                fieldOneToMany[i] = field;
                i++;
            }
        }

        // 简单数据属性名字段集合
        String[] tmpSimpleFieldsNames = null;
        // Keeps the same order as the simple-field list, which preserves the name-to-field
        // pairing.
        if(null != simpleFieldsNameList)
        {
            tmpSimpleFieldsNames = new String[simpleFieldsNameList.size()];
            Iterator<String> iterator = simpleFieldsNameList.iterator();
            int j = 0;
            while(iterator.hasNext())
            {
                String simpleFieldsName = iterator.next();
                tmpSimpleFieldsNames[j] = simpleFieldsName;
                j++;
            }
        }

        // 数据字段集合
        Field[] tmpSimpleFields = null;
        if(null != simpleFieldList)
        {
            tmpSimpleFields = new Field[simpleFieldList.size()];
            Iterator<Field> iterator = simpleFieldList.iterator();
            int k = 0;
            while(iterator.hasNext())
            {
                Field simpleField = iterator.next();
                tmpSimpleFields[k] = simpleField;
                k++;
            }
        }

        // Arrays still null because no field carried that annotation are stored as null.
        strategy.setFieldOneToOne(fieldOneToOne);
        strategy.setFieldOneToMany(fieldOneToMany);
        strategy.setSimpleFieldsNames(tmpSimpleFieldsNames);
        strategy.setSimpleFields(tmpSimpleFields);
        // 存入缓存
        annotationStructureStrategyCache.put(clazz,strategy);
        // Reached only after all checks passed, so the returned strategy always has a table name
        // and an id column.
        return strategy;
    }


    /**
     * 获取实体类里面的id值字段
     */
    public static Field getIdField(Class clazz)
    {
        // Returns the first field carrying @MyId in declared-field order, or null if none does;
        // only a null class or a class with no declared fields throws.
        Field idField = null;
        if(null == clazz)
        {
            throw new RuntimeException("the classType is null!");
        }
        Field[] declaredFields = clazz.getDeclaredFields();
        if(null == declaredFields || declaredFields.length <= 0)
        {
            throw new RuntimeException("the class fields are null!");
        }

        for(Field field : declaredFields)
        {
            MyId myIdAnno = field.getAnnotation(MyId.class);
            if(null == myIdAnno)
            {
                continue;
            }
            else
            {
                idField = field;
                break;
            }
        }
        return idField;
    }


    /**
     * 获取对象的id对应的值
     */
    public static long getIdValue(Object o)
    {
        // Stays -1 when no @MyId field is found or reading it fails, so -1 means no id was read.
        long idValue = -1L;

        if(null == o)
        {
            throw new RuntimeException("the Object is null,no id value to get!");
        }
        // Uses the object's runtime class, so the @MyId field must be declared on that exact
        // class, not on a superclass.
        Field[] declaredFields = o.getClass().getDeclaredFields();
        if(null == declaredFields || declaredFields.length <= 0)
        {
            throw new RuntimeException("no DeclaredFields value to get!");
        }
        for(Field field : declaredFields)
        {
            try
            {
                field.setAccessible(true);
                MyId myIdAnno = field.getAnnotation(MyId.class);
                if(null == myIdAnno)
                {
                    continue;
                }
                else
                {
                    // getLong reads long fields and widens byte, short, int and char; a field of
                    // any other type, such as a Long wrapper, raises IllegalArgumentException.
                    idValue = field.getLong(o);
                    break;
                }
            }
            catch(IllegalArgumentException e)
            {
                // Failures are logged and the loop goes on to the next field, so a failed read
                // ends with -1 unless a later @MyId field reads successfully.
                UniversalLogHolder.e(Class.class.getSimpleName(),"IllegalArgumentException:"+e.getMessage());
            }
            catch(IllegalAccessException e)
            {
                UniversalLogHolder.e(Class.class.getSimpleName(),"IllegalAccessException:"+e.getMessage());
            }
        }
        return idValue;
    }


    /**
     * 获取表的id列的名字
     */
    public static String getTableIdColumName(Class clazz)
    {
        if(null == clazz)
        {
            throw new RuntimeException("the classType is null!");
        }
        Field[] declaredFields = clazz.getDeclaredFields();
        if(null == declaredFields || declaredFields.length <= 0)
        {
            throw new RuntimeException("the class fields are null!");
        }

        // Stays null if no field carries @MyId, and the check after the loop turns that into an
        // exception.
        String columName = null;
        for(Field field : declaredFields)
        {
            MyId myIdAnno = field.getAnnotation(MyId.class);
            if(null == myIdAnno)
            {
                continue;
            }
            else
            {
                columName = myIdAnno.IdColumName();
                // An empty IdColumName falls back to the field name: @MyId on a field "id" with no
                // column name gives column "id".
                if("".equals(columName) || null == columName)
                {
                    columName = field.getName();
                }
                break;
            }
        }

        if("".equals(columName) || null == columName)
        {
            throw new RuntimeException("the table id colum field is null!");
        }

        return columName;
    }


    /**
     * 获取表名
     */
    public static String getTableName(Class clazz)
    {
        // getTlb already throws when the annotation is absent, so the null check below is a second
        // guard.
        MyTable tlb = getTlb(clazz);
        if( null == tlb)
        {
            throw new RuntimeException("the MyTable Annotation is null!");
        }
        String result = tlb.tableName();
        // An empty tableName falls back to the class's simple name: a class User with a bare
        // @MyTable maps to table "User".
        if("".equals(result)|| null == result)
        {
            result = clazz.getSimpleName();
        }
        // getSimpleName is empty for an anonymous class, and that is the case this rejects.
        if("".equals(result))
        {
            throw new RuntimeException("the table name in SQL is null!");
        }
        return result;
    }



    /**
     * 获取表对象
     */
    public static MyTable getTlb(Class classType)
    {
        if(null == classType)
        {
            throw new RuntimeException("the classType is null!");
        }
        // Checks presence first, so a missing annotation gives a message that names the class.
        boolean annotationPresent = classType.isAnnotationPresent(MyTable.class);
        if(annotationPresent)
        {
            // The raw Class type makes getAnnotation return a plain Annotation, hence the cast.
            MyTable table = (MyTable) classType.getAnnotation(MyTable.class);
            if(null == table)
            {
                throw new RuntimeException("the MyTable Annotation is null!");
            }
            return table;
        }
        else
        {
            throw new RuntimeException("the MyTable Annotation is not there!" + "class is:" + classType);
        }
    }
}
