package com.telvizo.cgh.dal.entity;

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

	public ArrayList getMaIDNamesByDesign(String designId) {
		// GAP: issue 6
		return null;
	}

	public ArrayList<String> getMicroArrayAttributeNames() {
		// GAP: issue 3
		return null;
	}

	public ArrayList<MicroArray.MicroArraySAFRowData> getSAFDataListForMicroArrays() {
		// GAP: issue 3
		return null;
	}
}
