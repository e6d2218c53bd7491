/* Stand-in for the XPDL workflow engine, which no registry serves: only what this program calls. */
package org.enhydra.shark.api.client.wfservice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.Package;

public class AdminMisc {

	/**
	 * The extended attributes, as name and value pairs, of the definition of an activity instance.
	 */
	public String[][] getActivitiesExtendedAttributeNameValuePairs(String processId, String activityId) throws BaseException {
		String pdefName;
		String activityDefId;
		try (Connection con = Shark.getInstance().getDataSource().getConnection();
				PreparedStatement st = con.prepareStatement(
						"select pdefname, activitydefinitionid from activities where processid = ? and id = ?")) {
			st.setString(1, processId);
			st.setString(2, activityId);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				throw new BaseException("No activity " + activityId + " in process " + processId);
			}
			pdefName = rs.getString(1);
			activityDefId = rs.getString(2);
		} catch (SQLException e) {
			throw new BaseException(e.getMessage());
		}
		String[] name = pdefName.split("#");
		Package pkg = Shark.getInstance().getAdminInterface().getPackageAdministration().getPackage(name[0], name[1]);
		if (pkg == null) {
			throw new BaseException("No package for " + pdefName);
		}
		Activity activity = pkg.getWorkflowProcess(name[2]).getActivity(activityDefId);
		ExtendedAttributes attributes = activity.getExtendedAttributes();
		String[][] pairs = new String[attributes.size()][];
		for (int i = 0; i < pairs.length; i++) {
			pairs[i] = new String[] { attributes.get(i).getName(), attributes.get(i).getVValue() };
		}
		return pairs;
	}
}
