/*
 * Holds the engine, charset, table name and ordered column list of one table, as filled in by
 * Clazz2TableFields.loadTableFields through addField.
 */
package com.dalvarel.IProtocol.utils;

import com.dalvarel.IProtocol.beans.MySqlCharSet;
import com.dalvarel.IProtocol.beans.TableFieldStructure;
import com.dalvarel.IProtocol.sql.MySqlEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：RemoteTable
 */
public class RemoteTable {
    private MySqlEngine engine;
    private MySqlCharSet charSet;
    private String tableName;

    private final List<TableFieldStructure> tableFieldStructures = new ArrayList<TableFieldStructure>();

    // ====================== Constructors ==========================//
    public RemoteTable(MySqlEngine engine, MySqlCharSet charSet, String tableName) {
        super();
        this.engine = engine;
        this.charSet = charSet;
        this.tableName = tableName;
    }

    /**
     * Leaves engine, charSet and tableName null until the setters are called.
     */
    public RemoteTable() {
        super();
    }

    /**
     * Null fields are dropped silently, and duplicates are kept, since the list does no name
     * check.
     */
    public void addField(TableFieldStructure field) {
        if (field == null) {
            return;
        }
        tableFieldStructures.add(field);
    }

    // ====================== Getters ================================//
    public MySqlCharSet getCharSet() {
        return charSet;
    }

    public MySqlEngine getEngine() {
        return engine;
    }

    /**
     * Returns the backing list itself, so a caller that changes it changes this table, including a
     * table cached by Clazz2TableFields.
     */
    public List<TableFieldStructure> getTableFieldStructures() {
        return tableFieldStructures;
    }

    public String getTableName() {
        return tableName;
    }

    // ======================= Setters ===============================//
    public void setCharSet(MySqlCharSet charSet) {
        this.charSet = charSet;
    }

    public void setEngine(MySqlEngine engine) {
        this.engine = engine;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    //===================== Override Methods =======================//

    @Override
    public String toString() {
        // The column list is printed with each TableFieldStructure's own toString.
        return "RemoteTable{" +
                "engine=" + engine +
                ", charSet=" + charSet +
                ", tableName=" + tableName +
                ", tableFieldStructures=" + tableFieldStructures +
                '}';
    }
}
