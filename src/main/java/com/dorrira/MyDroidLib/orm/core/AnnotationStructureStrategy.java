/*
 * Holds the reflected table description that AnnotationParser builds: table and id column names
 * plus the field arrays for plain columns and both relation kinds. Instances are shared through
 * the parser's cache, so setter calls made after building affect every later lookup of that class.
 */
package com.dorrira.MyDroidLib.orm.core;

import java.lang.reflect.Field;

public class AnnotationStructureStrategy {
    /**the table name*/
    private String tableName;
	/**the column name of the table id*/
    private String IdColumName;
	/**arrays of the fields names of the simple annotation*/
    private String[] simpleFieldsNames;
    /**
     * The first field marked MyId, or null when the class has none.
     */
    private Field    idField;
    /**
     * Fields marked MyColumn; simpleFields[i] is stored under the column name
     * simpleFieldsNames[i]. Null, not empty, when the class has none.
     */
    private Field[] simpleFields;
	/**arrays of the fields one to one */
    private Field[] fieldOneToOne;
	/**arrays of the fields one to many*/
    private Field[] fieldOneToMany;

    public Field[] getFieldOneToMany() {
        return fieldOneToMany;
    }

    public Field[] getFieldOneToOne() {
        return fieldOneToOne;
    }

    public String getIdColumName() {
        return IdColumName;
    }

    public Field getIdField() {
        return idField;
    }

    public Field[] getSimpleFields() {
        return simpleFields;
    }

    public String[] getSimpleFieldsNames() {
        return simpleFieldsNames;
    }

    public String getTableName() {
        return tableName;
    }

    public void setFieldOneToMany(Field[] fieldOneToMany) {
        this.fieldOneToMany = fieldOneToMany;
    }

    public void setFieldOneToOne(Field[] fieldOneToOne) {
        this.fieldOneToOne = fieldOneToOne;
    }

    public void setIdColumName(String idColumName) {
        IdColumName = idColumName;
    }

    public void setIdField(Field idField) {
        this.idField = idField;
    }

    public void setSimpleFields(Field[] simpleFields) {
        this.simpleFields = simpleFields;
    }

    public void setSimpleFieldsNames(String[] simpleFieldsNames) {
        this.simpleFieldsNames = simpleFieldsNames;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The arrays are appended through their default toString, so they print as type and hash text
     * rather than their elements.
     */
    @Override
    public String toString() {
        return "AnnotationStructureStrategy{" +
                "tableName=" + tableName +
                ", IdColumName=" + IdColumName +
                ", simpleFieldsNames=" + simpleFieldsNames +
                ", fieldOneToOne=" + fieldOneToOne +
                ", fieldOneToMany=" + fieldOneToMany +
                '}';
    }
}
