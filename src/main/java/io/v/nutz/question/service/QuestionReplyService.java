/*
 * Declares how answer replies are handled: saving a list of replies, adding replies with a save
 * flag, checking whether a user may answer a question, and storing the scores that the replies
 * earn.
 */
package io.v.nutz.question.service;

import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.service.ViService;

import java.util.List;

public interface QuestionReplyService extends ViService<Question_reply> {

    /**
     * 保存答题
     *
     * @param replies
     */
    void saveAnswerData(List<Question_reply> replies);

    void doAdd(List<Question_reply> replies, Boolean save);

    /**
     * 是否可以答题
     *
     * @param question
     * @param ropenid
     * @return
     */
    boolean canAnswer(Question question, String ropenid);

    /**
     * 保存答题得分
     */
    void insertQuestionAnswerScore(List<Question_reply> replies);

}
