/*
 * What a list page asks for: the page number (from 1), the page size and an optional keyword.
 */
package io.v.nutz.modules.models;

public class PageForm {

	private int pageNumber = 1;
	private int pageSize = 10;
	private String searchKeyword;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

}
