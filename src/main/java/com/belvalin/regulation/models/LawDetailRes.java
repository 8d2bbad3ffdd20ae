/*
 * Wraps a law detail reply: a status string and one LawDetail, which DetailActivity shows only
 * when it is non-null.
 */
package com.belvalin.regulation.models;

public class LawDetailRes {

	private String status;
	private LawDetail data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public LawDetail getData() {
		return data;
	}

	public void setData(LawDetail data) {
		this.data = data;
	}
}
