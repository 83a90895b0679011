/*
 * QuestionReplyService through the container: the daily answer limit, batches stored in one
 * transaction, a user's replies replaced, and one issue scored on another thread.
 */
package io.v.nutz.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.QuestionAnswerUserScore;
import io.v.nutz.question.model.Question_reply;
import io.v.nutz.question.service.QuestionReplyService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.nutz.dao.Cnd;

import cn.hutool.core.date.DateUtil;

public class QuestionReplyServiceTest extends ServiceTestBase {

	private QuestionReplyService service() {
		return ioc.getByType(QuestionReplyService.class);
	}

	/**
	 * A reply by userId choosing option rwid of issue i2 in question q.
	 */
	private static Question_reply reply(String userId, String rwid) {
		Question_reply reply = new Question_reply();
		reply.setQid("q");
		reply.setUserId(userId);
		reply.setIssueId("i2");
		reply.setRwid(rwid);
		return reply;
	}

	@Test
	public void canAnswerCountsTodaysDistinctAnswersAgainstTheLimit() {
		Question question = question(3, 1);
		String yesterday = DateUtil.formatDateTime(DateUtil.yesterday());
		// Of o1's four rows, today's hold two distinct identities (r1 twice and r2 once); r3 is
		// from yesterday and does not count.
		for (String[] row : new String[][] { { "r1", DateUtil.now() }, { "r1", DateUtil.now() },
				{ "r2", DateUtil.now() }, { "r3", yesterday } }) {
			Question_reply reply = reply("u1", "d");
			reply.setRopenid("o1");
			reply.setRidentity(row[0]);
			reply.setRtime(row[1]);
			dao.insert(reply);
		}
		assertTrue(service().canAnswer(question, "o1"));
		question.setQrkdcs(3);
		// Two answers under a limit of 3 allow another one; at a limit of 2 they do not, and o2,
		// with no rows, still may answer.
		assertTrue(service().canAnswer(question, "o1"));
		question.setQrkdcs(2);
		assertFalse(service().canAnswer(question, "o1"));
		assertTrue(service().canAnswer(question, "o2"));
	}

	@Test
	public void saveAnswerDataStoresAllRowsOrNone() {
		service().saveAnswerData(Arrays.asList(reply("u1", "d"), reply("u1", "e")));
		assertEquals(2, dao.count(Question_reply.class));
		// The rwid is longer than its column allows, so inserting this row fails.
		Question_reply tooLong = reply("u1", "a-option-id-longer-than-its-column-allows");
		try {
			service().saveAnswerData(Arrays.asList(reply("u2", "d"), tooLong));
			fail("the second row cannot be stored");
		} catch (RuntimeException expected) {
		}
		// u2's first row, stored before the failure, is rolled back along with it.
		assertEquals(0, dao.count(Question_reply.class, Cnd.where("userId", "=", "u2")));
	}

	@Test
	public void doAddReplacesTheUsersReplies() {
		service().saveAnswerData(Arrays.asList(reply("u1", "a"), reply("u1", "c"), reply("u2", "a")));
		// u1's earlier replies a and c are removed and the new ones carry save true, while u2's
		// reply stays untouched with save null.
		service().doAdd(Arrays.asList(reply("u1", "d"), reply("u1", "e")), true);
		List<Question_reply> replies = dao.query(Question_reply.class, Cnd.orderBy().asc("userId").asc("rwid"));
		assertEquals("u1:d:true u1:e:true u2:a:null", replies.stream()
				.map(r -> r.getUserId() + ":" + r.getRwid() + ":" + r.getSave()).collect(Collectors.joining(" ")));
		// The test expects two distinct non-null identities among the stored replies, and rtime
		// set to now.
		assertEquals(2, replies.stream().filter(r -> r.getRidentity() != null).map(Question_reply::getRidentity)
				.distinct().count());
		assertTrue(replies.get(0).getRtime().startsWith(DateUtil.today()));
	}

	@Test
	public void insertQuestionAnswerScoreScoresTheIssueAllOrNothing() throws InterruptedException {
		question(3, 1);
		service().insertQuestionAnswerScore(Arrays.asList(reply("u1", "e"), reply("u1", "d")));
		service().insertQuestionAnswerScore(Arrays.asList(reply("u2", "d")));
		// Scoring runs on another thread, so this polls up to 100 times, every 50 ms, until both
		// score rows exist.
		for (int i = 0; i < 100 && dao.count(QuestionAnswerUserScore.class) < 2; i++) {
			Thread.sleep(50);
		}
		// Choosing e and d scores 20 for i2, while d alone scores 0.
		assertEquals("u1:i2:20 u2:i2:0", dao.query(QuestionAnswerUserScore.class, Cnd.orderBy().asc("userId"))
				.stream().map(s -> s.getUserId() + ":" + s.getSubjectId() + ":" + s.getSubjectScore())
				.collect(Collectors.joining(" ")));
	}

}
