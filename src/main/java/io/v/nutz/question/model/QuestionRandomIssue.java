/*
 * The issues drawn for a user on one day (num counts the draws of the day).
 */
package io.v.nutz.question.model;

import java.util.Date;
import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("question_random_issue")
public class QuestionRandomIssue {

	@Id
	private long id;
	@Column
	private String questionId;
	@Column
	private String userId;
	/**
	 * Set to the start of the day on which the issues were drawn.
	 */
	@Column
	private Date displayDate;
	/**
	 * The round within the day, starting at 1. saveAnswer marks only the latest round finished.
	 */
	@Column
	private Integer num;
	@Column
	private List<String> issueIds;
	/**
	 * Stays false while answers are only saved as drafts, and becomes true once a submission for
	 * the draw is scored.
	 */
	@Column
	private Boolean isFinish;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public Date getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(Date displayDate) {
		this.displayDate = displayDate;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public List<String> getIssueIds() {
		return issueIds;
	}

	public void setIssueIds(List<String> issueIds) {
		this.issueIds = issueIds;
	}

	public Boolean getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(Boolean isFinish) {
		this.isFinish = isFinish;
	}

}
