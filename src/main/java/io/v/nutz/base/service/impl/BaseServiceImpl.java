/*
 * Nutz's IdNameEntityService for one entity type (fetch by @Name, query, count, clear), plus
 * inserts of any entity and custom Sql run as records, maps or one page of maps.
 */
package io.v.nutz.base.service.impl;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.lang.util.NutMap;
import org.nutz.service.IdNameEntityService;

public class BaseServiceImpl<T> extends IdNameEntityService<T> implements BaseService<T> {

	public BaseServiceImpl(Dao dao) {
		super(dao);
	}

	/**
	 * Inserts one entity, or every element of a list or array, of any entity type.
	 */
	public <E> E insert(E obj) {
		return dao().insert(obj);
	}

	public int count(Sql sql) {
		sql.setCallback(Sqls.callback.integer());
		dao().execute(sql);
		return sql.getInt();
	}

	public List<Record> list(Sql sql) {
		sql.setCallback(Sqls.callback.records());
		dao().execute(sql);
		return sql.getList(Record.class);
	}

	/**
	 * Every row as a NutMap keyed by the column labels, in the case the query gives them.
	 */
	public List<NutMap> listMap(Sql sql) {
		sql.setCallback(Sqls.callback.maps());
		dao().execute(sql);
		return sql.getList(NutMap.class);
	}

	/**
	 * One page (numbered from 1) of the rows as NutMaps, with the count of all rows.
	 */
	public Pagination listPageMap(int pageNumber, int pageSize, Sql sql) {
		Pager pager = dao().createPager(pageNumber, pageSize);
		pager.setRecordCount((int) Daos.queryCount(dao(), sql));
		sql.setPager(pager);
		return new Pagination(pageNumber, pageSize, pager.getRecordCount(), listMap(sql));
	}

}
