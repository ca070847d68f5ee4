/*
 * Reads the ORM annotations on an entity class by reflection and packs them into an
 * AnnotationStructureStrategy: the table name from MyTable, the id column and id field from the
 * first MyId field, and the fields carrying MyColumn, MyOneToOne and MyOneToMany.
 * LoadAnnotationStructureStrategy builds each description once and keeps it in a static map keyed
 * by class, so later calls for that class get the same instance. The private helpers throw
 * RuntimeException when a class lacks MyTable or a MyId field, so any class passed in must carry
 * both. getIdValue reads an instance's id value separately and does not use the cache.
 */
package com.dorrira.MyDroidLib.orm.core;

import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyOneToMany;
import com.dorrira.MyDroidLib.orm.core.annotation.MyOneToOne;
import com.dorrira.MyDroidLib.orm.core.annotation.MyTable;
import com.dalvarel.IProtocol.log.UniversalLogHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationParser {
    /**
     * Entries are never removed in this code, and a hit hands back the very object stored, so any
     * change made through its setters is seen by every later caller for that class.
     */
    private final static Map<Class, AnnotationStructureStrategy> annotationStructureStrategyCache = new HashMap<Class, AnnotationStructureStrategy>();
    /**
     * Returns null for a null class. On a miss the name helpers run first, so a class without
     * MyTable or without a MyId field throws before anything is cached and will throw again on the
     * next call. Only fields declared by the class itself are scanned, not inherited ones.
     */
    public static AnnotationStructureStrategy LoadAnnotationStructureStrategy(Class clazz) {

        if (clazz == null) {
            return null;
        }

        if (annotationStructureStrategyCache.containsKey(clazz)) {
            return annotationStructureStrategyCache.get(clazz);
        }

        String tableName = getTableName(clazz);
        String tableIdColumName = getTableIdColumName(clazz);

        AnnotationStructureStrategy strategy = new AnnotationStructureStrategy();
        strategy.setTableName(tableName);
        strategy.setIdColumName(tableIdColumName);
        Field idField = getIdField(clazz);
        strategy.setIdField(idField);
        Field[] fields = clazz.getDeclaredFields();

        Field[] fieldOneToOne;
        Field[] fieldOneToMany;

        List<String> simpleFieldsNamesTemp = null;
        List<Field> simpleFieldsTemp = null;
        List<Field> fieldOneToOneTemp = null;
        List<Field> fieldOneToManyTemp = null;

        for (Field field : fields) {
            // Made accessible here because these same Field objects are stored in the strategy and
            // later read even when private.
            field.setAccessible(true);

            // The three annotation checks are independent, so a field carrying several of them
            // appears in each matching list.
            if (field.isAnnotationPresent(MyColumn.class)) {
                MyColumn annotation = field.getAnnotation(MyColumn.class);
                if (simpleFieldsNamesTemp == null) {
                    simpleFieldsNamesTemp = new ArrayList<String>();
                }
                if (simpleFieldsTemp == null) {
                    simpleFieldsTemp = new ArrayList<Field>();
                }
                String columnName = annotation.ColumnName();
                // An empty ColumnName falls back to the field name, e.g. a field age with a bare
                // MyColumn maps to column age. Names and fields are added together, so index i of
                // one list matches index i of the other.
                if ("".equals(columnName) || columnName == null) {
                    columnName = field.getName();
                }
                simpleFieldsNamesTemp.add(columnName);
                simpleFieldsTemp.add(field);
            }

            if (field.isAnnotationPresent(MyOneToOne.class)) {

                if (fieldOneToOneTemp == null)
                    fieldOneToOneTemp = new ArrayList<Field>();
                fieldOneToOneTemp.add(field);

            }

            if (field.isAnnotationPresent(MyOneToMany.class)) {
                if (fieldOneToManyTemp == null)
                    fieldOneToManyTemp = new ArrayList<Field>();
                fieldOneToManyTemp.add(field);
            }

        }
        // A category with no fields ends as null, not as an empty array, so readers of the
        // strategy must check for null before iterating.
        if (fieldOneToOneTemp != null) {
            fieldOneToOne = new Field[fieldOneToOneTemp.size()];
            int i = 0;
            for (Field f : fieldOneToOneTemp) {
                fieldOneToOne[i] = f;
                i++;
            }
        }else{
            fieldOneToOne = null;
        }
        if (fieldOneToManyTemp != null) {
            fieldOneToMany = new Field[fieldOneToManyTemp.size()];
            int i = 0;
            for (Field f : fieldOneToManyTemp) {
                fieldOneToMany[i] = f;
                i++;
            }
        }else {
            fieldOneToMany = null;
        }
        String[] simpleFieldsNames  ;
        if (simpleFieldsNamesTemp != null) {
            simpleFieldsNames = new String[simpleFieldsNamesTemp.size()];
            int i = 0;
            for (String s : simpleFieldsNamesTemp) {
                simpleFieldsNames[i] = s;
                i++;
            }
        }else {
            simpleFieldsNames = null;
        }
        Field[]  simpleFields = null;
        if (simpleFieldsTemp != null) {
           simpleFields = new Field[simpleFieldsTemp.size()];
            int i = 0;
            for (Field f : simpleFieldsTemp) {
                simpleFields[i] = f;
                i++;
            }
        }

        strategy.setFieldOneToOne(fieldOneToOne);
        strategy.setFieldOneToMany(fieldOneToMany);
        strategy.setSimpleFieldsNames(simpleFieldsNames);
        strategy.setSimpleFields(simpleFields);

        annotationStructureStrategyCache.put(clazz, strategy);
        return strategy;
    }



    /**
     * Returns the first field with MyId in declared order, or null if there is none; a class with
     * no declared fields at all throws instead.
     */
    private static Field getIdField(Class classType){

        if (classType == null) throw new RuntimeException("the classType is null!");
        Field[] fields = classType.getDeclaredFields();
        if (fields == null || fields.length <= 0) throw new RuntimeException("the class fields are null!");
        for(Field field:fields){
            MyId annotation = field.getAnnotation(MyId.class);
            if(annotation!=null){
                return field;
            }
        }
        return null;
    }

    /**
     * Reads the first MyId field with getLong, which widens smaller primitives, e.g. an int id 7
     * gives 7. A failed read is logged and the search moves on, so the result is -1 when no MyId
     * field exists or none could be read; a null object or a class with no declared fields throws.
     */
    public static long getIdValue(Object obj){
        if (obj == null) throw new RuntimeException("the Object is null,no id value to get!");
        Field[] fields = obj.getClass().getDeclaredFields();
        if (fields == null || fields.length <= 0) throw new RuntimeException("no DeclaredFields value to get!");
        for(Field field:fields){
            MyId annotation;
            try {
                field.setAccessible(true);
                annotation = field.getAnnotation(MyId.class);
                if(annotation!=null){
                    return field.getLong(obj);
                }
            } catch (IllegalArgumentException e) {
                UniversalLogHolder.e("AnnotationParser", "IllegalArgumentException:"+e.getMessage());
            } catch (IllegalAccessException e) {
                UniversalLogHolder.e("AnnotationParser", "IllegalAccessException:"+e.getMessage());
            }

        }
        return -1l;
    }

    /**
     * Only the first MyId field is used: its IdColumName, or the field name when that is empty.
     * With no MyId field the name stays null and the method throws.
     */
    private static String getTableIdColumName(Class classType){
        if(classType==null) throw new RuntimeException("the classType is null!");
        Field[] fields = classType.getDeclaredFields();
        if(fields==null||fields.length<=0) throw new RuntimeException("the class fields are null!");
        String columnName = null;
        for(Field field:fields){
            MyId annotation = field.getAnnotation(MyId.class);
            if(annotation!=null){
                columnName = annotation.IdColumName();
                if("".equals(columnName)||columnName==null){
                    columnName=field.getName();
                }
                break;
            }
        }
        if("".equals(columnName)||columnName==null) throw new RuntimeException("the table id colum field is null!");
        return  columnName;
    }

    /**
     * Requires MyTable on the class; an empty tableName falls back to the simple class name, e.g.
     * class Person gives table Person. An anonymous class has an empty simple name and so reaches
     * the throw below.
     */
    private static String getTableName(Class classType){
        String tableName;
        if(classType==null) throw new RuntimeException("the classType is null!");
        if(!classType.isAnnotationPresent(MyTable.class)){
            throw new RuntimeException("the MyTable Annotation is not there!class is:"+classType);
        }
        MyTable  annotation = (MyTable)classType.getAnnotation(MyTable.class);
        if(annotation==null) {
            throw new RuntimeException("the MyTable Annotation is null!");
        }
        tableName = annotation.tableName();
        if("".equals(tableName)||tableName==null){
            tableName=classType.getSimpleName();
        }
        if("".equals(tableName)) throw new RuntimeException("the table name in SQL is null!");
        return tableName;
    }


}
