/*
 * Serves questionnaires built from a question, its issues and each issue's options (Question_wor),
 * and records the current user's submissions. getQuestion assembles that tree, and saveAnswer
 * relies on it to score. saveAnswer clears earlier replies according to ctMode, stores one reply
 * row per selected option and, unless the submission is only saved, scores it. It then appends a
 * QuestionUserScore attempt row and marks the user's QuestionRandomIssue records finished. The
 * user always comes from ShiroUtil.getUserId(). getVoteData and getRankData tally replies per
 * option of a question's issue.
 */
package io.v.nutz.question.service.impl;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.QuestionRandomIssue;
import io.v.nutz.question.model.QuestionUserScore;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.question.service.QuestionIssueService;
import io.v.nutz.question.service.QuestionReplyService;
import io.v.nutz.question.service.QuestionService;
import io.v.nutz.question.service.QuestionWorService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.nutz.aop.interceptor.ioc.TransAop;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.integration.jedis.RedisService;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;

@IocBean(args = { "refer:dao" })
@CacheDefaults(cacheName = "Zgfw_question")
public class QuestionServiceImpl extends ViServiceImpl<Question> implements QuestionService {
	@Inject
	private QuestionIssueService questionIssueService;
	@Inject
	private QuestionWorService questionWorService;
	@Inject
	private QuestionReplyService questionReplyService;

	@Inject
	private RedisService redisService;

	public QuestionServiceImpl(Dao dao) {
		super(dao);
	}

	// Issues are ordered by ipxbh and each issue's options by wpxbh, with one option query per
	// issue.
	@Override
	public Question getQuestion(String qid) {
		Question question = fetch(qid);
		question.setIssues(questionIssueService.query(Cnd.where("iqid", "=", qid).asc("ipxbh")));
		for (Question_issue issue : question.getIssues()) {
			issue.setWors(questionWorService.query(Cnd.where("wiid", "=", issue.getIid()).asc("wpxbh")));
		}
		return question;
	}

	// Only the single issue returned by fetch for this qid is counted. The map mixes fixed keys
	// with one key per option wid. For example, options w1 and w2 with 3 and 1 replies give
	// optionum 2, votecount 4, w1 3 and w2 1.
	@Override
	public NutMap getVoteData(String qid) {
		Question_issue issue = questionIssueService.fetch(Cnd.where("iqid", "=", qid));
		NutMap res = new NutMap();
		res.setv("optionum", questionWorService.count(Cnd.where("wiid", "=", issue.getIid())));
		int votecount = questionReplyService.count(Sqls
				.create("SELECT COUNT(1) FROM question_reply r WHERE r.`rwid` IN (SELECT w.`wid` FROM zgfw_question_wor w WHERE w.`wiid` = @iid)")
				.setParam("iid", issue.getIid()));
		res.setv("votecount", votecount);
		Sql sql = Sqls.create(
				"SELECT w.`wid`,(SELECT COUNT(1) FROM question_reply r WHERE r.rwid=w.`wid`) COUNT FROM zgfw_question_wor w WHERE w.`wiid` = @iid")
				.setParam("iid", issue.getIid());
		for (Record record : questionWorService.list(sql)) {
			res.setv(record.getString("wid"), record.getInt("count"));
		}
		return res;
	}

	// Loads the full question tree only to read qtitle. The counts are computed as in getVoteData,
	// but wors lists each option's wid, image, text and reply count, with the most-voted option
	// first.
	@Override
	public NutMap getRankData(String qid) {
		NutMap res = new NutMap();
		Question question = getQuestion(qid);
		res.setv("qid", qid);
		res.setv("qtitle", question.getQtitle());
		Question_issue issue = questionIssueService.fetch(Cnd.where("iqid", "=", qid));
		res.setv("iname", issue.getIname());
		res.setv("optionum", questionWorService.count(Cnd.where("wiid", "=", issue.getIid())));
		int votecount = questionReplyService.count(Sqls
				.create("SELECT COUNT(1) FROM question_reply r WHERE r.`rwid` IN (SELECT w.`wid` FROM zgfw_question_wor w WHERE w.`wiid` = @iid)")
				.setParam("iid", issue.getIid()));
		res.setv("votecount", votecount);
		Sql sql = Sqls.create("SELECT w.`wid`,w.`wimg`,w.`wtxt`,(SELECT COUNT(1) FROM question_reply r WHERE r.rwid=w.`wid`) COUNT FROM zgfw_question_wor w WHERE w.`wiid` = @iid  ORDER BY COUNT DESC")
				.setParam("iid", issue.getIid());
		res.setv("wors", questionWorService.list(sql));
		return res;
	}

