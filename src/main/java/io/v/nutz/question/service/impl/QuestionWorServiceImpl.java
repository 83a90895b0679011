/*
 * Exposes Question_wor option records through the generic BaseServiceImpl operations; the IoC
 * container builds it with the shared dao, and results are cached under the Zgfw_question_wor
 * cache name.
 */
package io.v.nutz.question.service.impl;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.question.model.Question_wor;
import io.v.nutz.question.service.QuestionWorService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;

@IocBean(args = { "refer:dao" })
@CacheDefaults(cacheName = "Zgfw_question_wor")
public class QuestionWorServiceImpl extends BaseServiceImpl<Question_wor> implements QuestionWorService{

	public QuestionWorServiceImpl(Dao dao) {
		super(dao);
	}


}
