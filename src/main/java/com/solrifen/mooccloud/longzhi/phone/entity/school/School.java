/*
 * Holds one school's id, names, API URL and logo URL, reachable both as public fields and through
 * getters and setters. ParseHelper.parseSchools fills the fields directly from the orgId, orgName,
 * englishName, shortName, apiUrl and logoUrl keys.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.school;

public class School {
	public String schoolId, schoolName, shorName, elName, aipUrl, LogoUrl;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getElName() {
		return elName;
	}

	public void setElName(String elName) {
		this.elName = elName;
	}

	public String getShorName() {
		return shorName;
	}

	public void setShorName(String shorName) {
		this.shorName = shorName;
	}

	public String getAipUrl() {
		return aipUrl;
	}

	public void setAipUrl(String aipUrl) {
		this.aipUrl = aipUrl;
	}

	public String getLogoUrl() {
		return LogoUrl;
	}

	/**
	 * Assigns the capitalised LogoUrl field, whose name differs from the parameter only in case.
	 */
	public void setLogoUrl(String logoUrl) {
		LogoUrl = logoUrl;
	}
}
