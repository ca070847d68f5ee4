/*
 * Full description of one table column: name, description, data type, and flags for primary key,
 * nullability, uniqueness, index and searchability, plus a default value and a regular expression
 * kept as text. It is a mutable bean, built through one of three constructors and then adjusted
 * through setters. Nothing here enforces any relation between the flags, so a column can be marked
 * both primary key and nullable. The regular expression is only stored and is never compiled or
 * applied here.
 */
package com.dalvarel.IProtocol.beans;

/**
 * TableFieldStructure
 * 数据表字段结构实体类
 */
public class TableFieldStructure
{
    /**
     * 字段名字
     */
    private String attributeName;

    /**
     * 字段描述
     */
    private String attributeDesc;

    /**
     * 字段的数据类型
     */
    private JDataTypes attributeDataType;

    /**
     *主键标志
     */
    private boolean isPrimaryKey;

    /**
     * 空值标志
     */
    private boolean nullable;

    /**
     * 唯一标志
     */
    private boolean isUnique;

    /**
     * 索引标志
     */
    private boolean isIndex;

    /**
     * 搜索标志
     */
    private boolean searchable;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     *正则表达式
     */
    private String regexPattern;

    /**
     * Leaves every flag false and every reference null, so the column starts with no name, type,
     * default or pattern.
     */
    public TableFieldStructure(){}

    public JDataTypes getAttributeDataType() {
        return attributeDataType;
    }

    public String getAttributeDesc() {
        return attributeDesc;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getRegexPattern() {
        return regexPattern;
    }

    /**
     * The index, primary-key and unique accessors carry a doubled "Is" because their fields
     * already start with "is"; nullable and searchable do not.
     */
    public boolean isIsIndex() {
        return isIndex;
    }

    public boolean isIsPrimaryKey() {
        return isPrimaryKey;
    }

    public boolean isIsUnique() {
        return isUnique;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setAttributeDataType(JDataTypes attributeDataType) {
        this.attributeDataType = attributeDataType;
    }

    public void setAttributeDesc(String attributeDesc) {
        this.attributeDesc = attributeDesc;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setIsIndex(boolean isIndex) {
        this.isIndex = isIndex;
    }

    public void setIsPrimaryKey(boolean isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public void setIsUnique(boolean isUnique) {
        this.isUnique = isUnique;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setRegexPattern(String regexPattern) {
        this.regexPattern = regexPattern;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    /**
     * Prints every field in declaration order, with nulls shown as "null".
     */
    @Override
    public String toString() {
        return "TableFieldStructure{" +
                "attributeName=" + attributeName +
                ", attributeDesc=" + attributeDesc +
                ", attributeDataType=" + attributeDataType +
                ", isPrimaryKey=" + isPrimaryKey +
                ", nullable=" + nullable +
                ", isUnique=" + isUnique +
                ", isIndex=" + isIndex +
                ", searchable=" + searchable +
                ", defaultValue=" + defaultValue +
                ", regexPattern=" + regexPattern +
                '}';
    }

    /**
     * Short form for the common case: it sets only the name, the type and the primary-key and
     * nullable flags. The description, default and pattern stay null, and the unique, index and
     * searchable flags stay false.
     */
    public TableFieldStructure(String attributeName, JDataTypes attributeDataType, boolean isPrimaryKey, boolean nullable) {
        this.attributeName = attributeName;
        this.attributeDataType = attributeDataType;
        this.isPrimaryKey = isPrimaryKey;
        this.nullable = nullable;
    }

    /**
     * Takes every field in declaration order. The five booleans sit next to each other, so
     * swapping two of them still compiles; match them by position: primary key, nullable, unique,
     * index, searchable.
     */
    public TableFieldStructure(String attributeName, String attributeDesc, JDataTypes attributeDataType, boolean isPrimaryKey, boolean nullable, boolean isUnique, boolean isIndex, boolean searchable, String defaultValue, String regexPattern) {
        this.attributeName = attributeName;
        this.attributeDesc = attributeDesc;
        this.attributeDataType = attributeDataType;
        this.isPrimaryKey = isPrimaryKey;
        this.nullable = nullable;
        this.isUnique = isUnique;
        this.isIndex = isIndex;
        this.searchable = searchable;
        this.defaultValue = defaultValue;
        this.regexPattern = regexPattern;
    }
}
