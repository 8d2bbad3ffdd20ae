/*
 * Wraps a reply whose data field is a list of LawColumn items.
 */
package com.belvalin.regulation.models;

import java.util.List;

public class LawColumnRes {

	private List<LawColumn> data;

	public List<LawColumn> getData() {
		return data;
	}

	public void setData(List<LawColumn> data) {
		this.data = data;
	}
}
