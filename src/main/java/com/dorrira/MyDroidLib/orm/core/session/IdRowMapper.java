package com.dorrira.MyDroidLib.orm.core.session;

import android.database.Cursor;

import com.dorrira.MyDroidLib.orm.core.AnnotationStructureStrategy;
import com.dorrira.MyDroidLib.orm.core.RowMapper;

/**
 * @TODO rowMapper 的实现类，从 Cursor 中取出主键 id
 */
public final class IdRowMapper implements RowMapper {
	public final AnnotationStructureStrategy strut;

	public IdRowMapper(AnnotationStructureStrategy strut){
		 this.strut = strut;
	}

	/**
	 * @return Object
	 * 在 cursor 的当前行 获取列 strut.getIdColumName() 的 long 对象
	 */
	@Override
	public final Object mapRow(Cursor cursor, int rowNum) {
		// getColumnIndex returns -1 when the id column is not in the projection. findIDs selects
		// exactly that column.
		return cursor.getLong(cursor.getColumnIndex(strut.getIdColumName()));
	}

}
