package com.telvizo.cgh.dal.entity;

import java.util.HashMap;

/**
 * An array design: its id, name, AMADID, genome build and general information
 * (e.g. "NumArrays", the number of arrays on a slide).
 */
public class Design {

	private String id;

	private String name;

	private String amadid;

	private String genomeBuild;

	private boolean defaultDesign;

	private boolean defaultGeml;

	private HashMap<String, Object> generalInfo = new HashMap<String, Object>();

	public Design(String id, String name, String amadid, String genomeBuild, boolean defaultDesign,
			boolean defaultGeml) {
		this.id = id;
		this.name = name;
		this.amadid = amadid;
		this.genomeBuild = genomeBuild;
		this.defaultDesign = defaultDesign;
		this.defaultGeml = defaultGeml;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAmadid() {
		return amadid;
	}

	public String getGenomeBuild() {
		return genomeBuild;
	}

	public boolean isDefaultDesign() {
		return defaultDesign;
	}

	public boolean isDefaultGeml() {
		return defaultGeml;
	}

	public HashMap<String, Object> getGeneralInfo() {
		return generalInfo;
	}
}
