package io.v.nutz.question.service;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.question.model.Question_issue;

/**
 * @className : QuestionIssueService
 * @description : 答题活动方案出题规则设定
 */
public interface QuestionIssueService extends BaseService<Question_issue> {


}
