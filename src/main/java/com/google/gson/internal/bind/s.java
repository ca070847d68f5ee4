/*
 * Type adapter factory that returns one fixed adapter for exactly two raw classes and declines
 * every other type by returning null.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class s implements TypeAdapterFactory {

    public final Class a_4;

    public final TypeAdapter h;

    public final Class g;

    public s(Class class1, Class class2, TypeAdapter adapter)
    {
        a_4 = class1;
        g = class2;
        h = adapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
    {
        Class class1 = typeToken.getRawType();
        // Matching uses reference equality on the raw type, so even a subclass of either class
        // gets null, and Gson moves on to its next factory.
        if (class1 != a_4 && class1 != g)
        {
            return null;
        } else
        {
            return h;
        }
    }

    @Override
    public final String toString()
    {
        return new StringBuilder("Factory[type=").append(a_4.getName()).append("+").append(g.getName()).append(",adapter=").append(h).append("]").toString();
    }
}
