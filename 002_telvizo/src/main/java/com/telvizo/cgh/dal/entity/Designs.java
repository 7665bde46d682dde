package com.telvizo.cgh.dal.entity;

import java.util.ArrayList;

/**
 * The designs loaded in the WorkSpace.
 */
public class Designs extends ArrayList<Design> {

	private static final long serialVersionUID = 1L;

	public Design getDesignById(String designId) {
		for (Design design : this) {
			if (design.getId().equals(designId)) {
				return design;
			}
		}
		return null;
	}

	/** @return the design marked default among those of the AMADID, null when there is none */
	public Design getDefaultDesignForAmaded(String amadid) {
		for (Design design : getAllDesignForAmaded(amadid)) {
			if (design.isDefaultDesign()) {
				return design;
			}
		}
		return null;
	}

	public ArrayList<Design> getAllDesignForAmaded(String amadid) {
		ArrayList<Design> found = new ArrayList<Design>();
		for (Design design : this) {
			if (design.getAmadid() != null && design.getAmadid().equals(amadid)) {
				found.add(design);
			}
		}
		return found;
	}

	/** @return the designs of the name or of the AMADID, which names an array design */
	public Design[] getAllDesignsByName(String name) {
		ArrayList<Design> found = new ArrayList<Design>();
		for (Design design : this) {
			if (name.equals(design.getName()) || name.equals(design.getAmadid())) {
				found.add(design);
			}
		}
		return found.toArray(new Design[0]);
	}
}
