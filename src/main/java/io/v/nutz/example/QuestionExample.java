/*
 * The part of the web layer that this project leaves out, in short: builds the container, signs a
 * user in through Shiro, puts a small fixed (ctMode 3) question into the tables, answers it, prints
 * the question and its ranking, and writes the ranking workbook to question-ranking.xlsx.
 */
package io.v.nutz.example;

import io.v.nutz.QuestionIoc;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.question.model.Question_wor;
import io.v.nutz.question.service.QuestionAnswerRankingService;
import io.v.nutz.question.service.QuestionService;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;
import org.nutz.json.Json;

/**
 * Runs the whole flow once against the configured database; clearing u1 first and using
 * insertOrUpdate with fixed ids lets it run again over the rows an earlier run left.
 */
public class QuestionExample {

	public static void main(String[] args) throws Exception {
		Ioc ioc = QuestionIoc.create();
		try {
			// A subject built by hand and bound to the thread makes SecurityUtils.getSubject()
			// return it, so ShiroUtil.getUserId() yields "u1" without any login step.
			Subject user = new Subject.Builder(new DefaultSecurityManager())
					.principals(new SimplePrincipalCollection("u1", "example")).authenticated(true).buildSubject();
			ThreadContext.bind(user);

			Dao dao = ioc.get(Dao.class, "dao");
			// Deleting u1 first keeps a second run from inserting the same user row twice.
			dao.clear("user", Cnd.where("id", "=", "u1"));
			dao.insert("user", Chain.make("id", "u1").add("loginname", "zhang").add("username", "Zhang San")
					.add("unionname", "Union A").add("unitname", "Unit A"));
			Question question = new Question();
			question.setQid("example");
			question.setQtitle("Safety quiz");
			question.setCtMode(3);
			question.setCalcScoreMode(1);
			question.setEnableTimer(true);
			// insertOrUpdate rather than insert, so the question, issue and options of an earlier
			// run are overwritten instead of clashing on their @Name keys.
			dao.insertOrUpdate(question);
			Question_issue issue = new Question_issue();
			issue.setIid("example-i1");
			issue.setIqid("example");
			issue.setIpxbh(1);
			issue.setIname("Which colour means stop?");
			issue.setFraction(10);
			dao.insertOrUpdate(issue);
			// Each row holds an option id, its text and its correct flag. Only "Red" is correct,
			// and wpxbh numbers the options from 1 in array order.
			String[][] options = { { "example-w1", "Red", "true" }, { "example-w2", "Green", "false" } };
			for (int i = 0; i < options.length; i++) {
				Question_wor wor = new Question_wor();
				wor.setWid(options[i][0]);
				wor.setWiid("example-i1");
				wor.setWpxbh(i + 1);
				wor.setWtxt(options[i][1]);
				wor.setCorrect(Boolean.valueOf(options[i][2]));
				dao.insertOrUpdate(wor);
			}

			QuestionService questionService = ioc.getByType(QuestionService.class);
			Question_reply reply = new Question_reply();
			reply.setIssueId("example-i1");
			reply.setUserSelect(new String[] { "example-w1" });
			// false submits a real answer rather than a draft, and 42 is the time taken. The reply
			// picks the one correct option.
			questionService.saveAnswer(new Question_reply[] { reply }, "example", false, 42);
			System.out.println(Json.toJson(questionService.getQuestion("example")));

			QuestionAnswerRankingService rankingService = ioc.getByType(QuestionAnswerRankingService.class);
			// A default PageForm asks for page 1 of 10 rows, and the null union, unit and date
			// apply no filter.
			System.out.println(Json.toJson(rankingService.pageData(new PageForm(), "example", null, null, null)));
			try (OutputStream os = new FileOutputStream("question-ranking.xlsx")) {
				rankingService.exportXlsx("example", os);
			}
			System.out.println("wrote question-ranking.xlsx");
		} finally {
			// Runs even when a step throws, so the thread drops the subject and the container
			// releases its beans.
			ThreadContext.unbindSubject();
			ioc.depose();
		}
	}

}
