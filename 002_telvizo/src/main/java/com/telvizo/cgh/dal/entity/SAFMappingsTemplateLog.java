package com.telvizo.cgh.dal.entity;

import java.util.Date;

/**
 * An audit log entry of a change of the SAF mapping template.
 */
public class SAFMappingsTemplateLog {

	private String settingid;

	private String attributeValue;

	private Date date;

	private String userid;

	public void setSettingid(String settingid) {
		this.settingid = settingid;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
