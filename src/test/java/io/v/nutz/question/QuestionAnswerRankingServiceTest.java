/*
 * QuestionAnswerRankingService through the container, on three users in two unions and units who
 * answered question q on two days:
 * 2026-03-01: u1 60, 90, 80 (rounds 1 to 3), u2 50, 40; 2026-03-02: u1 70, u3 100.
 */
package io.v.nutz.question;

import static org.junit.Assert.assertEquals;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.question.model.QuestionUserScore;
import io.v.nutz.question.service.QuestionAnswerRankingService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.Strings;

import cn.hutool.core.date.DateUtil;

public class QuestionAnswerRankingServiceTest extends ServiceTestBase {

	private QuestionAnswerRankingService service() {
		return ioc.getByType(QuestionAnswerRankingService.class);
	}

	/**
	 * Inserts a user whose mobile is "555-" plus the id, which the export's contact column shows,
	 * and whose union and unit names come from their ids.
	 */
	private static void user(String id, String loginname, String username, String union, String unit) {
		dao.insert("user", Chain.make("id", id).add("loginname", loginname).add("username", username)
				.add("unionid", union).add("unionname", "Union " + union).add("unitid", unit)
				.add("unitname", "Unit " + unit).add("sex", "F").add("mobile", "555-" + id));
	}

	/**
	 * takeTime is 3725 plus the score, so every row's time taken differs; a score of 60 gives 3785
	 * seconds.
	 */
	private static void score(String userId, String answerDate, int answerNum, int score) {
		QuestionUserScore row = new QuestionUserScore();
		row.setQuestionId("q");
		row.setUserId(userId);
		row.setAnswerDate(DateUtil.parseDate(answerDate));
		row.setAnswerNum(answerNum);
		row.setScore(score);
		row.setTakeTime(3725 + score);
		dao.insert(row);
	}

	/**
	 * The users and attempts above, on question q of the given modes, which runs over two days or
	 * one.
	 */
	private static void answers(int ctMode, int calcScoreMode, boolean severalDays) {
		question(ctMode, calcScoreMode);
		if (severalDays) {
			// A null condition updates every question row. An endTime two days ahead makes q run
			// over several days.
			dao.update("question", Chain.make("endTime", System.currentTimeMillis() + 2 * 86400_000L), null);
		}
		user("u1", "zhang", "Zhang San", "A", "X");
		user("u2", "li", "Li Si", "A", "Y");
		user("u3", "wang", "Wang Wu", "B", "X");
		score("u1", "2026-03-01", 1, 60);
		score("u1", "2026-03-01", 2, 90);
		score("u1", "2026-03-01", 3, 80);
		score("u2", "2026-03-01", 1, 50);
		score("u2", "2026-03-01", 2, 40);
		score("u1", "2026-03-02", 1, 70);
		score("u3", "2026-03-02", 1, 100);
	}

	/**
	 * Renders each row of one page as the values of the given keys joined by spaces, and the rows
	 * joined by ", ", so one string compares a whole page.
	 */
	private String page(PageForm form, String unionId, String unitId, String answerDate, String... keys) {
		Pagination page = service().pageData(form, "q", unionId, unitId, answerDate);
		return page.getList().stream().map(row -> {
			List<Object> values = new ArrayList<>();
			for (String key : keys) {
				values.add(row.get(key));
			}
			return Strings.join(" ", values.toArray());
		}).collect(Collectors.joining(", "));
	}

	private String page(String... keys) {
		return page(new PageForm(), null, null, null, keys);
	}

