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

		public void saveChanges() {
			// GAP: issue 3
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

	public SAFRowData getSAFRowData() {
		// GAP: issue 3/5
		return null;
	}
}
