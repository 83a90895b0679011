/*
 * What the service tests share: one IoC container for the whole run (Nutz reuses its generated AOP
 * classes across containers), empty tables before each test, a Shiro sign-in, and a question with
 * two issues whose order numbers run against their ids:
 * i2 (ipxbh 1, fraction 20; options d correct, e correct, c) and i1 (ipxbh 2, fraction 10;
 * options b, a correct), each list in wpxbh order.
 */
package io.v.nutz.question;

import io.v.nutz.QuestionIoc;
import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.question.model.Question_wor;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;

public abstract class ServiceTestBase {

	protected static Ioc ioc;
	protected static Dao dao;

	@BeforeClass
	public static void createContainer() throws ClassNotFoundException {
		if (ioc == null) {
			ioc = QuestionIoc.create();
			dao = ioc.get(Dao.class, "dao");
		}
	}

	@Before
	public void emptyTables() {
		for (String table : new String[] { "question", "question_issue", "zgfw_question_wor", "question_reply",
				"question_user_score", "question_random_issue", "question_answer_user_score", "user" }) {
			dao.clear(table);
		}
	}

	@After
	public void signOut() {
		ThreadContext.unbindSubject();
	}

	protected static void signIn(String userId) {
		Subject subject = new Subject.Builder(new DefaultSecurityManager())
				.principals(new SimplePrincipalCollection(userId, "test")).authenticated(true).buildSubject();
		ThreadContext.bind(subject);
	}

	/**
	 * Stores question q with the two issues above; it starts and ends today.
	 */
	protected static Question question(int ctMode, int calcScoreMode) {
		long today = cn.hutool.core.date.DateUtil.beginOfDay(new java.util.Date()).getTime();
		Question question = new Question();
		question.setQid("q");
		question.setQtitle("Quiz");
		question.setCtMode(ctMode);
		question.setCalcScoreMode(calcScoreMode);
		question.setStartTime(today + 3600_000);
		question.setEndTime(today + 20 * 3600_000);
		question.setEnableTimer(true);
		dao.insert(question);
		issue("q", "i1", 2, 10);
		wor("i1", "a", 2, true);
		wor("i1", "b", 1, false);
		issue("q", "i2", 1, 20);
		wor("i2", "c", 3, false);
		wor("i2", "d", 1, true);
		wor("i2", "e", 2, true);
		return question;
	}

	protected static void issue(String qid, String iid, int ipxbh, int fraction) {
		Question_issue issue = new Question_issue();
		issue.setIid(iid);
		issue.setIqid(qid);
		issue.setIpxbh(ipxbh);
		issue.setIname("Issue " + iid);
		issue.setFraction(fraction);
		dao.insert(issue);
	}

	protected static Question_reply reply(String userId, String qid, String rwid, String rtime, boolean save) {
		Question_reply reply = new Question_reply();
		reply.setUserId(userId);
		reply.setQid(qid);
		reply.setRwid(rwid);
		reply.setIssueId(dao.fetch(Question_wor.class, rwid).getWiid());
		reply.setRtime(rtime);
		reply.setSave(save);
		return dao.insert(reply);
	}

	protected static void wor(String iid, String wid, int wpxbh, boolean correct) {
		Question_wor wor = new Question_wor();
		wor.setWid(wid);
		wor.setWiid(iid);
		wor.setWpxbh(wpxbh);
		wor.setWtxt("Option " + wid);
		wor.setWimg(wid + ".png");
		wor.setCorrect(correct);
		dao.insert(wor);
	}

}
