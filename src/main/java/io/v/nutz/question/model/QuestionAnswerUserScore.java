/*
 * The score that one user's reply to one issue (subject) earned.
 */
package io.v.nutz.question.model;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

@Table("question_answer_user_score")
public class QuestionAnswerUserScore {

	@Column
	private String questionId;
	/**
	 * Holds the iid of the issue that was scored.
	 */
	@Column
	private String subjectId;
	@Column
	private String userId;
	/**
	 * All or nothing: the tests expect the issue's full value when every correct option is chosen,
	 * and 0 when only some are.
	 */
	@Column
	private Integer subjectScore;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getSubjectScore() {
		return subjectScore;
	}

	public void setSubjectScore(Integer subjectScore) {
		this.subjectScore = subjectScore;
	}

}
