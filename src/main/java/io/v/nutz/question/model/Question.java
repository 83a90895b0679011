/*
 * A question (quiz or vote): its title, answer limits, mode and times; issues is filled by getQuestion.
 */
package io.v.nutz.question.model;

import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("question")
public class Question {

	@Name
	private String qid;
	@Column
	private String qtitle;
	/**
	 * A daily limit on answers. canAnswer counts today's distinct ridentity values for a ropenid
	 * against it, so with two such values a limit of 3 allows another answer and a limit of 2 does
	 * not.
	 */
	@Column
	private Integer qrkdcs;
	/**
	 * The tests use 1 (only the day's drawn issues are scored), 2 (rounds within a day) and 3
	 * (every attempt scored in full).
	 */
	@Column
	private Integer ctMode;
	/**
	 * 1 ranks by a user's highest attempt and 2 by the last one, as the ranking tests expect.
	 */
	@Column
	private Integer calcScoreMode;
	/**
	 * Milliseconds since the epoch. The tests push endTime two days past now to make a question
	 * run over several days.
	 */
	@Column
	private Long startTime;
	@Column
	private Long endTime;
	@Column
	private Boolean enableTimer;
	/**
	 * Not marked as a column like the fields above it; getQuestion fills it in issue order.
	 */
	private List<Question_issue> issues;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getQtitle() {
		return qtitle;
	}

	public void setQtitle(String qtitle) {
		this.qtitle = qtitle;
	}

	public Integer getQrkdcs() {
		return qrkdcs;
	}

	public void setQrkdcs(Integer qrkdcs) {
		this.qrkdcs = qrkdcs;
	}

	public Integer getCtMode() {
		return ctMode;
	}

	public void setCtMode(Integer ctMode) {
		this.ctMode = ctMode;
	}

	public Integer getCalcScoreMode() {
		return calcScoreMode;
	}

	public void setCalcScoreMode(Integer calcScoreMode) {
		this.calcScoreMode = calcScoreMode;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Boolean getEnableTimer() {
		return enableTimer;
	}

	public void setEnableTimer(Boolean enableTimer) {
		this.enableTimer = enableTimer;
	}

	public List<Question_issue> getIssues() {
		return issues;
	}

	public void setIssues(List<Question_issue> issues) {
		this.issues = issues;
	}

}
