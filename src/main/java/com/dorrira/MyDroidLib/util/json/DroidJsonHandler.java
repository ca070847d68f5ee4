/*
 * Copies values between an object's annotated fields and JSON, in both directions, using
 * reflection. BuildJsonString walks the declared fields of a @JSONClass instance and puts each
 * @JSONField value into a new JSONObject. The key is the annotation's name, or the field's own
 * name when that is empty. ReadJson and ReadMap walk the same fields and assign the values they
 * find under those keys, in a JSONObject or a string map. Each pass picks a conversion by
 * substring tests on the lowercased field type text, and the optional UniversalLogSupporter only
 * receives debug traces.
 */
package com.dorrira.MyDroidLib.util.json;

import com.dalvarel.IProtocol.json.JSONClass;
import com.dalvarel.IProtocol.json.JSONField;
import com.dalvarel.IProtocol.log.UniversalLogSupporter;
import com.dalvarel.itool.TextUtils2;

import java.lang.reflect.Field;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把JSON数据转化成类,或者把CLASS转化成为JSON数据 <br/>
 * 1.类的前面要加@JSONClass<br/>
 * 2.类中每个字段前面要加@JSONField<br/>
 * 3.JSONField 的NAME不能与其它字段同名<br/>
 * 4.int/float/double/boolean可以进行安全转化<br/>
 * 5.DATE类型暂时不支持<br/>
 */
public class DroidJsonHandler {

