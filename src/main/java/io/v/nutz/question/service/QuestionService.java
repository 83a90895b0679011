/*
 * Declares question lookups and results: fetching one question, vote data and custom ranking data
 * as NutMap, and saving one user's answers to a question together with a save flag and the time
 * taken.
 */
package io.v.nutz.question.service;

import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.service.ViService;

import org.nutz.lang.util.NutMap;

public interface QuestionService extends ViService<Question> {

    Question getQuestion(String qid);

    /**
     * 获取投票数据
     *
     * @param qid
     * @return
     */
    NutMap getVoteData(String qid);

    /**
     * 获取自定义答题排行榜
     *
     * @param qid
     * @return
     */
    NutMap getRankData(String qid);

    /**
     * 保存答案
     *
     * @param replies 答案列表
     * @param questionId 答题活动编号
     */
    void saveAnswer(Question_reply[] replies, String questionId, Boolean isSave, Integer takeTime);

    /**
     * The ranking service calls this long overload to decide whether a ctMode 2 question starts
     * and ends on the same day, and that choice selects which ranking query it runs.
     */
    boolean isSameDay(long startTime, long endTime);
    boolean isSameDay(String questionId);

}
