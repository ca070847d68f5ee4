/*
 * Turns an entity instance into a map from 1-based statement position to FieldMetaData holding
 * each column's detected type, value and name, which CompiledStatementBuilder then binds by key.
 * Given a list of column names, each MyColumn field is placed at its index in that list plus one
 * and fields not in the list are skipped; without one, MyColumn fields are numbered 1, 2, 3 in the
 * order of the given array. When the id is requested it is appended after the columns as a long,
 * and its column name comes from AnnotationParser, which needs MyTable and a MyId field on the
 * instance's class.
 */
package com.dorrira.MyDroidLib.orm.core;

import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dalvarel.IProtocol.log.UniversalLogHolder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ClassAnalysis {



    /**
     * Column values only, without the id, positioned in field order.
     */
    public static Map<Integer, FieldMetaData> buildFieldsMap(Field[] fields, Object Obj) {
        return buildFieldsMap(fields,  Obj,false);
    }


    /**
     * Logs the object, rejects an empty field array or null object, then uses the field-order
     * layout since no column names are passed.
     */
    public static Map<Integer, FieldMetaData> buildFieldsMap(Field[] fields, Object Obj,boolean containsID) {
        UniversalLogHolder.i("ClassAnalysis", "in buildFieldsMap ================>" + Obj);
        if (fields == null || fields.length <= 0 || Obj == null) {
            throw new RuntimeException("Can not build the FieldMetaData,nullpointer exception!");
        }
        return buildFieldsMap( fields,  Obj,containsID, null);

    }


    /**
     * Null or empty fields or a null object throw at once. A non-empty simpleFieldsNames selects
     * the named layout; null or empty selects the field-order layout.
     */
    public static Map<Integer, FieldMetaData> buildFieldsMap(Field[] fields, Object Obj,boolean containsID,String[] simpleFieldsNames) {
        if (fields == null || fields.length <= 0 || Obj == null) {
            throw new RuntimeException("Can not build the FieldMetaData,nullpointer exception!");
        }
        Map<Integer, FieldMetaData> metas = new HashMap<Integer, FieldMetaData>();

        if(simpleFieldsNames!=null&&simpleFieldsNames.length>0){// only the named columns, positioned by their index in simpleFieldsNames
            // Stays -1 if the id field holds null or a non-Number or its read fails, and that -1
            // is then written as the id value.
            long IDValue = -1l;
            for (Field field : fields) {
                field.setAccessible(true);
                JavaDataTypes dataType;
                // Unlike the field-order layout, this test is not exclusive: a field with both
                // MyId and MyColumn is also handled as a column below.
                if (field.isAnnotationPresent(MyId.class)) {// if the field is the ID field
                    if (containsID) {// need the value of the id field
                        try {
                            Object idObject = field.get(Obj);
                            if (idObject instanceof Number) {
                                IDValue = ((Number) idObject).longValue();
                            }
                        } catch (IllegalArgumentException e) {
                            UniversalLogHolder.e("ClassAnalysis", "IllegalArgumentExceptionB:" + e.getMessage());
                        } catch (IllegalAccessException e) {
                            UniversalLogHolder.e("ClassAnalysis", "IllegalAccessExceptionB:" + e.getMessage());
                        }
                    }
                }
                if (field.isAnnotationPresent(MyColumn.class)) {
                    MyColumn myColumn = field.getAnnotation(MyColumn.class);
                    String theColum = myColumn.ColumnName();
                    // Type detection runs outside the try below, so an unsupported field type
                    // throws IllegalArgumentException out of this method instead of being logged.
                    dataType = FieldTypeDetector.getDataType(field);
                    if(JavaDataTypes.JNull.equals(dataType)){
                        continue;
                    }
                    if ("".equals(theColum) || theColum == null) {
                        theColum = field.getName();
                    }
                    // checkExist gives the first matching index, e.g. names {"name","age"} put age
                    // at position 2. A column not in the list is skipped, and a listed name with
                    // no matching field leaves its position absent from the map.
                    int position = checkExist(simpleFieldsNames,theColum);
                    if(position < 0 ){
                        continue;
                    }
                    Object fieldValue = null;
                    try {
                        // A null non-nullable column throws to the caller before anything is
                        // written.
                        if (field.get(Obj) == null && !myColumn.isColumnNullable()) {
                            throw new RuntimeException("the field is null!the theColum:" + theColum +
                                    " " +
                                    " should not be null!");
                        }

                        // Only the branch matching dataType assigns a value. Primitive getters
                        // return boxed values; null Date and String fields become the empty
                        // string, which CompiledStatementBuilder later binds as 0 and as empty
                        // text respectively.
                        if (JavaDataTypes.JBoolen.equals(dataType)) {
                            fieldValue = field.getBoolean(Obj);
                        }
                        if (JavaDataTypes.JByte.equals(dataType)) {
                            fieldValue = field.getByte(Obj);
                        }
                        if (JavaDataTypes.JChar.equals(dataType)) {
                            fieldValue = field.getChar(Obj);
                        }
                        if (JavaDataTypes.JDate.equals(dataType)) {
                            fieldValue = field.get(Obj) == null ? "" : field.get(Obj);
                        }
                        if (JavaDataTypes.JDouble.equals(dataType)) {
                            fieldValue = field.getDouble(Obj);
                        }
                        if (JavaDataTypes.JFloat.equals(dataType)) {
                            fieldValue = field.getFloat(Obj);
                        }
                        if (JavaDataTypes.JInt.equals(dataType)) {
                            fieldValue = field.getInt(Obj);
                        }
                        if (JavaDataTypes.JLong.equals(dataType)) {
                            fieldValue = field.getLong(Obj);
                        }
                        if (JavaDataTypes.JShort.equals(dataType)) {
                            fieldValue = field.getShort(Obj);
                        }
                        if (JavaDataTypes.JString.equals(dataType)) {
                            fieldValue = field.get(Obj) == null ? "" : field.get(Obj);
                        }
                    } catch (IllegalArgumentException e) {
                        // In this layout a failed read is only logged; the column is still stored
                        // below, with a null value.
                        UniversalLogHolder.e("ClassAnalysis", "IllegalArgumentExceptionC:" + e.getMessage());
                    } catch (IllegalAccessException e) {
                        UniversalLogHolder.e("ClassAnalysis", "IllegalAccessExceptionC:" + e.getMessage());
                    }
                    // Shifted by one because statement binding counts positions from 1.
                    metas.put(position+1, new FieldMetaData(dataType, fieldValue, theColum));
                    UniversalLogHolder.i("ClassAnalysis", "the position===11>"+position+",metas size:"+metas.size());
                }
            }
            // The id goes after every listed name, e.g. three names put it at 4, however many
            // columns were actually found.
            if(containsID){
                Class<?> beanClass = Obj.getClass();
                AnnotationStructureStrategy structureStrategy = AnnotationParser.LoadAnnotationStructureStrategy(beanClass);
                String idColumName = structureStrategy.getIdColumName();
                metas.put(simpleFieldsNames.length+1, new FieldMetaData(JavaDataTypes.JLong,IDValue,idColumName));
            }
            UniversalLogHolder.i("ClassAnalysis", "metas before returing:"+metas.size());

        }else{// all columns, positioned in field order
            JavaDataTypes dataType;
            // Next free position; it advances only when a column is stored, so skipped fields
            // leave no gaps.
            int count = 1;
            long IDValue = -1l;
            for (Field field : fields) {
                field.setAccessible(true);
                // The else-if means an id field is never also treated as a column in this layout,
                // even if it carries MyColumn.
                if (field.isAnnotationPresent(MyId.class)) {// if the field is the ID field
                    if (containsID) {// need the value of the id field
                        try {
                            Object idObject = field.get(Obj);
                            if (idObject instanceof Number) {
                                IDValue = ((Number) idObject).longValue();
                            }
                        } catch (IllegalArgumentException e) {
                            UniversalLogHolder.e("ClassAnalysis", "IllegalArgumentException:" + e.getMessage());
                        } catch (IllegalAccessException e) {
                            UniversalLogHolder.e("ClassAnalysis", "IllegalAccessException:" + e.getMessage());
                        }
                    }
                }
                else if (field.isAnnotationPresent(MyColumn.class)) {
                    MyColumn myColumn = field.getAnnotation(MyColumn.class);
                    String theColum = myColumn.ColumnName();
                    if ("".equals(theColum) || theColum == null) {
                        theColum = field.getName();
                    }
                    Object fieldValue = null;
                    try {
                        // This runs before type detection and only matters for reference fields,
                        // since reading a primitive field never yields null.
                        if (field.get(Obj) == null && !myColumn.isColumnNullable()) {
                            throw new RuntimeException("the field is null!the theColum:" + theColum +
                                    " " +
                                    " should not be null!");
                        }
                        // Here detection is inside the try, so an unsupported type's
                        // IllegalArgumentException is caught below and the column is skipped
                        // rather than failing the call.
                        dataType = FieldTypeDetector.getDataType(field);
                        if(JavaDataTypes.JNull.equals(dataType)){
                            continue;
                        }
                        UniversalLogHolder.i("ClassAnalysis", "the dataType is:"+dataType);
                        if (JavaDataTypes.JBoolen.equals(dataType)) {
                            fieldValue = field.getBoolean(Obj);
                        }
                        if (JavaDataTypes.JByte.equals(dataType)) {
                            fieldValue = field.getByte(Obj);
                        }
                        if (JavaDataTypes.JChar.equals(dataType)) {
                            fieldValue = field.getChar(Obj);
                        }
                        if (JavaDataTypes.JDate.equals(dataType)) {
                            fieldValue = field.get(Obj) == null ? "" : field.get(Obj);
                        }
                        if (JavaDataTypes.JDouble.equals(dataType)) {
                            fieldValue = field.getDouble(Obj);
                        }
                        if (JavaDataTypes.JFloat.equals(dataType)) {
                            fieldValue = field.getFloat(Obj);
                        }
                        if (JavaDataTypes.JInt.equals(dataType)) {
                            fieldValue = field.getInt(Obj);
                        }
                        if (JavaDataTypes.JLong.equals(dataType)) {
                            fieldValue = field.getLong(Obj);
                        }
                        if (JavaDataTypes.JShort.equals(dataType)) {
                            fieldValue = field.getShort(Obj);
                        }
                        if (JavaDataTypes.JString.equals(dataType)) {
                            fieldValue = field.get(Obj) == null ? "" : field.get(Obj);
                        }
                    } catch (IllegalArgumentException e) {
                        UniversalLogHolder.e("ClassAnalysis", "IllegalArgumentExceptionA:" + e.getMessage());
                        // A column that fails to read is skipped without using a position, so
                        // positions stay consecutive.
                        continue;
                    } catch (IllegalAccessException e) {
                        UniversalLogHolder.e("ClassAnalysis", "IllegalAccessExceptionA:" + e.getMessage());
                        continue;
                    }
                    // Columns are numbered in the order of the fields array, e.g. fields id, name,
                    // age give name 1 and age 2.
                    metas.put(count, new FieldMetaData(dataType, fieldValue, theColum));
                    count++;
                }
            }
            // The id takes the next number after the last stored column, e.g. 3 in the example
            // above.
            if(containsID){
                Class<?> beanClass = Obj.getClass();
                AnnotationStructureStrategy structureStrategy = AnnotationParser.LoadAnnotationStructureStrategy(beanClass);
                String idColumName = structureStrategy.getIdColumName();
                metas.put(count, new FieldMetaData(JavaDataTypes.JLong,IDValue,idColumName));
            }
        }
        return metas;
    }

    /**
     * Returns the index of the first exactly equal, case-sensitive name, or -1 for a null or empty
     * column or no match. With a name listed twice only its first index is ever returned.
     */
    private static int checkExist(String[] simpleFieldsNames, String theColum) {
        int position = -1;
        if(theColum==null||"".equals(theColum))return position;
        for(int i = 0;i<simpleFieldsNames.length;i++){
            if(theColum.equals(simpleFieldsNames[i])){
                position = i;
                break;
            }
        }
        return position ;
    }

}
