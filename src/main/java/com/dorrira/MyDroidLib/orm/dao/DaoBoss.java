package com.dorrira.MyDroidLib.orm.dao;

import android.content.Context;

import com.dorrira.MyDroidLib.orm.core.session.DefaultSession;
import com.dorrira.MyDroidLib.orm.core.session.SerenaSession;

/**
 * Entry point of the ORM: hands out sessions on the ORM's SQLite database.
 */
public class DaoBoss {

    public static SerenaSession getSqliteSession(Context context) {
        return new DefaultSession(context);
    }
}
