/*
 * Carries one value to be bound: its detected type, the value read from the bean and its column
 * name. ClassAnalysis fills it; CompiledStatementBuilder uses the type and value, while the column
 * name is only carried along.
 */
package com.dorrira.MyDroidLib.orm.core;

public class FieldMetaData {
    /**
     * Selects which bind call CompiledStatementBuilder makes for dataValue.
     */
    private JavaDataTypes jDataType;
    private Object dataValue;
    private String  columName;

    public FieldMetaData() {
        super();
    }
    public FieldMetaData(JavaDataTypes javaDataType, Object dataValue, String columName) {
        super();
        this.jDataType = javaDataType;
        this.dataValue = dataValue;
        this.columName = columName;
    }

    public String getColumName() {
        return columName;
    }

    public Object getDataValue() {
        return dataValue;
    }

    public JavaDataTypes getjDataType() {
        return jDataType;
    }

    public void setColumName(String columName) {
        this.columName = columName;
    }

    public void setDataValue(Object dataValue) {
        this.dataValue = dataValue;
    }

    public void setjDataType(JavaDataTypes jDataType) {
        this.jDataType = jDataType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FieldMetaData{");
        sb.append("jDataType=").append(jDataType);
        sb.append(", dataValue=").append(dataValue);
        sb.append(", columName=").append(columName);
        sb.append('}');
        return sb.toString();
    }
}
