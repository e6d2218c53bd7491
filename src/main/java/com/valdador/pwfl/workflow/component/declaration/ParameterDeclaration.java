package com.valdador.pwfl.workflow.component.declaration;

/**
 * A parameter of a component: a constant value, or the id of the variable that gives it.
 */
public class ParameterDeclaration {

	private final boolean variable;
	private final Object value;

	/**
	 * When variable is true, value is a variable id, read through String.valueOf.
	 */
	public ParameterDeclaration(boolean variable, Object value) {
		this.variable = variable;
		this.value = value;
	}

	public boolean isVariable() {
		return variable;
	}

	public Object getValue() {
		return value;
	}
}
