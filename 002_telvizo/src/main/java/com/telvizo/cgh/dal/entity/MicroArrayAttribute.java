/*
 * Plain holder of one column's settings. The name is fixed at construction, and every other field
 * has a getter and setter that store what they are given without checks. toString returns the
 * name, so the attribute prints as its name, or as null when it was built with a null name.
 */
package com.telvizo.cgh.dal.entity;

/**
 * A microarray attribute: a column of the sample attribute (SAF) table.
 */
public class MicroArrayAttribute {

	private String name;

	/**
	 * This and orderInTriage start at 0, and the boolean flags start at false, until their setters
	 * are called. The class itself never compares or orders these values.
	 */
	private int orderInSAFTable;

	private String dataType;

	/**
	 * The setter keeps the given array itself and the getter returns that same array, so changes a
	 * caller makes to it show up here. It is null until set.
	 */
	private String[] listOfValues;

	private String type;

	private boolean readOnly;

	private boolean showInGroupBy;

	private boolean showInProperties;

	private boolean filterColumn;

	private int orderInTriage;

	private String personId;

	/**
	 * Only the name is needed. dataType, type and personId stay null until they are set.
	 */
	public MicroArrayAttribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getOrderInSAFTable() {
		return orderInSAFTable;
	}

	public void setOrderInSAFTable(int orderInSAFTable) {
		this.orderInSAFTable = orderInSAFTable;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String[] getListOfValues() {
		return listOfValues;
	}

	public void setListOfValues(String[] listOfValues) {
		this.listOfValues = listOfValues;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isShowInGroupBy() {
		return showInGroupBy;
	}

	public void setShowInGroupBy(boolean showInGroupBy) {
		this.showInGroupBy = showInGroupBy;
	}

	public boolean isShowInProperties() {
		return showInProperties;
	}

	public void setShowInProperties(boolean showInProperties) {
		this.showInProperties = showInProperties;
	}

	public boolean isFilterColumn() {
		return filterColumn;
	}

	public void setFilterColumn(boolean filterColumn) {
		this.filterColumn = filterColumn;
	}

	public int getOrderInTriage() {
		return orderInTriage;
	}

	public void setOrderInTriage(int orderInTriage) {
		this.orderInTriage = orderInTriage;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	@Override
	public String toString() {
		return name;
	}
}
