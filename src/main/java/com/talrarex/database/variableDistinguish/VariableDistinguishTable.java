/*
 * Mutable bean for one display rule of a variable: the variable's id, two bound values, and how a
 * value is shown (colour, format, view type and image path). It holds no logic. Each getter
 * returns what its setter last stored, or null until it is set.
 */
package com.talrarex.database.variableDistinguish;

/**
 * One rule of a user view: how a value of the variable between the two bounds is shown.
 */
public class VariableDistinguishTable {

	private String variableId;
	private String variableValue;
	/**
	 * The second bound, paired with variableValue. Both bounds are kept as text, so whoever reads
	 * them decides how to compare them.
	 */
	private String variableValue2;
	private String color;
	private String variableFormat;
	private String variableViewType;
	private String imagePath;

	public String getVariableId() {
		return variableId;
	}

	public void setVariableId(String variableId) {
		this.variableId = variableId;
	}

	public String getVariableValue() {
		return variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}

	public String getVariableValue2() {
		return variableValue2;
	}

	public void setVariableValue2(String variableValue2) {
		this.variableValue2 = variableValue2;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getVariableFormat() {
		return variableFormat;
	}

	public void setVariableFormat(String variableFormat) {
		this.variableFormat = variableFormat;
	}

	public String getVariableViewType() {
		return variableViewType;
	}

	public void setVariableViewType(String variableViewType) {
		this.variableViewType = variableViewType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
