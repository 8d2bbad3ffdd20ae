/*
 * Holds a law query reply: a status string and a ResultData with one page of QueryLaw items and an
 * int count. The nested class is static, so Gson or callers can build it without an outer
 * instance. Count may differ from the result list's size.
 */
package com.belvalin.regulation.models;

import java.util.List;

public class QueryLawRes {

	private String status;
	private ResultData data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ResultData getData() {
		return data;
	}

	public void setData(ResultData data) {
		this.data = data;
	}

	/**
	 * One page of laws and the total count of matches.
	 */
	public static class ResultData {

		private List<QueryLaw> result;
		private int count;

		public List<QueryLaw> getResult() {
			return result;
		}

		public void setResult(List<QueryLaw> result) {
			this.result = result;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
