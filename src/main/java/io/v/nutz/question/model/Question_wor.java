/*
 * One option of an issue, and whether it is a correct one.
 */
package io.v.nutz.question.model;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("zgfw_question_wor")
public class Question_wor {

	@Name
	private String wid;
	/**
	 * The iid of the issue that this option belongs to.
	 */
	@Column
	private String wiid;
	/**
	 * Order of the option within its issue; the example numbers it from 1.
	 */
	@Column
	private Integer wpxbh;
	@Column
	private String wtxt;
	/**
	 * An image path for the option, which getRankData returns for each option.
	 */
	@Column
	private String wimg;
	/**
	 * Only the flagged options make up the right answer; choosing just some of them scores 0 in
	 * the tests.
	 */
	@Column
	private Boolean correct;

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getWiid() {
		return wiid;
	}

	public void setWiid(String wiid) {
		this.wiid = wiid;
	}

	public Integer getWpxbh() {
		return wpxbh;
	}

	public void setWpxbh(Integer wpxbh) {
		this.wpxbh = wpxbh;
	}

	public String getWtxt() {
		return wtxt;
	}

	public void setWtxt(String wtxt) {
		this.wtxt = wtxt;
	}

	public String getWimg() {
		return wimg;
	}

	public void setWimg(String wimg) {
		this.wimg = wimg;
	}

	public Boolean getCorrect() {
		return correct;
	}

	public void setCorrect(Boolean correct) {
		this.correct = correct;
	}

}
