/*
 * Mutable bean describing one extra button on an activity's form. It holds the kind of button, the
 * action or script it runs, and the checkForm, confirmButton and saveButton settings. It also
 * holds where the button leads and the activity, process definition, template and document class
 * it refers to. It has no logic: each getter returns what its setter last stored, or null until it
 * is set.
 */
package com.talrarex.util;

/**
 * An extra button of an activity's form, as its extended attribute defines it.
 */
public class ActionButtons {

	/**
	 * Free text; this class does not limit which types exist.
	 */
	private String type;
	private String actionName;
	private String buttonName;
	private String jsAction;
	/**
	 * checkForm, confirmButton and saveButton are held as text rather than booleans, and this
	 * class does not interpret their values.
	 */
	private String checkForm;
	private String confirmButton;
	private String saveButton;
	/**
	 * The destination, like activityId and processDefId, is plain text and is never checked here
	 * against any process or activity.
	 */
	private String destination;
	private String activityId;
	private String processDefId;
	/**
	 * The template and templateId, like docClass and docClassId, are set separately. Nothing here
	 * keeps a name and its id consistent.
	 */
	private String template;
	private String docClass;
	private String docClassId;
	private String templateId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getButtonName() {
		return buttonName;
	}

	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}

	public String getJsAction() {
		return jsAction;
	}

	public void setJsAction(String jsAction) {
		this.jsAction = jsAction;
	}

	public String getCheckForm() {
		return checkForm;
	}

	public void setCheckForm(String checkForm) {
		this.checkForm = checkForm;
	}

	public String getConfirmButton() {
		return confirmButton;
	}

	public void setConfirmButton(String confirmButton) {
		this.confirmButton = confirmButton;
	}

	public String getSaveButton() {
		return saveButton;
	}

	public void setSaveButton(String saveButton) {
		this.saveButton = saveButton;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getDocClass() {
		return docClass;
	}

	public void setDocClass(String docClass) {
		this.docClass = docClass;
	}

	public String getDocClassId() {
		return docClassId;
	}

	public void setDocClassId(String docClassId) {
		this.docClassId = docClassId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
