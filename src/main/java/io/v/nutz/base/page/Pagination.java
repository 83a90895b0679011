/*
 * One page of query rows: its number (from 1), its size, the count of all rows and the rows
 * themselves. A new Pagination is an empty page.
 */
package io.v.nutz.base.page;

import java.util.ArrayList;
import java.util.List;

import org.nutz.lang.util.NutMap;

public class Pagination {

	private int pageNumber = 1;
	private int pageSize;
	private int totalCount;
	private List<NutMap> list = new ArrayList<>();

	public Pagination() {
	}

	public Pagination(int pageNumber, int pageSize, int totalCount, List<NutMap> list) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
		this.list = list;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<NutMap> getList() {
		return list;
	}

}
