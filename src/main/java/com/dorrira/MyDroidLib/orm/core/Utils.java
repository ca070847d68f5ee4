package com.dorrira.MyDroidLib.orm.core;

import java.util.Map;

/**
 * @TODO 基础的工具方法类
 */
public class Utils {

    /**
     * @TODO 操作 map ，生成 order by 语句
     * @return order by 语句
     */
    public static String buildOrderby(Map<String, String> orderby) {
        // Null or empty map gives "". Entries follow the map's iteration order, so a LinkedHashMap
        // keeps the caller's order. {id=asc, name=desc} gives " ORDER BY id asc,name desc".
        StringBuilder sql = new StringBuilder("");
        if (orderby != null && orderby.size() > 0) {
            sql.append(" ORDER BY ");
            for(String column : orderby.keySet()) {
                sql.append(column);
                sql.append(" ");
                sql.append(orderby.get(column));
                sql.append(",");
            }
            sql.deleteCharAt(sql.length() - 1);
        }
        return sql.toString();
    }

    /**
     * @TODO 生成select 后面的字段，如 a ,b ,c...
     * @return " a , b , c "
     * warning ,第一个字符有空格
     */
	public static String buildProjection(String[] colums) {
		String col = "";
		if (colums == null || colums.length == 0) {
			return "";
		} else {
			for (String s : colums) {
				col += " " + s + " ,";
			}
			// Only the trailing comma is cut, so {"a","b"} gives " a , b " with spaces at both
			// ends.
			return col.substring(0, col.length() - 1);
		}
	}

    /**
     * @TODO 用表名作前缀，生成projection
     * @return " a.x , a.y "
     */
	public static String buildProjectionWithTableName(String tablename, String[] colums) {
		String col = "";
		if (colums == null || colums.length == 0) {
			return "";
		} else {
			for (String s : colums) {
				col = col + " " + tablename + "." + s + " ,";
			}
			// Cuts the comma left after the last column.
			return col.substring(0, col.length() - 1);
		}
	}
	
}
