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

	public Design getDefaultDesignForAmaded(String amadid) {
		// GAP: issue 4
		return null;
	}

	public ArrayList getAllDesignForAmaded(String amadid) {
		// GAP: issue 4
		return null;
	}

	public Design[] getAllDesignsByName(String name) {
		// GAP: issue 4
		return null;
	}
}
