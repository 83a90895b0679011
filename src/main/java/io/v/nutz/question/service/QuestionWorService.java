package io.v.nutz.question.service;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.question.model.Question_wor;

/**
 * @className : QuestionWorService
 * @description : 答题活动计分方案设定
 */
public interface QuestionWorService extends BaseService<Question_wor> {

}
