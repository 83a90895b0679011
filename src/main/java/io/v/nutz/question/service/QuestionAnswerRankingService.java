/*
 * Contract for answer rankings: a filtered, paged list of per-user scores for one question, and an
 * .xlsx export of those scores written to a stream the caller supplies.
 */
package io.v.nutz.question.service;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.question.model.QuestionUserScore;

import java.io.IOException;
import java.io.OutputStream;

public interface QuestionAnswerRankingService extends BaseService<QuestionUserScore> {

    Pagination pageData(PageForm pageForm, String questionId, String unionId, String unitId, String answerDate);

    void exportXlsx(String questionId, OutputStream os) throws IOException;

}
