/*
 * Holds, per thread, the data chooser request being served, so code deeper in the call, such as
 * DataChooserEvaluator, can read its process, activity and query data and write the result.
 * Callers pair activate with deactivate, since otherwise the value stays on the thread.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.valdador.pwfl.workflow.component.ComponentQueryData;

/**
 * The data chooser call that the current thread serves: its activity, what is asked and where the
 * result goes.
 */
public class DataChooserContext {

	/**
	 * A second activate on the same thread replaces the first.
	 */
	private static final ThreadLocal<DataChooserContext> active = new ThreadLocal<DataChooserContext>();

	private final String processId;
	private final String activityId;
	private final ComponentQueryData queryData;
	private final DataChooserResult result;

	private DataChooserContext(String processId, String activityId, ComponentQueryData queryData, DataChooserResult result) {
		this.processId = processId;
		this.activityId = activityId;
		this.queryData = queryData;
		this.result = result;
	}

	public static void activate(String processId, String activityId, ComponentQueryData queryData, DataChooserResult result) {
		active.set(new DataChooserContext(processId, activityId, queryData, result));
	}

	public static void deactivate() {
		active.remove();
	}

	/**
	 * Null when nothing is active on this thread.
	 */
	public static DataChooserContext current() {
		return active.get();
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public ComponentQueryData getQueryData() {
		return queryData;
	}

	public DataChooserResult getResult() {
		return result;
	}
}
