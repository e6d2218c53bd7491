/*
 * Lists the activities of a process definition as id-to-name pairs, taken from the current version
 * of the package that defines it. The untranslated method can filter by user, keeping only the
 * activities whose performer maps to a role the user holds. The translated method calls it first
 * and then swaps each name for its entry in the activityNames resource bundle. The one-argument
 * overloads pass no user, so they list every activity.
 */
package com.talrarex.util.workflowData;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.HashMap;
import java.util.ResourceBundle;

import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Package;

public class ProcessData {

	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairs(String procDefId) {
		return GetProcessActivitiesDefIdsDefNamesPairs(procDefId, null);
	}

	/**
	 * The activities' names by definition id, each name translated by the activityNames bundle
	 * where it has a translation.
	 */
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName) {
		HashMap<String, String> pairs = GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, userName);
		ResourceBundle names = ResourceBundle.getBundle("activityNames");
		// A name missing from the bundle stays as it is. The bundle is keyed by name, not by
		// activity id, so two activities with the same name get the same translation.
		pairs.replaceAll((id, name) -> names.containsKey(name) ? names.getString(name) : name);
		return pairs;
	}

	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId) {
		return GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, null);
	}

	/**
	 * The activities' names by definition id; with a user name, only the activities whose performer
	 * role holds the user, all of them for admin.
	 */
	public HashMap<String, String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName) {
		Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(procDefId);
		HashMap<String, String> pairs = new HashMap<String, String>();
		for (Activity activity : pack.getWorkflowProcess(procDefId).getActivities().toElements()) {
			// The admin check ignores case, so "Admin" also sees every activity, but the role
			// check compares user names exactly.
			if (userName == null || userName.equalsIgnoreCase("admin") || isPerformer(pack.getId(), procDefId, activity, userName)) {
				pairs.put(activity.getId(), activity.getName());
			}
		}
		return pairs;
	}

	/**
	 * Maps the activity's performer to a role for this package and definition, then scans that
	 * role's users. A performer with no mapped role gives false.
	 */
	private boolean isPerformer(String packageId, String procDefId, Activity activity, String userName) {
		Role role = ServiceFactory.getRoleService().getRole(packageId, procDefId, activity.getPerformer());
		if (role != null) {
			for (User user : FinderFactory.getUserFinder().findByRoleId(role.getId())) {
				if (user.getUserName().equals(userName)) {
					return true;
				}
			}
		}
		return false;
	}
}
