/*
 * One chosen option of a user's reply; userSelect carries a submitted issue's chosen option ids.
 */
package io.v.nutz.question.model;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * One row per chosen option: an issue answered with two options yields two rows that share an
 * issueId.
 */
@Table("question_reply")
public class Question_reply {

	@Column
	private String qid;
	@Column
	private String issueId;
	/**
	 * The wid of the chosen option.
	 */
	@Column
	private String rwid;
	@Column
	private String userId;
	/**
	 * canAnswer groups by this value and counts the distinct ridentity values stored today.
	 */
	@Column
	private String ropenid;
	@Column
	private String ridentity;
	/**
	 * Text in yyyy-MM-dd HH:mm:ss form, so rows whose text starts with today's date are today's.
	 */
	@Column
	private String rtime;
	/**
	 * True for draft rows stored by saveAnswer(..., true) or doAdd(..., true). Rows from
	 * saveAnswerData leave it null.
	 */
	@Column
	private Boolean save;
	/**
	 * Not a column: it holds the option ids that a submission chose for issueId. An empty array
	 * stores no row.
	 */
	private String[] userSelect;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getRwid() {
		return rwid;
	}

	public void setRwid(String rwid) {
		this.rwid = rwid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRopenid() {
		return ropenid;
	}

	public void setRopenid(String ropenid) {
		this.ropenid = ropenid;
	}

	public String getRidentity() {
		return ridentity;
	}

	public void setRidentity(String ridentity) {
		this.ridentity = ridentity;
	}

	public String getRtime() {
		return rtime;
	}

	public void setRtime(String rtime) {
		this.rtime = rtime;
	}

	public Boolean getSave() {
		return save;
	}

	public void setSave(Boolean save) {
		this.save = save;
	}

	public String[] getUserSelect() {
		return userSelect;
	}

	public void setUserSelect(String[] userSelect) {
		this.userSelect = userSelect;
	}

}
