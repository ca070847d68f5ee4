/*
 * Maps column types to MySQL column-type strings and infers a field's Java data type by
 * reflection. The builder first asks for the type of a field's declared UniversalDBColumType. If
 * that gives an empty or null string, it infers a JDataTypes value from the field's class and maps
 * that instead.
 */
package com.dalvarel.IProtocol.sql.Clz2Sql;

import com.dalvarel.IProtocol.beans.JDataTypes;
import com.dorrira.MyDroidLib.orm.core.annotation.MyColumn;
import com.dorrira.MyDroidLib.orm.core.annotation.MyId;
import com.dorrira.MyDroidLib.orm.core.annotation.MyOneToOne;
import com.dalvarel.IProtocol.sql.annotation.UniversalDBColumType;

import java.lang.reflect.Field;

public class MySqlColumTypeDetector implements ColumTypeDetector {



	/**
	 * Each matched type returns its SQL text padded with a space on each side, so callers can
	 * concatenate it directly.
	 */
	@Override
	public String getColumType(JDataTypes datatype) {
		if(datatype==null)throw new RuntimeException("invalide datatype null JavaDataTypes");
		if(datatype.equals(JDataTypes.JByte)){return (" CHAR(1) ");}
		
		if(datatype.equals(JDataTypes.JShort)){return (" INTEGER ");}
		
		if(datatype.equals(JDataTypes.JFloat)){return (" FLOAT ");}

		if(datatype.equals(JDataTypes.JDouble)){return (" DOUBLE ");}
		
		if(datatype.equals(JDataTypes.JInt)){return (" INTEGER ");}
		
		if(datatype.equals(JDataTypes.JLong)){return (" BIGINT ");}
		
		if(datatype.equals(JDataTypes.JBoolean)){return (" BOOLEAN ");}

		if(datatype.equals(JDataTypes.JString)){return (" LONGTEXT ");}
		
		if(datatype.equals(JDataTypes.JChar1)){return (" CHAR(1) ");}
		
		if(datatype.equals(JDataTypes.JDate)){return (" DATETIME ");}
		
		// An unmatched type gives an empty string rather than an exception; the builder treats
		// empty the same as null.
		return "";
	}


	/**
	 * Returns null for fields that carry none of MyColumn, MyId or MyOneToOne. Otherwise it
	 * matches substrings of the lower-cased type name.
	 */
	@Override
	public JDataTypes getJavaDataType(Field field) {
		if(field==null){
			throw new IllegalArgumentException("the Field is null!");
		}
		if(field.getType()==null){
			throw new IllegalArgumentException("field.getType() == null");
		}
		
		
		boolean isMyColumn=field.isAnnotationPresent(MyColumn.class);
		boolean isMyId=field.isAnnotationPresent(MyId.class);
		boolean isMyOneToOne=field.isAnnotationPresent(MyOneToOne.class);
		if(!(isMyColumn||isMyId||isMyOneToOne)){
			return null;
		}
		
		if(field.isAnnotationPresent(MyOneToOne.class)){
			
		}
		
		// Primitives print as their keyword (for example "long"), and classes print as "class "
		// plus the qualified name. The checks below run in order, and the first contained
		// substring wins.
		String classname=field.getType().toString().toLowerCase();

		if(classname.contains("byte")){return JDataTypes.JByte;}
		
		if(classname.contains("short")){return JDataTypes.JShort;}
		
		if(classname.contains("float")){return JDataTypes.JFloat;}

		if(classname.contains("double")){return JDataTypes.JDouble;}
		
		if(classname.contains("int")){return JDataTypes.JInt;}
		
		if(classname.contains("long")){return JDataTypes.JLong;}
		
		if(classname.contains("boolean")){return JDataTypes.JBoolean;}
		
		if(classname.contains("string")){return JDataTypes.JString;}
		
		if(classname.contains("char")){return JDataTypes.JChar1;}
		
		if(classname.contains("date")){return JDataTypes.JDate;}
		// Any type not matched above is treated as a string.
		return JDataTypes.JString;
	}


	/**
	 * Only the VarChar constants give a bounded length here; all other constants map to the same
	 * text as their JDataTypes counterpart.
	 */
	@Override
	public String getColumType(UniversalDBColumType dBColumType) {
		if(dBColumType==null)throw new RuntimeException("invalide datatype null JavaDataTypes");
		if(UniversalDBColumType.DBColumByte.equals(dBColumType)){return (" CHAR(1) ");}
		
		if(UniversalDBColumType.DBColumShort.equals(dBColumType)){return (" INTEGER ");}
		
		if(UniversalDBColumType.DBColumFloat.equals(dBColumType)){return (" FLOAT ");}

		if(UniversalDBColumType.DBColumDouble.equals(dBColumType)){return (" DOUBLE ");}
		
		if(UniversalDBColumType.DBColumInt.equals(dBColumType)){return (" INTEGER ");}
		
		if(UniversalDBColumType.DBColumLong.equals(dBColumType)){return (" BIGINT ");}
		
		if(UniversalDBColumType.DBColumBoolean.equals(dBColumType)){return (" BOOLEAN ");}
		
		if(UniversalDBColumType.DBColumDate.equals(dBColumType)){return (" DATETIME ");}
		
	    if(UniversalDBColumType.DBColumChar.equals(dBColumType)){return (" CHAR(1) ");}

		if(UniversalDBColumType.DBColumString.equals(dBColumType)){return (" LONGTEXT ");}
		
		if(UniversalDBColumType.DBColumVarChar8.equals(dBColumType)){return " VARCHAR(8) ";}
		
		if(UniversalDBColumType.DBColumVarChar16.equals(dBColumType)){return " VARCHAR(16) ";}
		
		if(UniversalDBColumType.DBColumVarChar32.equals(dBColumType)){return " VARCHAR(32) ";}
		
		if(UniversalDBColumType.DBColumVarChar64.equals(dBColumType)){return " VARCHAR(64) ";}
		
		if(UniversalDBColumType.DBColumVarChar128.equals(dBColumType)){return " VARCHAR(128) ";}
		
		if(UniversalDBColumType.DBColumVarChar255.equals(dBColumType)){return " VARCHAR(256) ";}
		
		// DBColumNull returns null, which makes the builder fall back to the field's Java type;
		// any other unlisted constant throws.
		if(UniversalDBColumType.DBColumNull.equals(dBColumType)){return null;}
		throw new RuntimeException("invalide datatype null JavaDataTypes");
	}

}
