/*
 * Exposes Question_issue records through the generic BaseServiceImpl operations; the IoC container
 * builds it with the shared dao, and results are cached under the Zgfw_question_issue cache name.
 */
package io.v.nutz.question.service.impl;

import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.service.QuestionIssueService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;

@IocBean(args = { "refer:dao" })
@CacheDefaults(cacheName = "Zgfw_question_issue")
public class QuestionIssueServiceImpl extends BaseServiceImpl<Question_issue> implements QuestionIssueService{

	public QuestionIssueServiceImpl(Dao dao) {
		super(dao);
	}

}
