package com.telvizo.cgh.dal.entity;

import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.HashMap;
import java.util.Map;

/**
 * A microarray (sample): id, name, its design and its attributes.
 */
public class MicroArray {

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

	public void setAttribute(String name, String value) {
		// GAP: issue 5 (stored with the microarray)
		attributes.put(name, value);
	}

	public SAFRowData getSAFRowData() {
		// GAP: issue 3/5
		return null;
	}
}
