package com.telvizo.cgh.dal.entity;

import java.util.Date;

/**
 * An audit log entry of a change of the SAF mapping template; this program stores none.
 */
public class SAFMappingsTemplateLog {

	public void setSettingid(String settingid) {
	}

	public void setAttributeValue(String attributeValue) {
	}

	public void setDate(Date date) {
	}

	public void setUserid(String userid) {
	}
}
