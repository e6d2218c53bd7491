/*
 * Reads and writes the variable_set_values table, where one row holds one variable's value for one
 * activity of one process. Both methods open their own connection through DBManagement and close
 * it in finally. They wrap any failure in IllegalStateException, so callers handle no checked
 * exceptions.
 */
package com.talrarex.database.variableSet;

import com.talrarex.database.DBManagement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The temporary table of the values of an activity's dynamic tables, one row a variable.
 */
public class VariableSetManager {

	/**
	 * The stored values of the variables, by variable id; empty when the activity has none.
	 */
	public static Map<String, Object> getVariableSetValues(String processId, String activityId, String[] variables) {
		Map<String, Object> values = new HashMap<String, Object>();
		// The filtering happens in Java after all of the activity's rows are read. Each contains
		// call scans the list, so the cost grows with the number of rows times the number of ids
		// asked for.
		List<String> wanted = Arrays.asList(variables);
		Connection con = null;
		try {
			con = DBManagement.ConnectToDB();
			PreparedStatement st = con.prepareStatement(
					"select variable_id, variable_value from variable_set_values where process_id = ? and activity_id = ?");
			st.setString(1, processId);
			st.setString(2, activityId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				if (wanted.contains(rs.getString(1))) {
					// If several rows hold the same variable, the one read last wins. The query
					// has no order, so which row that is is not fixed.
					values.put(rs.getString(1), rs.getString(2));
				}
			}
			st.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			DBManagement.CloseConnection(con);
		}
		return values;
	}

	/**
	 * Always inserts a new row and never updates one, so a second call for the same variable adds
	 * another row.
	 */
	public static void addVariableSetValue(String processId, String activityId, String variableId, String value) {
		Connection con = null;
		try {
			con = DBManagement.ConnectToDB();
			PreparedStatement st = con.prepareStatement(
					"insert into variable_set_values (process_id, activity_id, variable_id, variable_value) values (?, ?, ?, ?)");
			st.setString(1, processId);
			st.setString(2, activityId);
			st.setString(3, variableId);
			st.setString(4, value);
			st.executeUpdate();
			st.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			DBManagement.CloseConnection(con);
		}
	}
}
