/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.DataField;

public class SharkUtilities {

	/**
	 * The data field's initial value as a value of its basic type; with none, null, or an empty
	 * text for a STRING field when forceDefaultValueForType is set.
	 */
	public static Object getInitialValue(XMLCollectionElement dataField, boolean forceDefaultValueForType) {
		DataField field = (DataField) dataField;
		String text = field.getInitialValue();
		if (text == null || text.isEmpty()) {
			return forceDefaultValueForType && "STRING".equals(field.getBasicType()) ? "" : null;
		}
		switch (field.getBasicType()) {
		case "INTEGER":
			return Long.valueOf(text);
		case "FLOAT":
			return Double.valueOf(text);
		case "BOOLEAN":
			return Boolean.valueOf(text);
		case "DATETIME":
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		default:
			return text;
		}
	}
}
