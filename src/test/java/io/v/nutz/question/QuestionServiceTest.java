/*
 * QuestionService through the container: the question tree, vote tallies and rankings, answers
 * saved and scored in each ctMode, and the same-day checks.
 */
package io.v.nutz.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.QuestionRandomIssue;
import io.v.nutz.question.model.QuestionUserScore;
import io.v.nutz.question.model.Question_issue;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.question.service.QuestionService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

import cn.hutool.core.date.DateUtil;

public class QuestionServiceTest extends ServiceTestBase {

	private QuestionService service() {
		return ioc.getByType(QuestionService.class);
	}

	@Test
	public void getQuestionOrdersIssuesAndTheirOptions() {
		question(3, 1);
		Question question = service().getQuestion("q");
		assertEquals("Quiz", question.getQtitle());
		// Issues and their options come in the order the fixture sets, not by id: i2 before i1,
		// and d, e, c.
		assertEquals("i2:d,e,c i1:b,a", question.getIssues().stream().map(this::issueAndOptions)
				.collect(Collectors.joining(" ")));
	}

	private String issueAndOptions(Question_issue issue) {
		return issue.getIid() + ":"
				+ issue.getWors().stream().map(w -> w.getWid()).collect(Collectors.joining(","));
	}

	/**
	 * Vote v with one issue and options w1, w2, w3 voted 3, 1 and 0 times, and a vote elsewhere.
	 */
	private void votes() {
		// The vote sets no mode fields, unlike the quiz q added after it.
		Question vote = new Question();
		vote.setQid("v");
		vote.setQtitle("Vote");
		dao.insert(vote);
		issue("v", "v1", 1, 0);
		for (String wid : new String[] { "w1", "w2", "w3" }) {
			wor("v1", wid, 1, false);
		}
		question(3, 1);
		// Five replies by u1: w1 three times, w2 once, and a, an option of q that falls outside
		// v's tally.
		for (String rwid : new String[] { "w1", "w2", "w1", "w1", "a" }) {
			reply("u1", "q", rwid, DateUtil.now(), false);
		}
	}

	@Test
	public void getVoteDataCountsRepliesPerOption() {
		votes();
		// optionum counts v's three options, and votecount its 3 + 1 + 0 = 4 replies. Every option
		// gets a key, so w3 appears with 0.
		assertEquals(NutMap.NEW().setv("optionum", 3).setv("votecount", 4).setv("w1", 3).setv("w2", 1).setv("w3", 0),
				service().getVoteData("v"));
	}

	@Test
	public void getRankDataListsOptionsMostVotedFirst() {
		votes();
		NutMap rank = service().getRankData("v");
		assertEquals("v Vote Issue v1 3 4", Strings.join(" ", rank.get("qid"), rank.get("qtitle"), rank.get("iname"),
				rank.get("optionum"), rank.get("votecount")));
		List<Record> wors = rank.getList("wors", Record.class);
		// Options come most voted first, each with its id, image, text and count.
		assertEquals("w1 w1.png Option w1 3, w2 w2.png Option w2 1, w3 w3.png Option w3 0", wors.stream()
				.map(w -> Strings.join(" ", w.get("wid"), w.get("wimg"), w.get("wtxt"), w.get("count")))
				.collect(Collectors.joining(", ")));
	}

	/**
	 * A submitted answer: one issue and the option ids chosen for it.
	 */
	private static Question_reply answer(String issueId, String... userSelect) {
		Question_reply reply = new Question_reply();
		reply.setIssueId(issueId);
		reply.setUserSelect(userSelect);
		return reply;
	}

	/**
	 * Today's draw number num for u1 on q, unfinished, stored so the test can later reread it by
	 * its id.
	 */
	private static QuestionRandomIssue randomIssue(int num, String... issueIds) {
		QuestionRandomIssue randomIssue = new QuestionRandomIssue();
		randomIssue.setQuestionId("q");
		randomIssue.setUserId("u1");
		randomIssue.setDisplayDate(DateUtil.beginOfDay(new Date()));
		randomIssue.setNum(num);
		randomIssue.setIssueIds(Arrays.asList(issueIds));
		randomIssue.setIsFinish(false);
		return dao.insert(randomIssue);
	}

	/**
	 * Each score row as answerNum:score:takeTime, with the display date added only when it is set.
	 */
	private static String scores() {
		return dao.query(QuestionUserScore.class, Cnd.orderBy().asc("answerNum")).stream()
				.map(s -> s.getAnswerNum() + ":" + s.getScore() + ":" + s.getTakeTime()
						+ (s.getDisplayDate() == null ? "" : ":" + DateUtil.formatDate(s.getDisplayDate())))
				.collect(Collectors.joining(" "));
	}

	/**
	 * Each reply as user:issue:option, ordered by option and then by user, with ":saved" added for
	 * draft rows.
	 */
	private static String replies() {
		return dao.query(Question_reply.class, Cnd.orderBy().asc("rwid").asc("userId")).stream()
				.map(r -> r.getUserId() + ":" + r.getIssueId() + ":" + r.getRwid() + (r.getSave() ? ":saved" : ""))
				.collect(Collectors.joining(" "));
	}

