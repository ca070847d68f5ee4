/*
 * Holds the parsed mapping of one entity class as AnnotationParser builds it: table name, id
 * column name, the id Field, the simple-column fields with their column names, and the one-to-one
 * and one-to-many fields. The parser fills it through setters and caches one instance per class,
 * so every caller working with the same class shares it.
 */
package com.dalvarel.IProtocol.sql.Clz2Sql;

import java.lang.reflect.Field;

/**
 * AnnotationStructureStrategy
 * 实体类结构策略实例:解析@MyTable标注的实体类相关数据结构
 */
public class AnnotationStructureStrategy
{
    /**
     * 表名
     */
    private String tableName;

    /**
     * 主键字段对应的SQL端列名Id
     */
    private String IdColumName;

    /**
     * 主键的Java-Field对象
     */
    private Field idField;

    /**
     * 简单数据字段集合
     */
    private Field[] simpleFields;

    /**
     * 简单数据字段名数组
     */
    private String[] simpleFieldsNames;

    /**
     * 一对一复杂数据字段集合
     */
    private Field[] fieldOneToOne;

    /**
     * 一对多复杂数据字段集合
     */
    private Field[] fieldOneToMany;

    public AnnotationStructureStrategy(){}

    /**
     * Returns the stored array itself, not a copy, so changing an element alters the cached
     * strategy for every later caller. Each of the four array getters returns null when the class
     * had no field of that kind.
     */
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

    /**
     * Same index order as getSimpleFieldsNames: simpleFields[i] is stored under column
     * simpleFieldsNames[i].
     */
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
     * The arrays are concatenated directly, so they print as type and hash code rather than their
     * contents; idField and simpleFields are left out.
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
