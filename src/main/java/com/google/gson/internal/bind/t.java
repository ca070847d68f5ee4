/*
 * Type adapter factory that serves a whole class hierarchy with one adapter: any requested type
 * that is a_4 or one of its subtypes gets a wrapper around g. Writes go straight to g, while reads
 * check that g's result is an instance of the exact type requested.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public final class t implements TypeAdapterFactory
{

    public final Class a_4;

    public final TypeAdapter g;

    public t(Class class1, TypeAdapter typeAdapter)
    {
        a_4 = class1;
        g = typeAdapter;
    }

    @Override
    public final <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> typeToken)
    {
        final Class rawType = typeToken.getRawType();
        // For example, with a_4 = Number, a request for Integer matches, but a request for Object
        // returns null because Object is not a subtype of Number.
        if (!a_4.isAssignableFrom(rawType))
        {
            return null;
        } else
        {
            // The wrapper captures rawType, so each call to create yields an adapter checked
            // against its own requested type.
            return (TypeAdapter<T2>) new TypeAdapter<Object>() {

                @Override
                public final void write(JsonWriter writer, Object obj) throws java.io.IOException
                {
                    t.this.g.write(writer, obj);
                }

                @Override
                public final Object read(JsonReader reader) throws java.io.IOException
                {
                    Object obj = t.this.g.read(reader);
                    // g may return any subtype of a_4, so values that are not instances of the
                    // requested type throw JsonSyntaxException. Null passes through unchanged.
                    if (obj != null && !rawType.isInstance(obj))
                    {
                        throw new com.google.gson.JsonSyntaxException(new StringBuilder("Expected a ").append(rawType.getName()).append(" but was ").append(obj.getClass().getName()).toString());
                    } else
                    {
                        return obj;
                    }
                }
            };
        }
    }

    @Override
    public final String toString()
    {
        return new StringBuilder("Factory[typeHierarchy=").append(a_4.getName()).append(",adapter=").append(g).append("]").toString();
    }

}