	private static boolean finished(QuestionRandomIssue randomIssue) {
		return dao.fetch(QuestionRandomIssue.class, randomIssue.getId()).getIsFinish();
	}

	@Test
	public void saveAnswerScoresEachFixedAttemptInFull() {
		question(3, 1);
		QuestionRandomIssue drawn = randomIssue(1, "i1", "i2");
		reply("u2", "q", "a", DateUtil.now(), false);
		signIn("u1");
		// First attempt: i1 right for 10 and i2 with only d for 0, so 10 points in 30 seconds.
		service().saveAnswer(new Question_reply[] { answer("i1", "a"), answer("i2", "d") }, "q", false, 30);
		// Second attempt: 10 + 20 = 30. i3, with nothing chosen, adds no points and stores no row.
		service().saveAnswer(new Question_reply[] { answer("i1", "a"), answer("i2", "e", "d"), answer("i3") }, "q", false, 40);
		assertEquals("1:10:30 2:30:40", scores());
		// Only one copy of u1's rows remains, so the second attempt's replies replaced the
		// first's; u2's row stays.
		assertEquals("u1:i1:a u2:i1:a u1:i2:d u1:i2:e", replies());
		assertTrue(finished(drawn));
	}

	@Test
	public void saveAnswerScoresOnlyTodaysDailyIssues() {
		question(1, 1);
		QuestionRandomIssue drawn = randomIssue(1, "i2");
		reply("u1", "q", "b", DateUtil.now(), false);
		reply("u1", "q", "c", DateUtil.formatDateTime(DateUtil.yesterday()), false);
		signIn("u1");
		service().saveAnswer(new Question_reply[] { answer("i1", "a"), answer("i2", "d", "e") }, "q", false, 50);
		// Only i2 was drawn today, so the answer to i1 adds no points. The score is 20, not 30,
		// and carries today's display date.
		assertEquals("1:20:50:" + DateUtil.today(), scores());
		// Today's reply b gives way, yesterday's reply c stays, and every submitted option is
		// stored.
		assertEquals("u1:i1:a u1:i2:c u1:i2:d u1:i2:e", replies());
		assertTrue(finished(drawn));
	}

	@Test
	public void saveAnswerScoresTheLatestRoundOfTheDay() {
		question(2, 1);
		QuestionRandomIssue first = randomIssue(1, "i1");
		QuestionRandomIssue latest = randomIssue(2, "i2");
		// An earlier round-1 score row from today, which the new answer must leave as it is and
		// number its own round after.
		dao.insert(scoreRow(1));
		reply("u1", "q", "a", DateUtil.now(), false);
		reply("u1", "q", "c", DateUtil.now(), false);
		reply("u1", "q", "b", DateUtil.now(), true);
		signIn("u1");
		// one day: only today's saved replies give way, and only this round's replies are scored
		service().saveAnswer(new Question_reply[] { answer("i2", "d", "e") }, "q", false, 60);
		assertEquals("u1:i1:a u1:i2:c u1:i2:d u1:i2:e", replies());
		assertEquals("1:0:null:" + DateUtil.today() + " 2:20:60:" + DateUtil.today(), scores());
		assertTrue(finished(latest));
		assertFalse(finished(first));
		// several days: all of today's replies give way
		dao.update(Question.class, Chain.make("endTime", System.currentTimeMillis() + 2 * 86400_000L), null);
		// d alone scores 0 and is recorded as round 3 of the day.
		service().saveAnswer(new Question_reply[] { answer("i2", "d") }, "q", false, 70);
		assertEquals("u1:i2:d", replies());
		assertEquals("1:0:null:" + DateUtil.today() + " 2:20:60:" + DateUtil.today() + " 3:0:70:" + DateUtil.today(), scores());
	}

	/**
	 * A score row from today for round answerNum with no takeTime set, which scores() shows as
	 * null.
	 */
	private static QuestionUserScore scoreRow(int answerNum) {
		QuestionUserScore score = new QuestionUserScore();
		score.setQuestionId("q");
		score.setUserId("u1");
		score.setAnswerNum(answerNum);
		score.setScore(0);
		score.setDisplayDate(DateUtil.beginOfDay(new Date()));
		return score;
	}

	@Test
	public void saveAnswerOnlySavedScoresNothing() {
		question(3, 1);
		QuestionRandomIssue drawn = randomIssue(1, "i1", "i2");
		signIn("u1");
		// true stores the reply as a draft: it is flagged as saved, no score row is made, and the
		// draw stays unfinished.
		service().saveAnswer(new Question_reply[] { answer("i1", "a") }, "q", true, 10);
		assertEquals("u1:i1:a:saved", replies());
		assertEquals("", scores());
		assertFalse(finished(drawn));
	}

	@Test
	public void isSameDayComparesCalendarDays() {
		long day = DateUtil.parseDate("2026-03-01").getTime();
		// 9:00 and 23:00 of one day count as the same day; 23:00 and 1:00 of the next day do not.
		assertTrue(service().isSameDay(day + 9 * 3600_000, day + 23 * 3600_000));
		assertFalse(service().isSameDay(day + 23 * 3600_000, day + 25 * 3600_000));
		question(3, 1);
		// isSameDay("q") is expected to report that the fixture question starts and ends on the
		// same day.
		assertTrue(service().isSameDay("q"));
	}

}
