/*
 * Turns a data chooser declaration into calls on the chooser class named by its id. Parameters
 * become string criteria, resolved against the activity's variables, and the typed query is added.
 * The class then gives one page of rows and the total, and both are stored in the active context's
 * result.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.talrarex.servlet.GetDataChooserContentServlet;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclaration;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a declared data chooser in the active DataChooserContext and fills its result.
 */
public class DataChooserEvaluator {

	@SuppressWarnings("unchecked")
	public void call(DataChooserDeclaration declaration, ActivityContextMap contextMap) throws Exception {
		// An active context is required; without one, this is null and reading its query data
		// throws.
		DataChooserContext context = DataChooserContext.current();
		Map<String, String> criteria = new HashMap<String, String>();
		for (Map.Entry<String, ParameterDeclaration> parameter : declaration.getParameters().entrySet()) {
			ParameterDeclaration declared = parameter.getValue();
			// A variable parameter takes the value of that variable id in contextMap; a constant
			// is used as declared.
			Object value = declared.isVariable() ? contextMap.get(String.valueOf(declared.getValue())) : declared.getValue();
			// Values become strings; a missing variable stays null.
			criteria.put(parameter.getKey(), value == null ? null : String.valueOf(value));
		}
		String query = context.getQueryData().getQuery();
		if (query != null) {
			criteria.put(GetDataChooserContentServlet.S_QUERY_CRITERIA_KEY, query);
		}
		Map<String, String> customKeys = new HashMap<String, String>();
		Pagination pagination = context.getQueryData().getPagination();

		PlusClassLoader classLoader = new PlusClassLoader();
		// Needs a sorter, whose property and direction name become the order arguments; both calls
		// share the criteria and the empty customKeys map.
		List<Map<String, String>> data = (List<Map<String, String>>) classLoader.executeClassMethod(declaration.getId(),
				"getDataChooserResult",
				new Object[] { pagination.getStart(), pagination.getLimit(), pagination.getSorter().getProperty(),
						pagination.getSorter().getDirection().name(), criteria, customKeys },
				new Class<?>[] { int.class, int.class, String.class, String.class, Map.class, Map.class });
		int total = (Integer) classLoader.executeClassMethod(declaration.getId(), "getDataChooserResultSize",
				new Object[] { criteria, customKeys }, new Class<?>[] { Map.class, Map.class });
		context.getResult().setData(data);
		context.getResult().setTotal(total);
	}
}
