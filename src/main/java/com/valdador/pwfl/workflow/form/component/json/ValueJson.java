package com.valdador.pwfl.workflow.form.component.json;

/**
 * A form value as the page sends it: the id of its type and the value.
 */
public class ValueJson {

	/**
	 * A type id as Types knows it, such as "float" or "string[]".
	 */
	private String type;
	private Object value;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
