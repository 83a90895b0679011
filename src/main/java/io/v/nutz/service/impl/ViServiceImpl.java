/*
 * The generic entity service under the name some services extend; all of it is BaseServiceImpl's.
 */
package io.v.nutz.service.impl;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.service.ViService;

import org.nutz.dao.Dao;

public class ViServiceImpl<T> extends BaseServiceImpl<T> implements ViService<T> {

	public ViServiceImpl(Dao dao) {
		super(dao);
	}

}
