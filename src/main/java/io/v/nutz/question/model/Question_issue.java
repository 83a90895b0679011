/*
 * One issue (a single item to answer) of a question; wors is filled by getQuestion.
 */
package io.v.nutz.question.model;

import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("question_issue")
public class Question_issue {

	@Name
	private String iid;
	/**
	 * The qid of the question that this issue belongs to.
	 */
	@Column
	private String iqid;
	/**
	 * Position of the issue within its question; the example numbers it from 1.
	 */
	@Column
	private Integer ipxbh;
	@Column
	private String iname;
	/**
	 * Points for answering the issue right. In the tests an attempt's score is the sum of these,
	 * for example 10 + 20 = 30.
	 */
	@Column
	private Integer fraction;
	/**
	 * Not marked as a column; getQuestion fills it in option order.
	 */
	private List<Question_wor> wors;

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getIqid() {
		return iqid;
	}

	public void setIqid(String iqid) {
		this.iqid = iqid;
	}

	public Integer getIpxbh() {
		return ipxbh;
	}

	public void setIpxbh(Integer ipxbh) {
		this.ipxbh = ipxbh;
	}

	public String getIname() {
		return iname;
	}

	public void setIname(String iname) {
		this.iname = iname;
	}

	public Integer getFraction() {
		return fraction;
	}

	public void setFraction(Integer fraction) {
		this.fraction = fraction;
	}

	public List<Question_wor> getWors() {
		return wors;
	}

	public void setWors(List<Question_wor> wors) {
		this.wors = wors;
	}

}
