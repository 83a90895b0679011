/*
 * One scored attempt of a user at a question; the table fills createdAt.
 */
package io.v.nutz.question.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

@Table("question_user_score")
public class QuestionUserScore {

	@Column
	private String questionId;
	@Column
	private String userId;
	@Column
	private Date answerDate;
	/**
	 * The tests expect it to stay null for ctMode 3 answers and to be today's start for ctMode 1
	 * and 2.
	 */
	@Column
	private Date displayDate;
	/**
	 * The attempt number within the day, starting at 1.
	 */
	@Column
	private Integer answerNum;
	@Column
	private Integer score;
	/**
	 * Seconds: the export shows 3815 as 01:03:35.
	 */
	@Column
	private Integer takeTime;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Date getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(Date answerDate) {
		this.answerDate = answerDate;
	}

	public Date getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(Date displayDate) {
		this.displayDate = displayDate;
	}

	public Integer getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(Integer answerNum) {
		this.answerNum = answerNum;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(Integer takeTime) {
		this.takeTime = takeTime;
	}

}