	// Runs in one read-committed transaction, so clearing old replies, inserting new ones and
	// writing the score commit or roll back together. Every element's userSelect lists the option
	// ids chosen for its issueId. isSave must be non-null, because it is unboxed below.
	@Aop(value = TransAop.READ_COMMITTED)
	@Override
	public void saveAnswer(Question_reply[] repliesArray, String questionId, Boolean isSave, Integer takeTime) {
		Question question = this.getQuestion(questionId);
		if (question.getCtMode() == 1) {
			// 每日随机
			dao().clear(Question_reply.class, Cnd.where("qid", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
					.and("DATE(rtime)", "=", DateUtil.today()));
		} else if (question.getCtMode() == 2) {
			// 每人递归
			DateTime startTime = DateUtil.date(question.getStartTime());
			DateTime endTime = DateUtil.date(question.getEndTime());
			// With reset set to true, only calendar days count. A question spanning several days
			// clears all of today's replies, while a one-day question clears only today's saved
			// (save=1) replies. A ctMode outside 1 to 3 clears nothing.
			long betweenDays=DateUtil.betweenDay(startTime, endTime, true);
			if(betweenDays>0) {
				dao().clear(Question_reply.class, Cnd.where("qid", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
						.and("DATE(rtime)", "=", DateUtil.today()));
			}else {
				dao().clear(Question_reply.class, Cnd.where("qid", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
						.and("DATE(rtime)", "=", DateUtil.today()).and("save","=",1));
			}
			
		} else if (question.getCtMode() == 3) {
			// 固定答题
			dao().clear(Question_reply.class, Cnd.where("qid", "=", questionId).and("userId", "=", ShiroUtil.getUserId()));
		}
		List<Question_reply> replyList = new ArrayList<>();
		// Expands each submitted issue into one row per selected option. Two options chosen for
		// issue I1 give two rows sharing issueId I1. Entries with an empty selection add no rows.
		for (Question_reply reply : repliesArray) {
			if(Lang.isNotEmpty(reply.getUserSelect())) {
				for (String userSelect : reply.getUserSelect()) {
					Question_reply questionReply = new Question_reply();
					questionReply.setRwid(userSelect);
					questionReply.setIssueId(reply.getIssueId());
					questionReply.setUserId(ShiroUtil.getUserId());
					questionReply.setRtime(DateUtil.now());
					questionReply.setQid(questionId);
					questionReply.setSave(isSave);
					replyList.add(questionReply);
				}
			}
			
		}
		
		insert(replyList);
		// 这里其实可以开个线程
		if (!isSave) {
			// 保存则不统计分数
			AtomicInteger sum = new AtomicInteger();
			/**
			 * 统计当前考试几次
			 */
			if (question.getCtMode() == 3) {
				List<Question_reply> replies=dao().query(Question_reply.class, Cnd.where("qid", "=", questionId).and("userId", "=", ShiroUtil.getUserId()));
				// Grouping by issue compares the set of chosen options with the set of correct
				// ones. If issue I1 is worth 5 and {a, b} are correct, choosing a and b adds 5,
				// while a alone adds 0. Each group holds at least one reply, so an issue with no
				// correct options never scores. An issue missing from the tree yields null and
				// never matches.
				Map<String, List<Question_reply>> issueReplies=replies.stream().collect(Collectors.groupingBy(Question_reply::getIssueId));
				issueReplies.forEach((k,v)->{
					Set<String> userReplyOptionIds=v.stream().map(Question_reply::getRwid).collect(Collectors.toSet());
					Optional<Question_issue> issueOptional=question.getIssues().stream().filter(x->x.getIid().equals(k)).findFirst();
					Set<String> correctOptionIds=issueOptional.map(x->x.getWors().stream().filter(c->c.getCorrect()!=null && c.getCorrect()).map(z->z.getWid()).collect(Collectors.toSet())).orElse(null);
					if(userReplyOptionIds.equals(correctOptionIds)) {
						sum.addAndGet(issueOptional.map(i->i.getFraction()).orElse(0));
					}
				});
				int count = dao().count(QuestionUserScore.class,
						Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId()));
				QuestionUserScore questionUserScore = new QuestionUserScore();
				questionUserScore.setQuestionId(questionId);
				questionUserScore.setUserId(ShiroUtil.getUserId());
				questionUserScore.setAnswerDate(new Date());
				// Counts earlier score rows, so two prior attempts make this one number 3. Mode 3
				// counts every attempt; modes 1 and 2 count only rows whose displayDate is today.
				questionUserScore.setAnswerNum(count + 1);// 第N次答题
				questionUserScore.setScore(sum.get());
				questionUserScore.setTakeTime(takeTime);
				dao().insert(questionUserScore);
			}else if (question.getCtMode() == 1) {
				// Only today's replies to the issues listed in today's QuestionRandomIssue record
				// are scored.
				QuestionRandomIssue randomIssue = dao().fetch(QuestionRandomIssue.class, Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
						.and("displayDate", "=", DateUtil.today()));
				List<String> issueIds = randomIssue.getIssueIds();
				List<Question_reply> replies=dao().query(Question_reply.class, Cnd.where("issueId", "in", issueIds).and("qid", "=", questionId).and("userId", "=", ShiroUtil.getUserId()).and("DATE(rtime)", "=", DateUtil.today()));
				Map<String, List<Question_reply>> issueReplies=replies.stream().collect(Collectors.groupingBy(Question_reply::getIssueId));
				issueReplies.forEach((k,v)->{
					Set<String> userReplyOptionIds=v.stream().map(Question_reply::getRwid).collect(Collectors.toSet());
					Optional<Question_issue> issueOptional=question.getIssues().stream().filter(x->x.getIid().equals(k)).findFirst();
					Set<String> correctOptionIds=issueOptional.map(x->x.getWors().stream().filter(c->c.getCorrect()!=null && c.getCorrect()).map(z->z.getWid()).collect(Collectors.toSet())).orElse(null);
					if(userReplyOptionIds.equals(correctOptionIds)) {
						sum.addAndGet(issueOptional.map(i->i.getFraction()).orElse(0));
					}
				});
				int count = dao().count(QuestionUserScore.class,
						Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId()).and("displayDate", "=", DateUtil.today()));
				QuestionUserScore questionUserScore = new QuestionUserScore();
				questionUserScore.setQuestionId(questionId);
				questionUserScore.setUserId(ShiroUtil.getUserId());
				questionUserScore.setAnswerDate(new Date());
				questionUserScore.setAnswerNum(count + 1);// 第N次答题
				questionUserScore.setScore(sum.get());
				questionUserScore.setDisplayDate(DateUtil.parseDate(DateUtil.today()));
				questionUserScore.setTakeTime(takeTime);
				dao().insert(questionUserScore);
			}else if (question.getCtMode() == 2) {
				// Several QuestionRandomIssue records can exist today, and sorting by num
				// descending makes fetch return the latest, whose issues are scored from this
				// submission's replies alone (a one-day question keeps earlier submitted rounds).
				QuestionRandomIssue randomIssue = dao().fetch(QuestionRandomIssue.class, Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
						.and("displayDate", "=", DateUtil.today()).desc("num"));
				List<String> issueIds = randomIssue.getIssueIds();
				List<Question_reply> replies=replyList.stream().filter(r->issueIds.contains(r.getIssueId())).collect(Collectors.toList());
				Map<String, List<Question_reply>> issueReplies=replies.stream().collect(Collectors.groupingBy(Question_reply::getIssueId));
				issueReplies.forEach((k,v)->{
					Set<String> userReplyOptionIds=v.stream().map(Question_reply::getRwid).collect(Collectors.toSet());
					Optional<Question_issue> issueOptional=question.getIssues().stream().filter(x->x.getIid().equals(k)).findFirst();
					Set<String> correctOptionIds=issueOptional.map(x->x.getWors().stream().filter(c->c.getCorrect()!=null && c.getCorrect()).map(z->z.getWid()).collect(Collectors.toSet())).orElse(null);
					if(userReplyOptionIds.equals(correctOptionIds)) {
						sum.addAndGet(issueOptional.map(i->i.getFraction()).orElse(0));
					}
				});
				int count = dao().count(QuestionUserScore.class,
						Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId()).and("displayDate", "=", DateUtil.today()));
				QuestionUserScore questionUserScore = new QuestionUserScore();
				questionUserScore.setQuestionId(questionId);
				questionUserScore.setUserId(ShiroUtil.getUserId());
				questionUserScore.setAnswerDate(new Date());
				questionUserScore.setAnswerNum(count + 1);// 第N次答题
				questionUserScore.setScore(sum.get());
				questionUserScore.setDisplayDate(DateUtil.parseDate(DateUtil.today()));
				questionUserScore.setTakeTime(takeTime);
				dao().insert(questionUserScore);
			}

			// Mode 3 marks all of the user's records for this question finished, mode 1 only
			// today's, and mode 2 only the latest-num record of today, updating just the isFinish
			// column.
			if (question.getCtMode() == 3) {
				dao().update(QuestionRandomIssue.class, Chain.make("isFinish",1),
						Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId()));
			}else if (question.getCtMode() == 1) {
				dao().update(QuestionRandomIssue.class, Chain.make("isFinish",1),
						Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
						.and("displayDate", "=", DateUtil.today()));
			}else if (question.getCtMode() == 2) {
				QuestionRandomIssue randomIssue = dao().fetch(QuestionRandomIssue.class, Cnd.where("questionId", "=", questionId).and("userId", "=", ShiroUtil.getUserId())
						.and("displayDate", "=", DateUtil.today()).desc("num"));
				randomIssue.setIsFinish(true);
				dao().update(randomIssue, "isFinish");
			}
		}
	}

	@Override
	public boolean isSameDay(String questionId) {
		Question question=dao().fetch(Question.class, questionId);
		return this.isSameDay(question.getStartTime(), question.getEndTime());
	}
	
	// Times are epoch milliseconds reduced to calendar days, so 09:00 and 23:00 of one day give 0
	// and true, while 23:00 and 01:00 the next day give 1 and false.
	public boolean isSameDay(long startTimeTs,long endTimeTs) {
		DateTime startTime = DateUtil.date(startTimeTs);
		DateTime endTime = DateUtil.date(endTimeTs);
		long betweenDays=DateUtil.betweenDay(startTime, endTime, true);
		return betweenDays==0;
	}
}