	@Test
	public void pageDataRanksEachUserAndDayByTheHighestOrLastAttempt() {
		// Modes 1 and 3 must give the same ranking, so one loop checks both, starting each from
		// empty tables.
		for (int ctMode : new int[] { 1, 3 }) {
			emptyTables();
			answers(ctMode, 1, false);
			// calcScoreMode 1 keeps each user's best attempt of the day along with its round: u1's
			// 60, 90 and 80 on the first day give 90 from round 2. Rows come by day and then by
			// user, not by score, since u1's 70 precedes u3's 100.
			assertEquals("2026-03-01 u1 90 2 Zhang San, 2026-03-01 u2 50 1 Li Si, 2026-03-02 u1 70 1 Zhang San, "
					+ "2026-03-02 u3 100 1 Wang Wu", page("answerDate", "userId", "score", "answerNum", "username"));
			dao.update("question", Chain.make("calcScoreMode", 2), null);
			// calcScoreMode 2 keeps the last round instead: 80 from round 3 for u1, and 40 from
			// round 2 for u2.
			assertEquals("2026-03-01 u1 80 3, 2026-03-01 u2 40 2, 2026-03-02 u1 70 1, 2026-03-02 u3 100 1",
					page("answerDate", "userId", "score", "answerNum"));
		}
	}

	@Test
	public void pageDataSumsTheRoundsOfAOneDayQuestion() {
		answers(2, 1, false);
		// A one-day ctMode 2 question sums the rounds: u1 gets 60 + 90 + 80 = 230, and
		// everyRandomScore lists each round as number(score).
		assertEquals("2026-03-01 u1 230 1(60), 2(90), 3(80), 2026-03-01 u2 90 1(50), 2(40), "
				+ "2026-03-02 u1 70 1(70), 2026-03-02 u3 100 1(100)",
				page("answerDate", "userId", "score", "everyRandomScore"));
	}

	@Test
	public void pageDataTakesTheHighestOrLastScoreOfEachDayOfALongerQuestion() {
		answers(2, 1, true);
		// A second 100 for u3 on the same day must not add a row.
		score("u3", "2026-03-02", 2, 100);
		// Over several days the rounds are not summed: u1's first day shows 90, the best, which
		// becomes 80, the last, under calcScoreMode 2.
		assertEquals("2026-03-01 u1 90, 2026-03-01 u2 50, 2026-03-02 u1 70, 2026-03-02 u3 100",
				page("answerDate", "userId", "score"));
		dao.update("question", Chain.make("calcScoreMode", 2), null);
		assertEquals("2026-03-01 u1 80, 2026-03-01 u2 40, 2026-03-02 u1 70, 2026-03-02 u3 100",
				page("answerDate", "userId", "score"));
	}

	@Test
	public void pageDataFiltersAndPages() {
		// A question with no scores yields an empty page with a total of 0.
		assertEquals(0, service().pageData(new PageForm(), "none", null, null, null).getTotalCount());
		answers(1, 1, false);
		PageForm form = new PageForm();
		// Empty and blank filters act like null ones and keep all four rows.
		assertEquals("u1, u2, u1, u3", page(form, "", " ", "", "userId"));
		assertEquals("2026-03-01 u1, 2026-03-01 u2, 2026-03-02 u1", page(form, "A", null, null, "answerDate", "userId"));
		assertEquals("2026-03-01 u1, 2026-03-02 u1, 2026-03-02 u3", page(form, null, "X", null, "answerDate", "userId"));
		assertEquals("u1 70, u3 100", page(form, null, null, "2026-03-02", "userId", "score"));
		assertEquals("u2 50", page(form, "A", "Y", "2026-03-01", "userId", "score"));
		// "wang" keeps only u3, and "San" keeps both of u1's days, so the keyword matches part of
		// a user's name.
		form.setSearchKeyword("wang");
		assertEquals("u3", page(form, null, null, null, "userId"));
		form.setSearchKeyword("San");
		assertEquals("u1, u1", page(form, null, null, null, "userId"));
		form.setSearchKeyword(null);
		form.setPageSize(3);
		form.setPageNumber(2);
		Pagination page = service().pageData(form, "q", null, null, null);
		// With 3 rows to a page, page 2 of the 4 rows holds only the fourth row, u3's.
		assertEquals("2 3 4", Strings.join(" ", page.getPageNumber(), page.getPageSize(), page.getTotalCount()));
		assertEquals("u3", page(form, null, null, null, "userId"));
	}

