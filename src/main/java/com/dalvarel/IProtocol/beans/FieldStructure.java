/*
 * Describes one table column by its name, data type and primary-key flag. It is a smaller form of
 * TableFieldStructure with no nullability, index or validation data, and it has no no-argument
 * constructor, so every instance is built with all three values.
 */
package com.dalvarel.IProtocol.beans;

/**
 * FieldStructure
 * 数据表字段结构实体类
 */
public class FieldStructure
{
    /**
     * 字段名字
     */
    private String attributeName;

    /**
     * 字段的数据类型
     */
    private JDataTypes attributeDataType;

    /**
     *主键标志
     */
    private boolean isPrimaryKey;

    /**
     * Values are stored as given, and nothing rejects a null name or type.
     */
    public FieldStructure(String attributeName, JDataTypes attributeDataType, boolean isPrimaryKey) {
        this.attributeName = attributeName;
        this.attributeDataType = attributeDataType;
        this.isPrimaryKey = isPrimaryKey;
    }

    public JDataTypes getAttributeDataType() {
        return attributeDataType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Accessor for the primary-key flag; the doubled "Is" prefix comes from a boolean field that
     * is itself named isPrimaryKey.
     */
    public boolean isIsPrimaryKey() {
        return isPrimaryKey;
    }

    public void setAttributeDataType(JDataTypes attributeDataType) {
        this.attributeDataType = attributeDataType;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setIsPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    /**
     * The data type prints through its own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "FieldStructure{" +
                "attributeName=" + attributeName +
                ", attributeDataType=" + attributeDataType +
                ", isPrimaryKey=" + isPrimaryKey +
                '}';
    }
}
