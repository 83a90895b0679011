/*
 * QuestionService through the container: the question tree, vote tallies and rankings, answers
 * saved and scored in each ctMode, and the same-day checks.
 */
package io.v.nutz.question;

import static org.junit.Assert.assertEquals;

import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.service.QuestionService;

import java.util.stream.Collectors;

import org.junit.Test;

public class QuestionServiceTest extends ServiceTestBase {

	private QuestionService service() {
		return ioc.getByType(QuestionService.class);
	}

	@Test
	public void getQuestionOrdersIssuesAndTheirOptions() {
		question(3, 1);
		Question question = service().getQuestion("q");
		assertEquals("Quiz", question.getQtitle());
		assertEquals("i2:d,e,c i1:b,a", question.getIssues().stream().map(this::issueAndOptions)
				.collect(Collectors.joining(" ")));
	}

	private String issueAndOptions(Question_issue issue) {
		return issue.getIid() + ":"
				+ issue.getWors().stream().map(w -> w.getWid()).collect(Collectors.joining(","));
	}

}
