/*
 * Mutable bean of fifteen string fields describing one law record. Each field has a matching
 * getter and setter that only read or assign it, with no checks, conversion or defaults, so a
 * field stays null until it is set.
 */
package com.belvalin.regulation.models;

/**
 * 法律法规实体类
 *
 * This class does not implement Serializable, so ObjectOutputStream rejects it, unlike the
 * list item and response classes.
 */
public class LawDetail {

	/**
	 * Matches QueryLaw field for field except that QueryLaw has no filePath. Neither class refers
	 * to the other, so moving data between them means copying each field by hand.
	 */
	private String	id;
	private String	lawName;
	private String	pubDepartValue;
	private String	pubWord;
	private String	ratifyDepat;
	/**
	 * ratifyDate, pubTime and startTime hold raw date text. No format is checked, and string order
	 * matches date order only for fixed-width formats, so any parsing or sorting by date must
	 * happen outside this class.
	 */
	private String	ratifyDate;
	private String	filePath;
	private String	pubTime;
	private String	startTime;
	private	String	validLevel;
	/**
	 * The fields ending in Value are stored exactly as given; this class does no dictionary lookup
	 * on them.
	 */
	private String	lawTypeValue;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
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
