package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class r implements TypeAdapterFactory {

    public final Class a_4;

    public final TypeAdapter h;

    public final Class g;

    public r(Class class1, Class class2, TypeAdapter typeAdapter)
    {
        a_4 = class1;
        g = class2;
        h = typeAdapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
    {
        Class class1 = typeToken.getRawType();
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
        return new StringBuilder("Factory[type=").append(g.getName()).append("+").append(a_4.getName()).append(",adapter=").append(h).append("]").toString();
    }
}
