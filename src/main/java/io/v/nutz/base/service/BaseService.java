/*
 * The generic entity service that the question services extend: the members that callers reach
 * through a service's interface.
 */
package io.v.nutz.base.service;

import java.util.List;

import org.nutz.dao.Condition;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;

public interface BaseService<T> {

	T fetch(Condition cnd);

	List<T> query(Condition cnd);

	int count(Condition cnd);

	/**
	 * The single number that a COUNT query returns.
	 */
	int count(Sql sql);

	/**
	 * Every row of a query as a case-insensitive Record.
	 */
	List<Record> list(Sql sql);

}
