package com.telvizo.cgh.dal.entity;

import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A microarray (sample): id, name, its design and its attributes.
 */
public class MicroArray {

	private static Logger logger = Logger.getLogger(MicroArray.class.getName());

	private String id;

	private String name;

	private String designId;

	private Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * The SAF row of a microarray, kept in the microarray's attributes.
	 */
	public class MicroArraySAFRowData extends SAFRowData {

		private static final long serialVersionUID = 1L;

		MicroArraySAFRowData() {
			super(attributes.get("Array ID"), attributes.get("Red Sample"), attributes.get("Green Sample"));
			setFERunStatus(Integer.parseInt(attributes.getOrDefault("Status", "0")));
			getOtherValues().putAll(attributes);
			getOtherValues().keySet().removeAll(OWN_COLUMNS);
		}

		/** puts the row's values back into the microarray's attributes */
		public void saveChanges() {
			clearAttributes();
			for (Map.Entry<String, String> value : getOtherValues().entrySet()) {
				setAttribute(value.getKey(), value.getValue());
			}
			for (String field : OWN_COLUMNS) {
				if (getOtherValues(field) != null) {
					setAttribute(field, getOtherValues(field));
				}
			}
		}
	}

	public MicroArray(String id, String name, String designId) {
		this.id = id;
		this.name = name;
		this.designId = designId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesignId() {
		return designId;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/** sets the attribute and stores it with the microarray in the database */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
		try {
			CGHDBUtil.update("INSERT INTO microarray_attribute (microarray_id, name, value) VALUES (?, ?, ?) "
					+ "ON CONFLICT (microarray_id, name) DO UPDATE SET value = EXCLUDED.value", id, name, value);
		} catch (SQLException e) {
			logger.error("Cannot store the attribute " + name + " of the microarray " + id, e);
		}
	}

	/** removes the attributes, also from the database */
	private void clearAttributes() {
		attributes.clear();
		try {
			CGHDBUtil.update("DELETE FROM microarray_attribute WHERE microarray_id = ?", id);
		} catch (SQLException e) {
			logger.error("Cannot remove the attributes of the microarray " + id, e);
		}
	}

	/** @return the SAF row of the microarray, null when it has no Array ID attribute */
	public SAFRowData getSAFRowData() {
		return attributes.containsKey("Array ID") ? new MicroArraySAFRowData() : null;
	}
}
