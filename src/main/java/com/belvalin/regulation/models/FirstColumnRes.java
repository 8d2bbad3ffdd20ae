/*
 * Carries a string e, a message and a list of FirstColumn items as a serializable bean whose
 * getters and setters only read or assign each field.
 */
package com.belvalin.regulation.models;

import java.io.Serializable;
import java.util.List;

public class FirstColumnRes implements Serializable {

	private static final long serialVersionUID = 1L;
	private String e;
	private String msg;
	/**
	 * Serializing this object works only when the list and every item in it are themselves
	 * serializable.
	 */
	private List<FirstColumn> data;

	public String getE() {
		return e;
	}

	public void setE(String e) {
		this.e = e;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<FirstColumn> getData() {
		return data;
	}

	public void setData(List<FirstColumn> data) {
		this.data = data;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
