/*
 * Every lookup scans the whole list in order on each call and compares with equals. Each call
 * therefore costs time linear in the number of microarrays, and the results are new lists that
 * callers may change freely.
 */
package com.telvizo.cgh.dal.entity;

import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.ArrayList;

/**
 * The microarrays loaded in the WorkSpace.
 */
public class MicroArrays extends ArrayList<MicroArray> {

	private static final long serialVersionUID = 1L;

	public MicroArray getMicroArrayByID(String id) {
		for (MicroArray ma : this) {
			if (ma.getId().equals(id)) {
				return ma;
			}
		}
		return null;
	}

	/**
	 * Returns only the first microarray with the name. getMicroArraysByName below returns all of
	 * them when names repeat.
	 */
	public MicroArray getMicroArrayByName(String name) {
		for (MicroArray ma : this) {
			if (ma.getName().equals(name)) {
				return ma;
			}
		}
		return null;
	}

	public ArrayList<MicroArray> getMicroArraysByName(String name) {
		ArrayList<MicroArray> found = new ArrayList<MicroArray>();
		for (MicroArray ma : this) {
			if (ma.getName().equals(name)) {
				found.add(ma);
			}
		}
		return found;
	}

	/** @return the ids of the design's microarrays */
	public ArrayList getMaIDNamesByDesign(String designId) {
		ArrayList<String> ids = new ArrayList<String>();
		for (MicroArray ma : this) {
			if (ma.getDesignId().equals(designId)) {
				ids.add(ma.getId());
			}
		}
		return ids;
	}

	/** @return the names of the attributes of the microarrays */
	public ArrayList<String> getMicroArrayAttributeNames() {
		// Names keep the order in which they are first met, and contains keeps out duplicates. For
		// example, attributes {A,B} then {B,C} give [A,B,C]. Order within one microarray follows
		// its HashMap and is not fixed.
		ArrayList<String> names = new ArrayList<String>();
		for (MicroArray ma : this) {
			for (String name : ma.getAttributes().keySet()) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/** @return the SAF rows of the microarrays that have one */
	public ArrayList<MicroArray.MicroArraySAFRowData> getSAFDataListForMicroArrays() {
		ArrayList<MicroArray.MicroArraySAFRowData> rows = new ArrayList<MicroArray.MicroArraySAFRowData>();
		for (MicroArray ma : this) {
			// getSAFRowData returns null when there is no Array ID attribute, and otherwise a new
			// MicroArraySAFRowData, so the cast holds. Each call builds fresh row objects from the
			// current attributes.
			SAFRowData row = ma.getSAFRowData();
			if (row != null) {
				rows.add((MicroArray.MicroArraySAFRowData) row);
			}
		}
		return rows;
	}
}
