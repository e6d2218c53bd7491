package com.talrarex.struts.form;

/**
 * The form bean of one variable of an advanced search.
 */
public class AdvanceVariableForm {
}