    /**
     * 从class构造JSON数据
     */
    public static String BuildJsonString(Object classinstance) {
        return BuildJsonString(classinstance, null);
    }
    /**
     * 将JSON数据填入到CLASS中
     */
    public static void ReadJson(Object classInstance, JSONObject inputJSON)
            throws IllegalAccessException, JSONException {
        ReadJson(classInstance, inputJSON, null);
    }
    /**
     * 从一个HASHMAP中填充DATA
     */
    public static void ReadMap(Object classInstance,
            Map<String, String> dataHashMap) throws IllegalAccessException, JSONException {
        ReadMap(classInstance, dataHashMap, null);
    }
    /**
     * 整合下log printer
     */
    private static void logMe(UniversalLogSupporter logWriter,
            String msg) {
    	// A null logger is accepted by every public method, and the overloads without a logger
    	// pass null, so each trace goes through this check instead of calling the logger directly.
    	if(logWriter != null){
    		logWriter.d("DroidJsonHandler", msg);
    	}
    }
    /**
     * 将类数据封装成为JSON语法数据<br/>
     * 从class构造JSON数据
     * @param logWriter 可以为NULL,只是打印一下这个过程
     */
    @SneakyThrows
    public static String BuildJsonString(Object classinstance, UniversalLogSupporter logWriter) {
        // @SneakyThrows lets the checked IllegalAccessException from the reflective reads and the
        // JSONException from put leave this method without being declared, so callers get them
        // unchecked.
        String returnData = null;
        if (classinstance == null) {
            throw new IllegalArgumentException(
                    "instance is null in DroidJsonHandler.WriteJson()");
        }
        Class<?> targetClass = classinstance.getClass();
        if (!targetClass.isAnnotationPresent(JSONClass.class)) {
            throw new RuntimeException(
                    "the JSONClass Annotation is not there!class is:"
                            + targetClass);
        }
        // getDeclaredFields returns only fields declared by this class itself, so annotated fields
        // of a superclass are never written; a class with no declared fields yields null rather
        // than an empty object.
        Field[] fields = targetClass.getDeclaredFields();
        if (fields == null || fields.length == 0) {
            logMe(logWriter, "field is null!");
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (Field field : fields) {
            // setAccessible lets private fields be read; it runs before the annotation test, so
            // fields that are then skipped have also been made accessible.
            field.setAccessible(true);
            JSONField jsonField = null;

            if (!field.isAnnotationPresent(JSONField.class)) {
                logMe(logWriter, "the field " + field
                        + " is not JSONField!");
                continue;
            } else {
                jsonField = field.getAnnotation(JSONField.class);
                logMe(logWriter, "the field " + jsonField
                        + " is JSONField!");
            }

            // An empty annotation name falls back to the Java field name, e.g. a field named count
            // whose annotation name is empty is written under the key "count".
            String jsonKeyName = jsonField.name();

            if (TextUtils2.isEmpty(jsonKeyName)) {
                jsonKeyName = field.getName();
            }
            logMe(logWriter, "the jsonKeyName " + jsonKeyName);

            if (TextUtils2.isEmpty(jsonKeyName)) {
                logMe(logWriter, "the crazy thing is happenning! ");
                continue;
            }

            // The type is matched against the lowercased type text, e.g. "int" for a
            // primitive int field or "class java.lang.string" for a String field, and every
            // matching branch below runs in turn.
            String fieldType = field.getType().toString();
            fieldType = fieldType.toLowerCase();

            // 有的时候就算你拥有这个KEY,也得看看存储的是啥数据类型

            if (fieldType.contains("byte")) {
                // Any type text containing "byte", such as byte or java.lang.Byte, aborts the
                // whole build with an exception, so no JSON is returned for such a class.
                logMe(logWriter, "the data type is byte !");
                throw new RuntimeException(
                        "the JSONClass is not support bytes!");

            }
            if (fieldType.contains("short")) {
                logMe(logWriter, "the data type is short !");
                // Field.getShort reads the value as a primitive short; the float and double
                // branches below read through getFloat and getDouble the same way.
                jsonObject.put(jsonKeyName, field.getShort(classinstance));

            }
            if (fieldType.contains("float")) {
                logMe(logWriter, "the data type is float !");
                jsonObject.put(jsonKeyName, field.getFloat(classinstance));

            }
            if (fieldType.contains("double")) {
                logMe(logWriter, "the data type is double !");
                jsonObject.put(jsonKeyName, field.getDouble(classinstance));
            }
            // Unlike the substring tests, int, long and boolean are matched exactly against the
            // primitive name or the boxed class text, so "class java.lang.integer" matches but
            // another type merely containing "int" does not.
            if (fieldType.equals("int") || fieldType.equals("class java.lang.integer")) {
                logMe(logWriter, "the data type is int !");
                // The boxed value is put as is; in org.json, put with a null value removes the
                // key, so a null Integer, Long, Boolean, String or Character field leaves no key
                // in the output.
                jsonObject.put(jsonKeyName, field.get(classinstance));

            }
            if (fieldType.equals("long") || fieldType.equals("class java.lang.long")) {
                logMe(logWriter, "the data type is long !");
                jsonObject.put(jsonKeyName, field.get(classinstance));
            }
            if (fieldType.equals("boolean") || fieldType.equals("class java.lang.boolean")) {
                logMe(logWriter, "the data type is boolean !");
                jsonObject.put(jsonKeyName, field.get(classinstance));

            }
            // A substring test, so it matches "class java.lang.string" and any other type whose
            // text contains "string".
            if (fieldType.contains("string")) {
                logMe(logWriter, "the data type is string !");
                jsonObject.put(jsonKeyName, field.get(classinstance));

            }
            // Matches both primitive char and "class java.lang.character"; the value goes in as
            // the boxed Character.
            if (fieldType.contains("char")) {
                logMe(logWriter, "the data type is char !");
                jsonObject.put(jsonKeyName, field.get(classinstance));

            }
            // 其他数据类型,坚决不支持
            if (fieldType.contains("date")) {
                // Date fields only produce a trace; no key is put, so they are absent from the
                // output.
                logMe(logWriter, "the data type is date !");

            }

        }
        // The JSON text is built only after every field has been visited, so an exception in any
        // branch means no partial output is returned.
        returnData = jsonObject.toString();
        logMe(logWriter,returnData);
        return returnData;

    }
    /**
     * 将JSON数据填入到CLASS中
     */
    public static void ReadJson(Object classInstance, JSONObject inputJSON,
    		UniversalLogSupporter logWriter) throws IllegalAccessException, JSONException {
        if (classInstance == null || inputJSON == null) {
            throw new IllegalArgumentException(
                    "instance or data is null in DroidJsonHandler.ReadJson()");
        }
        Class<?> targetClass = classInstance.getClass();
        // Unlike BuildJsonString and ReadMap, a missing @JSONClass is silent here: the method
        // returns without touching the instance and raises no exception.
        if (!targetClass.isAnnotationPresent(JSONClass.class)) {
        	//没有JSONCLASS的话就不要往下走了
        	return;
        }
        Field[] fields = targetClass.getDeclaredFields();
        
        // As in BuildJsonString, only fields declared on this class are filled, never inherited
        // ones.
        if (fields == null || fields.length == 0) {
            logMe(logWriter, "field is null!");
            return;
        }
        
        for (Field field : fields) {
           
            field.setAccessible(true);
            JSONField jsonField = null;

            if (!field.isAnnotationPresent(JSONField.class)) {
                logMe(logWriter, "the field " + field
                        + " is not JSONField!");
                continue;
            } else {
                jsonField = field.getAnnotation(JSONField.class);
                logMe(logWriter, "the field " + jsonField
                        + " is JSONField!");
            }

            String jsonKeyName = jsonField.name();

            if (TextUtils2.isEmpty(jsonKeyName)) {
                jsonKeyName = field.getName();
            }
            logMe(logWriter, "the jsonKeyName " + jsonKeyName);

            if (TextUtils2.isEmpty(jsonKeyName)) {
                logMe(logWriter, "the crazy thing is happenning! ");
                continue;
            }

            // 如果有数据，再处理
            String fieldType = field.getType().toString();
            fieldType = fieldType.toLowerCase();

            // 有的时候就算你拥有这个KEY,也得看看存储的是啥数据类型

            boolean hasKeyName = inputJSON.has(jsonKeyName);
            // Keys absent from the JSON leave the field with whatever value it already had, so
            // callers can preset defaults before reading.
            if (!hasKeyName) {
                logMe(logWriter, "the JSONObject does not have "
                        + jsonKeyName + " field!");
                continue;
            }
            // has() is also true for an explicit JSON null, and get then returns JSONObject.NULL
            // rather than null, so the getClass call below does not fail on it.
            Object jsonObjectInfo = inputJSON.get(jsonKeyName);
            // objectType keeps its original case, e.g. "class java.lang.Integer", which is why the
            // int branch below tests the capitalized name.
            String objectType = jsonObjectInfo.getClass().toString();

            logMe(logWriter, "the object value in JSONObject data is:"
                    + jsonObjectInfo);

            // Fields visited before this one have already been assigned, so throwing here leaves
            // the instance partly filled.
            if (fieldType.contains("byte")) {
                logMe(logWriter, "the data type is byte !");
                throw new RuntimeException(
                        "the JSONClass is not support bytes!");

            }
            if (fieldType.contains("short")) {
                logMe(logWriter, "the data type is short !");
                // Text that passes isNumeric is parsed by Short.valueOf, whose
                // NumberFormatException is not caught; other text leaves the field as it was.
                if (TextUtils2.isNumeric(jsonObjectInfo.toString()))
                    field.setShort(classInstance,
                            Short.valueOf(jsonObjectInfo.toString()));

            }
            if (fieldType.contains("float")) {
                logMe(logWriter, "the data type is float !");
                if (TextUtils2.isNumeric(jsonObjectInfo.toString()))

                    field.setFloat(classInstance,
                            Float.valueOf(jsonObjectInfo.toString()));

            }
            if (fieldType.contains("double")) {
                logMe(logWriter, "the data type is double !");
                if (TextUtils2.isNumeric(jsonObjectInfo.toString()))

                    field.setDouble(classInstance,
                            Double.valueOf(jsonObjectInfo.toString()));

            }
            // Because this is a substring test, it matches int, java.lang.Integer and any other
            // type text containing "int"; every matching branch runs in turn.
            if (fieldType.contains("int")) {
                logMe(logWriter, "the data type is int !");
                // 只有JSON中存的是Integer时才赋值
                if (objectType.contains("java.lang.Integer")) {
                    // Only a value that org.json holds as Integer is assigned; a value held as
                    // Double or String, such as a quoted "42", leaves the field unchanged.
                    field.set(classInstance, inputJSON.getInt(jsonKeyName));

                }
            }
            // The long branch parses text like the short one, so a JSON 42 held as Integer still
            // reaches Long.valueOf; Field.set then unboxes the Long for a primitive long field.
            if (fieldType.contains("long")) {
                logMe(logWriter, "the data type is long !");
                if (TextUtils2.isNumeric(jsonObjectInfo.toString()))

                    field.set(classInstance,
                            Long.valueOf(jsonObjectInfo.toString()));
            }
            if (fieldType.contains("boolean")) {
                logMe(logWriter, "the data type is boolean !");
                // org.json getBoolean accepts a Boolean or the strings "true" and "false" in any
                // case; for any other value it throws JSONException, which ends the whole read.
                field.set(classInstance, inputJSON.getBoolean(jsonKeyName));

            }
            if (fieldType.contains("string")) {
                logMe(logWriter, "the data type is string !");
                // The JSON value is assigned only when it is already a String; any other value
                // leaves the field as it was.
                if (jsonObjectInfo instanceof String)
                    field.set(classInstance, jsonObjectInfo);

            }
            // char and Character fields are recognised but never assigned here, and neither are
            // Date fields below.
            if (fieldType.contains("char")) {
                logMe(logWriter, "the data type is char !");

            }
            if (fieldType.contains("date")) {
                logMe(logWriter, "the data type is date !");
            }

            // PS:除了以上兼容的情况，其他的就算了

        }

    
    }
    
    /**
     * 从一个HASHMAP中填充DATA
     */
    public static void ReadMap(Object classInstance, Map<String, String> dataHashMap, UniversalLogSupporter logWriter)
            throws IllegalAccessException, JSONException {
    	 // Same precondition as ReadJson, but a class without @JSONClass throws here instead of
    	 // returning quietly.
    	 if (classInstance == null || dataHashMap == null) {
             throw new IllegalArgumentException(
                     "instance or data is null in DroidJsonHandler.ReadJson()");
         }
        
         Class<?> targetClass = classInstance.getClass();
         if (!targetClass.isAnnotationPresent(JSONClass.class)) {
             throw new RuntimeException(
                     "the JSONClass Annotation is not there!class is:"
                             + targetClass);
         }
         Field[] fields = targetClass.getDeclaredFields();
         
         if (fields == null || fields.length == 0) {
             logMe(logWriter, "field is null!");
             return;
         }
         
         for (Field field : fields) {
            
             field.setAccessible(true);
             JSONField jsonField = null;

             if (!field.isAnnotationPresent(JSONField.class)) {
                 logMe(logWriter, "the field " + field
                         + " is not JSONField!");
                 continue;
             } else {
                 jsonField = field.getAnnotation(JSONField.class);
                 logMe(logWriter, "the field " + jsonField
                         + " is JSONField!");
             }

             String jsonKeyName = jsonField.name();

             if (TextUtils2.isEmpty(jsonKeyName)) {
                 jsonKeyName = field.getName();
             }
             logMe(logWriter, "the jsonKeyName " + jsonKeyName);

             if (TextUtils2.isEmpty(jsonKeyName)) {
                 logMe(logWriter, "the crazy thing is happenning! ");
                 continue;
             }

             // 如果有数据，再处理
             String fieldType = field.getType().toString();
             fieldType = fieldType.toLowerCase();

             // 有的时候就算你拥有这个KEY,也得看看存储的是啥数据类型
             
            //注意这里,数据不一样!!
            if(dataHashMap.get(jsonKeyName) == null){
            	 logMe(logWriter, "the JSONObject does not have "
                         + jsonKeyName + " field!");
                 continue;
            }

             // Map values are plain strings, so every branch below converts from text; a missing
             // key or a null value has already been skipped, leaving the field unchanged.
             String jsonObjectInfo = dataHashMap.get(jsonKeyName);
             logMe(logWriter, "the object value in JSONObject data is:"
                     + jsonObjectInfo);
             
             if(jsonObjectInfo == null){
            	 logMe(logWriter, "the object value in JSONObject data is null !");
            	 continue;
             }

             // As in ReadJson, fields assigned before a byte field stay assigned when this
             // exception is thrown.
             if (fieldType.contains("byte")) {
                 logMe(logWriter, "the data type is byte !");
                 throw new RuntimeException(
                         "the JSONClass is not support bytes!");

             }
             if (fieldType.contains("short")) {
                 logMe(logWriter, "the data type is short !");
                 if (TextUtils2.isNumeric(jsonObjectInfo.toString()))
                     field.setShort(classInstance,
                             Short.valueOf(jsonObjectInfo.toString()));

             }
             if (fieldType.contains("float")) {
                 logMe(logWriter, "the data type is float !");
                 if (TextUtils2.isNumeric(jsonObjectInfo.toString()))

                     field.setFloat(classInstance,
                             Float.valueOf(jsonObjectInfo.toString()));

             }
             if (fieldType.contains("double")) {
                 logMe(logWriter, "the data type is double !");
                 if (TextUtils2.isNumeric(jsonObjectInfo.toString()))

                     field.setDouble(classInstance,
                             Double.valueOf(jsonObjectInfo.toString()));

             }
             // Unlike ReadJson, which needs a JSON Integer, text such as "12" is parsed here with
             // Integer.valueOf, giving 12; a NumberFormatException from that call is not caught.
             if (fieldType.contains("int")) {
                 logMe(logWriter, "the data type is int !");
                 if (TextUtils2.isNumeric(jsonObjectInfo.toString())) {
                     field.set(classInstance, Integer.valueOf(jsonObjectInfo.toString()));

                 }
             }
             if (fieldType.contains("long")) {
                 logMe(logWriter, "the data type is long !");
                 if (TextUtils2.isNumeric(jsonObjectInfo.toString()))

                     field.set(classInstance,
                             Long.valueOf(jsonObjectInfo.toString()));
             }
             if (fieldType.contains("boolean")) {
                 logMe(logWriter, "the data type is boolean !");
            	 boolean fieldValue = false;
            	 // Only the exact, case-sensitive texts "1", "yes", "ok" and "true" give true;
            	 // anything else, e.g. "TRUE" or "0", gives false.
            	 if("1".equals(jsonObjectInfo) || "yes".equals(jsonObjectInfo) || "ok".equals(jsonObjectInfo) || "true".equals(jsonObjectInfo)){
            		 fieldValue = true;
            	 }
                 // The boolean is always written once the key is present, so an unrecognised text
                 // overwrites a preset true with false.
                 field.set(classInstance, fieldValue);

             }
             // Any non-null map value is assigned to a string field as is, with no check of its
             // content.
             if (fieldType.contains("string")) {
                 logMe(logWriter, "the data type is string !");
                 field.set(classInstance, jsonObjectInfo);

             }
             // As in ReadJson, char and Date fields are matched but never assigned.
             if (fieldType.contains("char")) {
                 logMe(logWriter, "the data type is char !");

             }
             if (fieldType.contains("date")) {
                 logMe(logWriter, "the data type is date !");
             }

             // PS:除了以上兼容的情况，其他的就算了

         }
    }
}