	/**
	 * Reads the written workbook back and formats each cell of the first sheet as displayed,
	 * joining cells with "|" and rows with line breaks.
	 */
	private String export() throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		service().exportXlsx("q", os);
		DataFormatter formatter = new DataFormatter();
		List<String> rows = new ArrayList<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(os.toByteArray()))) {
			for (Row row : workbook.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				row.forEach(cell -> cells.add(formatter.formatCellValue(cell)));
				rows.add(String.join("|", cells));
			}
		}
		return String.join("\n", rows);
	}

	@Test
	public void exportXlsxWritesTheRankingWithSubmissionTimesAndTimeTaken() throws IOException {
		answers(3, 1, false);
		long createdAt = DateUtil.parseDateTime("2026-03-01 08:30:05").getTime();
		// Stamps the 90-point row at one time and every other row a minute later. This shows that
		// the date column comes from createdAt: u3's row shows the first day even though u3
		// answered on the second.
		dao.update("question_user_score", Chain.make("createdAt", createdAt), Cnd.where("score", "=", 90));
		dao.update("question_user_score", Chain.make("createdAt", createdAt + 60_000), Cnd.where("score", "<>", 90));
		// ctMode 3 exports one row per user with the best score. The last column is takeTime as
		// hours, minutes and seconds: 3725 + 90 = 3815 seconds gives 01:03:35.
		assertEquals("工号|姓名|性别|所属单位|所属工会|联系方式|分数|答题日期|答题用时\n"
				+ "zhang|Zhang San|F|Unit X|Union A|555-u1|90|2026-03-01 08:30:05|01:03:35\n"
				+ "li|Li Si|F|Unit Y|Union A|555-u2|50|2026-03-01 08:31:05|01:02:55\n"
				+ "wang|Wang Wu|F|Unit X|Union B|555-u3|100|2026-03-01 08:31:05|01:03:45", export());
	}

	@Test
	public void exportXlsxListsTheRoundsOfAOneDayQuestion() throws IOException {
		answers(2, 1, false);
		// Here the header ends with the per-round scores instead of a date, and scores are summed
		// per user and day as in pageData.
		assertEquals("工号|姓名|性别|所属单位|所属工会|联系方式|分数|每轮分数\n"
				+ "zhang|Zhang San|F|Unit X|Union A|555-u1|230|1(60), 2(90), 3(80)\n"
				+ "li|Li Si|F|Unit Y|Union A|555-u2|90|1(50), 2(40)\n"
				+ "zhang|Zhang San|F|Unit X|Union A|555-u1|70|1(70)\n"
				+ "wang|Wang Wu|F|Unit X|Union B|555-u3|100|1(100)", export());
	}

	@Test
	public void exportXlsxWritesTheBestPerUserOrTheLastPerUserAndDay() throws IOException {
		answers(1, 1, false);
		// ctMode 1 with calcScoreMode 1 keeps each user's best across both days, such as u1's 90
		// from the first day, with the answer date only.
		assertEquals("工号|姓名|性别|所属单位|所属工会|联系方式|分数|答题日期\n"
				+ "zhang|Zhang San|F|Unit X|Union A|555-u1|90|2026-03-01\n"
				+ "li|Li Si|F|Unit Y|Union A|555-u2|50|2026-03-01\n"
				+ "wang|Wang Wu|F|Unit X|Union B|555-u3|100|2026-03-02", export());
		emptyTables();
		answers(2, 2, true);
		score("u3", "2026-03-02", 2, 100);
		// ctMode 2 over several days with calcScoreMode 2 gives one row per user and day, holding
		// the last score.
		assertEquals("工号|姓名|性别|所属单位|所属工会|联系方式|分数|答题日期\n"
				+ "zhang|Zhang San|F|Unit X|Union A|555-u1|80|2026-03-01\n"
				+ "li|Li Si|F|Unit Y|Union A|555-u2|40|2026-03-01\n"
				+ "zhang|Zhang San|F|Unit X|Union A|555-u1|70|2026-03-02\n"
				+ "wang|Wang Wu|F|Unit X|Union B|555-u3|100|2026-03-02", export());
	}

}
