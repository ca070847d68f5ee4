/*
 * Base class for sessions. It builds a single SqliteTemplate over a new TheDataBaseHelper from the
 * context, and subclasses use it as the shared sqliteTemplate for batch writes and queries.
 */
package com.dorrira.MyDroidLib.orm.core.session;

import android.content.Context;

import com.dorrira.MyDroidLib.orm.MySqliteTemplate;
import com.dorrira.MyDroidLib.orm.core.SqliteTemplate;
import com.dorrira.MyDroidLib.orm.core.TheDataBaseHelper;

/**
 * ORM框架会话的基础类，配合注解使用
 */
public class SessionSupport {

	public SqliteTemplate sqliteTemplate;
	
	private Context mContext;
	
	public SessionSupport(Context context){
		mContext = context;
		sqliteTemplate = new MySqliteTemplate(mContext, new TheDataBaseHelper(mContext));
		
	}

}
