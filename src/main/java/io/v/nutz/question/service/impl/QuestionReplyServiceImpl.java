/*
 * Stores and scores question replies, with one row per chosen option. canAnswer limits how many
 * distinct reply identities a user has for a question today. saveAnswerData and doAdd write
 * batches inside read-committed transactions, and doAdd first removes the user's earlier replies.
 * insertQuestionAnswerScore scores one issue all-or-nothing after a submission.
 */
package io.v.nutz.question.service.impl;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.QuestionAnswerUserScore;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.question.model.Question_wor;
import io.v.nutz.question.service.QuestionReplyService;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.aop.interceptor.async.Async;
import org.nutz.aop.interceptor.ioc.TransAop;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.random.R;

@IocBean(args = { "refer:dao" })
public class QuestionReplyServiceImpl extends ViServiceImpl<Question_reply> implements QuestionReplyService {
	public QuestionReplyServiceImpl(Dao dao) {
		super(dao);
	}

	public boolean canAnswer(Question question, String ropenid) {
		// Only the first ten characters of rtime are compared with DateUtil.getDate(), so replies
		// from any time of the current day are counted.
		Sql sql = Sqls.create("SELECT COUNT(DISTINCT ridentity) FROM question_reply "
				+ " WHERE ropenid=@ropenid AND qid = @qid AND left(rtime, 10) = @rtime ");
		sql.setParam("ropenid", ropenid);
		sql.setParam("qid", question.getQid());
		sql.setParam("rtime", DateUtil.getDate());
		// A null qrkdcs means no limit and the method returns true; with qrkdcs 3 and three
		// distinct ridentity values today, it returns false.
		if (question.getQrkdcs() != null) {
			if (count(sql) >= question.getQrkdcs())
				return false;
		}
		return true;
	}
	
	// The whole loop runs in one transaction, so a failing insert rolls back every earlier insert
	// of the batch.
	@Aop(value = TransAop.READ_COMMITTED)
	public void saveAnswerData(List<Question_reply> replys) {
		for (Question_reply reply : replys) {
			insert(reply);
		}
	}

	// qid and userId come from the first element, so every reply is expected to share them.
	// Deleting and inserting happen in one transaction. Each reply gets its own random ridentity
	// and the current time. An empty list changes nothing.
	@Aop(value = TransAop.READ_COMMITTED)
	public void doAdd(List<Question_reply> replys, Boolean save) {
		if (!replys.isEmpty()) {
			String qid = replys.get(0).getQid();
			String userId = replys.get(0).getUserId();
			clear(Cnd.where("qid", "=", qid).and("userId", "=", userId));
			replys.forEach(reply -> {
				reply.setSave(save);
				reply.setRidentity(R.UU32());
				reply.setRtime(DateUtil.getDateTime());
				insert(reply);
			});
		}
	}

	// Runs on another thread, so the caller does not wait. The first reply's option (rwid) leads
	// to its issue (wiid) and that issue's fraction, so replyList must not be empty.
	@Async()
	@Override
	public void insertQuestionAnswerScore(List<Question_reply> replyList) {
		String userId = replyList.get(0).getUserId();
		String rwid = replyList.get(0).getRwid();
		String questionId = replyList.get(0).getQid();
		Question_wor questionWor = dao().fetch(Question_wor.class, Cnd.where("wid", "=", rwid));
		// 当前试题ID
		String wiid = questionWor.getWiid();
		Question_issue subject = dao().fetch(Question_issue.class, Cnd.where("iid", "=", wiid));
		Integer fraction = subject.getFraction();
		Sql sql=Sqls.create("SELECT\n" + 
				"  	wid\n" + 
				"FROM\n" + 
				"  	zgfw_question_wor qw\n" + 
				"WHERE\n" + 
				"  	qw.correct = 1\n" + 
				"  	AND qw.wiid = @wiid\n");
		sql.setParam("wiid", wiid);
		sql.setCallback(Sqls.callback.strs());
		dao().execute(sql);
		List<String> correctOptionIdList=sql.getList(String.class);
		List<String> userSelectedOptionIdList=replyList.stream().map(v->v.getRwid()).collect(Collectors.toList());
		QuestionAnswerUserScore answerUserScore=new QuestionAnswerUserScore();
		answerUserScore.setQuestionId(questionId);
		answerUserScore.setSubjectId(wiid);
		answerUserScore.setUserId(userId);
		String[] correctOptionIdArray=correctOptionIdList.toArray(new String[0]);
		String[] userSelectedOptionIdArray=userSelectedOptionIdList.toArray(new String[0]);
		// Sorting makes the match ignore order: correct {a, c} and chosen [c, a] earn the
		// fraction, while [a] or [a, a, c] earn 0.
		Arrays.sort(correctOptionIdArray);
		Arrays.sort(userSelectedOptionIdArray);
		if(Arrays.equals(correctOptionIdArray, userSelectedOptionIdArray)) {
			answerUserScore.setSubjectScore(fraction);
		}else {
			answerUserScore.setSubjectScore(0);
		}
		dao().insert(answerUserScore);
	}
}
