/*
 * A single shared instance that finds XPDL packages through the engine's package administration.
 * It reads a process instance's definition name from the processes table. Definition names have
 * the form package#version#processDefinitionId, so getPackageByProcessId splits one to load the
 * exact package version an instance runs on. The lookups by process definition id take each
 * package's current version. loadPackage opens a new file and rejects a package that has no
 * workflow process.
 */
package com.talrarex.util;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.type.StandardBasicTypes;

/**
 * The XPDL packages that the engine holds, by id and version, by process definition and by
 * process instance.
 */
public class XpdlPackageManager {

	/**
	 * Created when the class loads. It has no fields of its own, so every call goes straight to
	 * the engine.
	 */
	private static final XpdlPackageManager instance = new XpdlPackageManager();

	public static XpdlPackageManager getInstance() {
		return instance;
	}

	private PackageAdministration packageAdministration() {
		// Fetched from the engine on every call; nothing is cached.
		return Shark.getInstance().getAdminInterface().getPackageAdministration();
	}

	/**
	 * Opens the XPDL file at the url as the next version of its package; a package that fails
	 * validation is closed again.
	 */
	public Package loadPackage(String url) throws PackageInvalid, XpdlPackageValidationException, BaseException, PackageInUse, PackageHasActiveProcesses {
		PackageAdministration pa = packageAdministration();
		Package pkg = pa.openPackage(url);
		if (pkg.getWorkflowProcesses().isEmpty()) {
			// Before closing, the administration connects as the user named by the
			// SchedulerToolAgent.sharkUsername property, with double quotes stripped. A missing
			// property throws NullPointerException here.
			pa.connect(Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", ""));
			// Closing the current version undoes the open before the validation exception is
			// thrown, so an empty package is not left open.
			pa.closePackage(pkg.getId(), pa.getCurrentPackageVersion(pkg.getId()));
			throw new XpdlPackageValidationException("Package " + pkg.getId() + " has no workflow process");
		}
		return pkg;
	}

	public Package getPackage(String packageId, String version) {
		return packageAdministration().getPackage(packageId, version);
	}

	public String getPackageIdByProcessDefinitionId(String processDefinitionId) {
		// Scans the opened packages in the order the engine lists them and returns the first whose
		// current version defines the process, or null when none does.
		for (String packageId : packageAdministration().getOpenedPackageIds()) {
			Package pkg = getCurrentPackage(packageId);
			if (pkg != null && pkg.getWorkflowProcess(processDefinitionId) != null) {
				return packageId;
			}
		}
		return null;
	}

	/**
	 * The current version of the package that defines the process.
	 */
	public Package getPackageByProcessDefinitionId(String processDefinitionId) {
		return getCurrentPackage(getPackageIdByProcessDefinitionId(processDefinitionId));
	}

	private Package getCurrentPackage(String packageId) {
		String version = packageAdministration().getCurrentPackageVersion(packageId);
		// A package with no current version gives null instead of a lookup with a null version.
		return version == null ? null : getPackage(packageId, version);
	}

	public List<WorkflowProcess> getAllWorkflowProcessesForPackage(Package pkg) {
		return pkg.getWorkflowProcesses();
	}

	/**
	 * The package version that the process instance runs on.
	 */
	public Package getPackageByProcessId(String processId) {
		String[] name = getProcessDefinitionName(processId).split("#");
		// For "pkg#2#leave_request" this loads package "pkg" at version "2", the version the
		// instance runs on, even when a newer version is current.
		return getPackage(name[0], name[1]);
	}

	public Package getPackageByProcessId(SharkTransaction sharkTx, String processId) {
		// The transaction argument is not used, so this behaves exactly like the one-argument
		// form.
		return getPackageByProcessId(processId);
	}

	/**
	 * The definition name package#version#processDefinitionId of the process instance.
	 */
	public String getProcessDefinitionName(String processId) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select pdefname from processes where id = :processId");
		builder.setParameter("processId", processId);
		builder.addScalar("pdefname", StandardBasicTypes.STRING);
		List<Map<String, Object>> rows = FinderFactory.getSQLFinder().find(builder);
		// An unknown id throws instead of returning null, so callers that split the result never
		// get null.
		if (rows.isEmpty()) {
			throw new IllegalArgumentException("No process " + processId);
		}
		// Only the first row is read, since the id is matched against a single process.
		return (String) rows.get(0).get("pdefname");
	}
}
