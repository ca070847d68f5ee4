/*
 * Maps one cursor row to one entity object for query results; each call creates a fresh instance
 * and lets InstanceBuilder copy the row's column values into the given fields.
 */
package com.dorrira.MyDroidLib.orm.core;

import android.database.Cursor;

import com.dalvarel.IProtocol.log.UniversalLogHolder;

import java.lang.reflect.Field;

/**
 * 将 Cursor 的当前行映射为实体对象
 */
public final class InstanceRowMapper implements RowMapper {

	public final Class entityClass;
	public final Field[] fields;
	public final AnnotationStructureStrategy strut;

	public InstanceRowMapper(Class entityClass, Field[] fields, AnnotationStructureStrategy strut) {
		this.entityClass = entityClass;
		this.fields = fields;
		this.strut = strut;
	}

	@Override
	public final Object mapRow(Cursor cursor, int rowNum) {
		// 先得到实例对象
		Object entity;
		try {
			// Class.newInstance needs an accessible no-argument constructor; without one, the
			// reflective exception is logged and mapRow returns null for this row.
			entity = entityClass.newInstance();
			// 然后配置其属性，并返回
			InstanceBuilder.buildInstance(cursor, entity, fields, strut.getIdColumName());
			return entity;
		} catch (InstantiationException e) {
			UniversalLogHolder.e(InstanceRowMapper.class.getSimpleName(), e.getMessage());
		} catch (IllegalAccessException e) {
			UniversalLogHolder.e(InstanceRowMapper.class.getSimpleName(), e.getMessage());
		}
		return null;
	}

}
