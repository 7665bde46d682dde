package com.telvizo.cgh.dal.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parameter set of a workflow: its parameters by name.
 */
public class ParameterSet {

	/**
	 * A named workflow parameter.
	 */
	public static class Parameter {

		private Object value;

		public Parameter(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	private Map<String, Parameter> parameterList = new LinkedHashMap<String, Parameter>();

	public Map<String, Parameter> getParameterList() {
		return parameterList;
	}
}
