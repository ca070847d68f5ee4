/*
 * Copies values by reflection from an arbitrary source object into a GlobalUniqueEndpointsHolder.
 * Object2BeanCopy walks the source class's declared fields, reads each value, and hands the field
 * name and value to applyValueForField. That method looks up a declared field with the same name
 * on the holder and sets it. Only String values carry over, matching is by exact field name, and
 * inherited fields are ignored on both sides.
 */
package com.att.halox.common.utils;

import com.dalvarel.itool.TextUtils2;

import java.lang.reflect.Field;

/**
 * Copies the String fields of a source object into the same-named fields of
 * <code>GlobalUniqueEndpointsHolder</code>.
 */
public class EndPointObject2BeanCopy {

    /**
     * obj must be non-null, since its class is read at once; progress and each field value are
     * printed to standard output.
     */
    public static void Object2BeanCopy(Object obj,GlobalUniqueEndpointsHolder tool) {
        System.out.println("the endpoint come from HaloXEndpointProviderPlugin:"+obj);
        // 得到类对象
        Class userCla = obj.getClass();
        /* 得到类中的所有属性集合 */
        Field[] fs = userCla.getDeclaredFields();

        // A source class with no declared fields of its own returns before touching the holder.
        if(fs==null || fs.length==0){
            System.out.println("field is null!");
            return;
        }

        System.out.println("the fields length of source Object:"+fs.length);
        for (int i = 0; i < fs.length; i++) {
            Field f = fs[i];
            f.setAccessible(true); // 设置些属性是可以访问的
            String fieldName = f.getName();
            Object val;
            try {
                val = f.get(obj);
                // Non-String values become null here, and applyValueForField ignores null or empty
                // values, so an int field in the source leaves the holder unchanged.
                String value = val instanceof String ? (String) val : null;// 得到此属性的值
                System.out.println("the value:" + fieldName + "==***==>" + value);

                /*reflect (GlobalUniqueEndpointsHolder)tool both set the same field value!*/
                applyValueForField(fieldName, tool, value);
            } catch (IllegalArgumentException e) {
                System.err.println(e.getMessage());
            } catch (IllegalAccessException e) {
                System.err.println(e.getMessage());
            }
        }

        System.out.println("GlobalUniqueEndpointsHolder--->==>:"+GlobalUniqueEndpointsHolder.getEndpointHolder());
    }

    private static void applyValueForField(String fieldNameFromSrc,GlobalUniqueEndpointsHolder tool, String value) {
        // Returns without any change when the name or value is empty or the holder is null, so an
        // empty source value never clears a holder field.
        if(TextUtils2.isEmpty(fieldNameFromSrc) || TextUtils2.isEmpty(value) || tool==null){
            return;
        }

        Field[] fs = tool.getClass().getDeclaredFields();
        System.out.println("the fields size of GlobalUniqueEndpointsHolder is:"+fs.length);
        for(int i=0;i<fs.length;i++) {
            Field f = fs[i];
            f.setAccessible(true); // 设置些属性是可以访问的
            String fieldName = f.getName();
            if (fieldNameFromSrc.equals(fieldName)) {//贴合
                /*set @param value to fieldName*/
                try {
                    System.out.println("applying:" + fieldNameFromSrc + " for GlobalUniqueEndpointsHolder!");
                    // If the matching holder field is not String-typed, the
                    // IllegalArgumentException is caught and logged, and the search continues.
                    f.set(tool, value);
                    break;
                } catch (IllegalArgumentException e) {
                    System.err.println("IllegalArgumentException:" + e.getMessage());
                } catch (IllegalAccessException e) {
                    System.err.println("IllegalAccessException:" + e.getMessage());
                }
            }
        }
    }
}
