package com.valdador.pwfl.workflow.form.datachooser.declaration;

import com.valdador.pwfl.workflow.component.declaration.ParameterDeclaration;

import java.util.Map;

/**
 * A data chooser of a form: its id, the DataChooser class name, and its parameters by criterion.
 */
public class DataChooserDeclaration {

	private final String id;
	/**
	 * Null until setParameters is called; the evaluator iterates it, so it must be set first.
	 */
	private Map<String, ParameterDeclaration> parameters;

	public DataChooserDeclaration(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Map<String, ParameterDeclaration> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, ParameterDeclaration> parameters) {
		this.parameters = parameters;
	}
}
