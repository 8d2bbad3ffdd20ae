/*
 * Mutable bean of fourteen string fields for one law entry. Each getter and setter only reads or
 * assigns its field, so unset fields stay null and no value is checked or converted.
 */
package com.belvalin.regulation.models;

/**
 * 法律法规
 *
 * Not Serializable, so it cannot travel through ObjectOutputStream, unlike
 * QueryLawByGroupItem.
 */
public class QueryLaw {
	/**
	 * Same field set as LawDetail minus filePath. Neither class refers to the other, so data has
	 * to be copied between them field by field.
	 */
	private String id;
	private String lawName;
	private String pubDepartValue;
	private String pubWord;
	private String ratifyDepat;
	/**
	 * ratifyDate, pubTime and startTime keep whatever date text they are given. Ordering or
	 * comparing entries by date needs parsing outside this class, because string order matches
	 * date order only for fixed-width formats such as four-digit years with zero-padded months and
	 * days.
	 */
	private String ratifyDate;
	private String pubTime;
	private String startTime;
	private String validLevel;
	private String lawTypeValue;
	private String content;
	private String timeValidValue;
	private String lawNote;
	private String backdropData;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLawName() {
		return lawName;
	}

	public void setLawName(String lawName) {
		this.lawName = lawName;
	}

	public String getPubDepartValue() {
		return pubDepartValue;
	}

	public void setPubDepartValue(String pubDepartValue) {
		this.pubDepartValue = pubDepartValue;
	}

	public String getPubWord() {
		return pubWord;
	}

	public void setPubWord(String pubWord) {
		this.pubWord = pubWord;
	}

	public String getRatifyDepat() {
		return ratifyDepat;
	}

	public void setRatifyDepat(String ratifyDepat) {
		this.ratifyDepat = ratifyDepat;
	}

	public String getRatifyDate() {
		return ratifyDate;
	}

	public void setRatifyDate(String ratifyDate) {
		this.ratifyDate = ratifyDate;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getValidLevel() {
		return validLevel;
	}

	public void setValidLevel(String validLevel) {
		this.validLevel = validLevel;
	}

	public String getLawTypeValue() {
		return lawTypeValue;
	}

	public void setLawTypeValue(String lawTypeValue) {
		this.lawTypeValue = lawTypeValue;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimeValidValue() {
		return timeValidValue;
	}

	public void setTimeValidValue(String timeValidValue) {
		this.timeValidValue = timeValidValue;
	}

	public String getLawNote() {
		return lawNote;
	}

	public void setLawNote(String lawNote) {
		this.lawNote = lawNote;
	}

	public String getBackdropData() {
		return backdropData;
	}

	public void setBackdropData(String backdropData) {
		this.backdropData = backdropData;
	}
}
