/*
 * Moves running workflow process instances from one package version to another and manages package
 * loading and closing. Definitions are named "package#version#definitionId". Retargeting an
 * instance rewrites that name and the definition's object id in the processes, assignmentstable
 * and activities tables. The older methods do this with plain JDBC over one connection per
 * definition and log every failure. The newer path, entered through updateProcessesToVersion or
 * updateAllProcessesToVersion, works in transactional batches. It first adds any new process
 * variables to each instance's context, then retargets only the instances that passed those
 * checks.
 */
package com.talrarex.system.scheduler.tasks.internal;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talrarex.database.DBManagement;
import com.talrarex.database.ProcessTypesTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.ComponentFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistenceException;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Holds no state except the shared logger. Every method is static, so callers use it without
 * creating an instance.
 */
public class PackageTasks
{
	/**
	 * Shared by every method; failures are written here and not rethrown, except on the
	 * transactional path.
	 */
	public static Logger sysTaskLog = Logger.getLogger(PackageTasks.class);
		
	/**
	 * Metoda przepisująca wszystkie procesy jednej definicji procesu z wersji ForVersion do wersji ToVersion. 
	 * sPkgId - PackageId
	 * sProcessDefId - Id skryptu procesu
	 * iForVersion - wersja źródłowa
	 * iToVersion - wersja docelowa
	 */
	public static void updateAllDefProcessesForToVersion(String sPkgId,String sProcessDefId,int iForVersion, int iToVersion)
	{
		sysTaskLog.trace("updateAllDefProcessesForToVersion");
		Connection con = null;
		try
		{
			// The target definition name, e.g. package "orders", version 3, definition "approve"
			// gives "orders#3#approve".
			String sNewProcDefName = sPkgId + "#"+ iToVersion +"#"+sProcessDefId;
			String sProcessDefinition = "";
			con = DBManagement.ConnectToDB();
			// The id column name depends on the database in use, so it is read from
			// NativeDatabase. Only the first matching row is read.
			String sQuerry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = ?" ;
			if (!con.isClosed()) 
            {
				ResultSet rs = null; 
				PreparedStatement st = null;
				st = con.prepareStatement(sQuerry);
				st.setString(1, sNewProcDefName);
            	rs = st.executeQuery();
            	if (rs.next()) 
            	{
            		sProcessDefinition = rs.getString(NativeDatabase.getSharkObjectIdColumnName());
            	}
            	rs.close();
            	st.close();
            }
			// sProcessDefinition stays "" when no row matched and becomes null when the column was
			// SQL NULL. Either way nothing is rewritten, because instances must not point at a
			// definition that is not stored.
			if  ( (sProcessDefinition!= null) && (sProcessDefinition.compareToIgnoreCase("") != 0) )
			{
				// Instances are found by the old version's full name, e.g. "orders#2#approve", and
				// are then moved to the new name and definition id.
				String sOldProcDefName = sPkgId + "#"+ iForVersion+"#"+sProcessDefId;			
				
				sQuerry = "update processes set pdefname = ? , processdefinition = '"+sProcessDefinition+"' where pdefname = ?" ;
				if (!con.isClosed()) 
	            {
	            	PreparedStatement st = null;
	            	st = con.prepareStatement(sQuerry);
	            	st.setString(1, sNewProcDefName);
	            	st.setString(2, sOldProcDefName);
	            	sysTaskLog.debug("Start querry");
	            	sysTaskLog.debug("Querry: "+sQuerry);
	            	st.execute();
	            	sysTaskLog.debug("Querry completed");
	            	st.close();
					sysTaskLog.debug("End Querry");
	            }
				// Assignments and activities hold their own copy of the definition name, so they
				// are rewritten too. Otherwise they would still name the old version.
				sQuerry = "update assignmentstable set activityprocessdefname = ? where activityprocessdefname = ?" ;
				if (!con.isClosed()) 
	            {
	            	PreparedStatement st = null;
	            	st = con.prepareStatement(sQuerry);
	            	st.setString(1, sNewProcDefName);
	            	st.setString(2, sOldProcDefName);
	            	sysTaskLog.debug("Start querry");
	            	sysTaskLog.debug("Querry: "+sQuerry);
	            	st.execute();
	            	sysTaskLog.debug("Querry completed");
	            	st.close();
					sysTaskLog.debug("End Querry");
	            }
				sQuerry = "update activities set pdefname = ? where pdefname = ?" ;
				if (!con.isClosed()) 
	            {
	            	PreparedStatement st = null;
	            	st = con.prepareStatement(sQuerry);
	            	st.setString(1, sNewProcDefName);
	            	st.setString(2, sOldProcDefName);
	            	sysTaskLog.debug("Start querry");
	            	sysTaskLog.debug("Querry: "+sQuerry);
	            	st.execute();
	            	sysTaskLog.debug("Querry completed");
	            	st.close();
	            	sysTaskLog.debug("End Querry");
	            }
			}
			else
			{
				sysTaskLog.debug("ProcessDefinition for processDef:"+sNewProcDefName+" is null");
			}
		}
		catch (Exception e) 
    	{
    		// Any SQL or connection error ends the method here and is only logged. Updates already
    		// executed are not undone here. The connection is still closed in finally.
    		sysTaskLog.error("Exception: "+e.getMessage(),e);
    	}
		finally
    	{
			DBManagement.CloseConnection(con);
    	}
		sysTaskLog.trace("updateAllDefProcessesForToVersion finished");
	}	
	/**
	 * Metoda przepisująca wszystkie procesy jednej definicji procesu z wersji FromVersion (i kolejnych) do wersji ToVersion. 
	 * sPkgId - PackageId
	 * sProcessDefId - Id skryptu procesu
	 * iFromVersion - wersja źródłowa
	 * iToVersion - wersja docelowa
	 */	
	public static void updateAllDefProcessesFromToVersion(String sPkgId,String sProcessDefId,int iFromVersion, int iToVersion)
	{
		sysTaskLog.trace("updateAllDefProcessesFromToVersion");
		Connection con = null;
		try
		{
			// The target name is built once. Every source version below iToVersion is moved onto
			// it.
			String sNewProcDefName = sPkgId + "#"+ iToVersion +"#"+sProcessDefId;
			String sProcessDefinition = "";
			con = DBManagement.ConnectToDB();
			String sQuerry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = ?" ;
			if (!con.isClosed()) 
            {
				ResultSet rs = null; 
				PreparedStatement st = null;
				st = con.prepareStatement(sQuerry);
				st.setString(1, sNewProcDefName);
            	rs = st.executeQuery();
            	if (rs.next()) 
            	{
            		sProcessDefinition = rs.getString(NativeDatabase.getSharkObjectIdColumnName());
            	}
            	rs.close();
            	st.close();
            }
			if  ( (sProcessDefinition!= null) && (sProcessDefinition.compareToIgnoreCase("") != 0) )
			{
				// The upper bound is exclusive. From 1 to 3 rewrites versions 1 and 2, and
				// instances already on 3 are left alone. When iFromVersion >= iToVersion, nothing
				// is updated.
				for(int i=iFromVersion;i<iToVersion;i++)
				{
					String sOldProcDefName = sPkgId + "#"+ i +"#"+sProcessDefId;			
					
					// The same three updates as in updateAllDefProcessesForToVersion run once for
					// each source version, all on the one connection.
					sQuerry = "update processes set pdefname = ? , processdefinition = '"+sProcessDefinition+"' where pdefname = ?" ;
					if (!con.isClosed()) 
		            {
		            	PreparedStatement st = null;
		            	st = con.prepareStatement(sQuerry);
		            	st.setString(1, sNewProcDefName);
		            	st.setString(2, sOldProcDefName);
		            	sysTaskLog.debug("Start querry");
		            	sysTaskLog.debug("Querry: "+sQuerry);
		            	st.execute();
		            	sysTaskLog.debug("Querry completed");
		            	st.close();
						sysTaskLog.debug("End Querry");
		            }
					sQuerry = "update assignmentstable set activityprocessdefname = ? where activityprocessdefname = ?" ;
					if (!con.isClosed()) 
		            {
		            	PreparedStatement st = null;
		            	st = con.prepareStatement(sQuerry);
		            	st.setString(1, sNewProcDefName);
		            	st.setString(2, sOldProcDefName);
		            	sysTaskLog.debug("Start querry");
		            	sysTaskLog.debug("Querry: "+sQuerry);
		            	st.execute();
		            	sysTaskLog.debug("Querry completed");
		            	st.close();
						sysTaskLog.debug("End Querry");
		            }
					sQuerry = "update activities set pdefname = ? where pdefname = ?" ;
					if (!con.isClosed()) 
		            {
		            	PreparedStatement st = null;
		            	st = con.prepareStatement(sQuerry);
		            	st.setString(1, sNewProcDefName);
		            	st.setString(2, sOldProcDefName);
		            	sysTaskLog.debug("Start querry");
		            	sysTaskLog.debug("Querry: "+sQuerry);
		            	st.execute();
		            	sysTaskLog.debug("Querry completed");
		            	st.close();
		            	sysTaskLog.debug("End Querry");
		            }
				}			
			}
			else
			{
				sysTaskLog.debug("ProcessDefinition for processDef:"+sNewProcDefName+" is null");
			}
		}
		catch (Exception e) 
    	{
    		sysTaskLog.error("Exception: "+e.getMessage(),e);
    	}
		finally
    	{
			DBManagement.CloseConnection(con);
    	}
		sysTaskLog.trace("updateAllDefProcessesFromToVersion finished");
	}		
	/**
	 * Metoda przepisująca wszystkie procesy jednej definicji procesu z wersji FromVersion do aktualnej wersji paczki. 
	 * sPkgId - PackageId
	 * sProcessDefId - Id skryptu procesu
	 * iFromVersion - wersja źródłowa
	 */	
	public static void updateAllDefProcessesFromVersion(String sPkgId,String sProcessDefId,int iFromVersion)
	{
		sysTaskLog.trace("updateAllDefProcessesFromVersion");
		try
		{
			// The current version is the target. It is read from the engine as text, so a value
			// that is not numeric throws NumberFormatException, which is caught and logged below.
			PackageAdministration pa = Shark.getInstance().getAdminInterface().getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId); 
			int iCurrentVersion = (new Integer(sPkgVersion)).intValue();
			// Because the bound is exclusive, versions iFromVersion through current-1 are moved
			// onto the current version.
			updateAllDefProcessesFromToVersion(sPkgId,sProcessDefId,iFromVersion,iCurrentVersion);
		}
		catch (Exception e) 
    	{
    		sysTaskLog.error("Exception: "+e.getMessage(),e);
    	}
		sysTaskLog.trace("updateAllDefProcessesFromVersion finished");
	}		
	
	/**
	 * Applies updateAllDefProcessesFromVersion's logic to every process type that DBManagement
	 * lists, using each type's name as the definition id.
	 */
	public static void updateAllProcessesFromVersion(String sPkgId,int iFromVersion)
	{
		sysTaskLog.trace("updateAllProcessesFromVersion");
		try
		{
			String sProcessDefId="";
			PackageAdministration pa = Shark.getInstance().getAdminInterface().getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId); 
			DBManagement dbm = new DBManagement();
			int iCurrentVersion = (new Integer(sPkgVersion)).intValue();
			// Each type is handled by a separate call, so each gets its own connection. A failure
			// for one type is logged inside that call and the loop goes on.
			ArrayList<ProcessTypesTable> alAllProcessDefIds = dbm.GetAllProcessTypes();
			for(int i=0;i<alAllProcessDefIds.size();i++)
			{
				ProcessTypesTable processType = alAllProcessDefIds.get(i);
				sProcessDefId = processType.getSProcessTypeName();
				updateAllDefProcessesFromToVersion(sPkgId,sProcessDefId,iFromVersion,iCurrentVersion);
			}
		}
		catch (Exception e) 
    	{
    		sysTaskLog.error("Exception: "+e.getMessage(),e);
    	}
		sysTaskLog.trace("updateAllProcessesFromVersion finished");
	}		
	
	/**
	 * Same as updateAllProcessesFromVersion but with an explicit target version instead of the
	 * package's current one.
	 */
	public static void updateAllProcessesFromToVersion(String sPkgId,int iFromVersion, int iToVersion)
	{
		sysTaskLog.trace("updateAllProcessesFromToVersion");
		try
		{
			String sProcessDefId="";
			DBManagement dbm = new DBManagement();
			ArrayList<ProcessTypesTable> alAllProcessDefIds = dbm.GetAllProcessTypes();
			for(int i=0;i<alAllProcessDefIds.size();i++)
			{
				ProcessTypesTable processType = alAllProcessDefIds.get(i);
				sProcessDefId = processType.getSProcessTypeName();
				updateAllDefProcessesFromToVersion(sPkgId,sProcessDefId,iFromVersion,iToVersion);
			}
		}
		catch (Exception e) 
    	{
    		sysTaskLog.error("Exception: "+e.getMessage(),e);
    	}
		sysTaskLog.trace("updateAllProcessesFromToVersion finished");
	}	
	
	/**
	 * Map keys are definition ids and values are the instance ids to move. Exceptions are not
	 * caught, so a failing definition stops the rest. Definitions and batches finished earlier
	 * stay committed.
	 */
	public static void updateProcessesToVersion(Map<String, List<String>> processesMap, int toVersion) throws Exception {
		sysTaskLog.trace("updateProcessesFromToVersion");	
			
		for (String processDefId : processesMap.keySet()) {
			List<String> processIds = processesMap.get(processDefId);						
			updateOneDefinitionProcesses(toVersion, processDefId, processIds);
			
		}
		
		sysTaskLog.trace("updateProcessesFromToVersion finished");
	}
	
	/**
	 * Resolves the package of the definition and then moves the given instances in batches. Each
	 * batch runs in its own Hibernate transaction, with a Shark transaction opened inside it.
	 */
	private static void updateOneDefinitionProcesses(
			final int toVersion,
			final String processDefId,
			List<String> processIds)
			throws UpdateContextException {
		String pkgId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);	
		final PersistentManagerInterface pmgr = SharkEngineManager.getInstance().getInstancePersistenceManager();		
					
		// Batches bound the size of the IN lists and of each transaction. For example, 1200 ids
		// become batches of 500, 500 and 200.
		int maxGroupSize = 500;		
		for (final List<String> processesGroup : Lists.partition(processIds, maxGroupSize)) {
			TransactionTemplate tx = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
			tx.execute(new TransactionCallbackWithoutResult() {
				
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus status) {					
					SharkTransactionTemplate tx = new SharkTransactionTemplate();
					try {
					tx.execute(new SharkTransactionCallbackWithoutResult() {
						
						@Override
						public void doInSharkTransactionWithoutResult(SharkTransaction sharkTx,
								TransactionStatus status) throws Exception {
							updateOneDefinitionProcessesGroup(sharkTx, toVersion, processDefId, processesGroup,pkgId, pmgr);			
						
							
						}
					});
					} catch (Exception e) {
						// The Spring callback cannot throw checked exceptions, so the failure is
						// wrapped in an unchecked one. TransactionTemplate then rolls back this
						// batch and rethrows, which stops later batches.
						throw new UpdateContextException("Error while updating process and activity context", e);
					}
				}
			});
			
		}
	}

	/**
	 * Contexts are updated first. Only the instances returned as updatable are then pointed at the
	 * target definition, so skipped instances keep their old version.
	 */
	private static void updateOneDefinitionProcessesGroup(SharkTransaction sharkTx, int toVersion, String processDefId,
			List<String> processIds, String pkgId, PersistentManagerInterface pmgr) throws BaseException,
			ConnectFailed, NotConnected, PersistenceException {
		Set<String> updatedProcessIds = 
				updateProcessContextAndActivitiesContext(sharkTx, toVersion, pmgr, processDefId, processIds, pkgId); 
		String targetProcDefName = pkgId + "#"+ toVersion +"#"+processDefId;
		updateProcessesInstances(updatedProcessIds, targetProcDefName);
	}
			
	/**
	 * Returns the ids of instances that may move to toVersion. Before returning, it adds the
	 * target version's new variables to their process and activity contexts.
	 */
	@SuppressWarnings("rawtypes")
	private static Set<String> updateProcessContextAndActivitiesContext(SharkTransaction sharkTx, int toVersion, PersistentManagerInterface pmgr,
			String processDefId, List<String> processIds, String pkgId) throws BaseException, ConnectFailed,
			NotConnected, PersistenceException {
		// The target definition is loaded once. Each instance's own definition is loaded inside
		// the loop, because instances in one batch may be on different versions.
		org.enhydra.shark.xpdl.elements.Package newPackage = XpdlPackageManager.getInstance().getPackage(pkgId, String.valueOf(toVersion));
		WorkflowProcess newProcess = newPackage.getWorkflowProcess(processDefId);
		Map<String, XMLCollectionElement> newVariables = newProcess.getAllVariables();		
		Activities newProcessActivities = newProcess.getActivities();
		
		Set<String> processIdsPossibleToUpdate = new HashSet<String>();
		Boolean isContextUpdateNecessary = false;
		Boolean isActivitiesSelectionNecessary = false;
		for (String processId : processIds) {			
			try {
				
				org.enhydra.shark.xpdl.elements.Package basePackage = XpdlPackageManager.getInstance().getPackageByProcessId(sharkTx, processId);
				WorkflowProcess baseProcess = basePackage.getWorkflowProcess(processDefId);					
				Activities baseProcessActivities = baseProcess.getActivities();
				Map<String, XMLCollectionElement> baseVariables = baseProcess.getAllVariables();
				
				Map<String, XMLCollectionElement> addedVariables = getAddedVariables(baseVariables, newVariables);
				// Variables declared in the target but absent from the instance's definition must
				// be created, or the moved instance would lack them.
				isContextUpdateNecessary = !addedVariables.isEmpty();
				// Activities are checked when the target drops an activity or when variables must
				// be added. If neither holds, the instance is accepted without looking at its
				// executed activities.
				isActivitiesSelectionNecessary = (isAnyActivityRemoved(baseProcessActivities,newProcessActivities)) || isContextUpdateNecessary;
				if (isActivitiesSelectionNecessary) {
					List<String> activitiesIdsToUpdate = selectActivitiesToUpdate(sharkTx, processId, newProcess);
					// An empty list means the instance ran an activity the target lacks, or that
					// no activity was selected. In both cases it is skipped and keeps its version.
					if (activitiesIdsToUpdate.isEmpty()) {
						sysTaskLog.debug("Proces ["+processId+"] nie może zostać podniesiony do żądanej wersji, "+
								"ponieważ ma uruchomione zadanie (otwarte lub zamknięte), której w docelowej wersji "+
							"już nie istnieje.");
						continue;
					} else if (isContextUpdateNecessary) {
						updateVariablesInContexts(pmgr, sharkTx, processId, addedVariables, activitiesIdsToUpdate);
					}
				}
				
				processIdsPossibleToUpdate.add(processId);	

			} catch (Exception e) {
				sysTaskLog.error("Proces ["+processId+"] nie może zostać podniesiony do żądanej wersji, "+
						"ponieważ : ", e);
			} 			
		}
		
		return processIdsPossibleToUpdate;
	}

	/**
	 * Returns the target variables whose keys the base lacks. For example, base {a, b} and target
	 * {a, b, c} give {c}. Variables removed in the target are ignored.
	 */
	private static Map<String, XMLCollectionElement> getAddedVariables(Map<String, XMLCollectionElement> baseVariables,
			Map<String, XMLCollectionElement> newVariables) {
		Map<String, XMLCollectionElement> addedVariables = new HashMap<String, XMLCollectionElement>();
		for (Map.Entry<String, XMLCollectionElement> newVariable : newVariables.entrySet()) {
			if (!baseVariables.containsKey(newVariable.getKey())) {
				addedVariables.put(newVariable.getKey(), newVariable.getValue());
			}
		}
		return addedVariables;
	}

	/**
	 * Matches by activity id only. Activities that exist only in the target do not count.
	 */
	private static boolean isAnyActivityRemoved(Activities baseProcessActivities, Activities newProcessActivities) {		
		for (Activity act : baseProcessActivities.toElements()) {
			if (newProcessActivities.getActivity(act.getId()) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads every activity row of the instance. If any row's definition id is missing from the
	 * target, it returns an empty list at once. Otherwise it returns the ids of rows whose target
	 * activity type is neither 0 nor 4.
	 */
	private static List<String> selectActivitiesToUpdate(SharkTransaction sharkTx, String processId,
			WorkflowProcess targetProcessDef) throws BaseException {
		List<String> activitiesId = Lists.newArrayList();
		for (Map<String, Object> executedActivity : getAllActivitiesExecutedInProcess(processId)) {
			Activity targetActivityDef = targetProcessDef.getActivity(executedActivity.get("activitydefinitionid").toString());
			if (targetActivityDef == null) {
				sysTaskLog.debug("Zadanie ["+executedActivity.get("id").toString()+
						"] z procesu [" +processId+"] nie może zostać podniesione do żądanej wersji, "+
						"ponieważ to zadanie nie istnieje "+
					"już w definicji procesu tej wersji.");
					return Collections.emptyList();
			}
			int type = targetActivityDef.getActivityType();
			// activity types 0 and 4 are skipped
			if ((type != 0) && (type != 4)) {
				activitiesId.add(executedActivity.get("id").toString());
			}
		}
		return activitiesId;
	}

	/**
	 * Each result row is a map with the string columns "id" and "activitydefinitionid", bound
	 * through a named parameter.
	 */
	private static List<Map<String, Object>> getAllActivitiesExecutedInProcess(String processId) {
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select id, activitydefinitionid from activities " +
				"where processid = :processId");
		builder.setParameter("processId", processId);
		builder.addScalar("id", StandardBasicTypes.STRING);
		builder.addScalar("activitydefinitionid", StandardBasicTypes.STRING);
		return finder.find(builder);
	}

	/**
	 * Each added variable is created only when the instance does not already have it, so running
	 * the update twice does not create a variable twice.
	 */
	@SuppressWarnings("rawtypes")
	private static void updateVariablesInContexts(PersistentManagerInterface pmgr, SharkTransaction sharkTx,
			String processId, Map<String, XMLCollectionElement> addedVariables,
			List<String> activitiesId) throws PersistenceException {
		for (String addedVariable : addedVariables.keySet()) {
			if(!variableExist(pmgr, processId, addedVariable, sharkTx)){
				XMLCollectionElement dataField = addedVariables.get(addedVariable);
				// The value comes from the data field's declared initial value. The same value is
				// written to the process and to every selected activity.
				Object value = SharkUtilities.getInitialValue(dataField, false);
				updateVariableInProcessContext(pmgr, sharkTx, processId, addedVariable, value);
				updateVariableInActivityContext(pmgr, sharkTx, activitiesId, addedVariable, value);				
			}
		}
	}
	
	/**
	 * Asks the persistence layer for just this one variable of the process. Any returned row means
	 * it already exists.
	 */
	@SuppressWarnings("rawtypes")
	protected static boolean variableExist(PersistentManagerInterface pmgr, String processId, String addedVariable, SharkTransaction sharkTx) throws PersistenceException{
		List variables = pmgr.getProcessVariables(processId, Lists.newArrayList(addedVariable), sharkTx);
		return !variables.isEmpty();
	}

	/**
	 * Creates a new process-level variable row holding the initial value and persists it in the
	 * current Shark transaction.
	 */
	private static void updateVariableInProcessContext(PersistentManagerInterface pmgr, SharkTransaction sharkTx,
			String processId, String newVariable, Object value) throws PersistenceException {
		ProcessVariablePersistenceInterface processVariable = pmgr.createProcessVariable();
		processVariable.setProcessId(processId);
		processVariable.setDefinitionId(newVariable);
		processVariable.setValue(value);
		pmgr.persist(processVariable, true, sharkTx);		
	}
	
		
	/**
	 * Writes one activity variable row per selected activity id, so unselected activities get no
	 * copy.
	 */
	private static void updateVariableInActivityContext(PersistentManagerInterface pmgr,
			SharkTransaction sharkTx, List<String> activitiesId, String newVariable, Object value)
			throws PersistenceException {
		for (String activityId : activitiesId) {
			ActivityVariablePersistenceInterface activityVariable = pmgr.createActivityVariable();
			activityVariable.setActivityId(activityId);
			activityVariable.setDefinitionId(newVariable);
			activityVariable.setValue(value);
			pmgr.persist(activityVariable, true, sharkTx);
		}
	}

	/**
	 * Skips all queries when no instance in the batch passed the checks.
	 */
	private static void updateProcessesInstances(Set<String> processIds, String targetProcDefName) {
		if (processIds.isEmpty()) {
			return;
		}
		String querry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = :name";
		QueryExecutor qe = ComponentFactory.getQueryExecutor();
		SQLQuery sqlQuery = qe.createSQLQuery(querry);
		sqlQuery.setString("name", targetProcDefName);
		sqlQuery.setMaxResults(1);
		// The id column is read as BigDecimal, and setMaxResults(1) makes uniqueResult safe when
		// names repeat.
		BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();
		
		// If the target definition is not stored, nothing is updated and no error is raised, so
		// the batch commits with only its context changes.
		if (procDefId != null) {
			querry = "update processes set pdefname = :pdefname, processdefinition = :processdefinition where id IN(:processIds)";
			sqlQuery = qe.createSQLQuery(querry);			
			sqlQuery.setString("pdefname", targetProcDefName);
			sqlQuery.setBigDecimal("processdefinition", procDefId);
			// The instance ids bound here number at most the batch size of 500.
			sqlQuery.setParameterList("processIds", processIds);
			sqlQuery.executeUpdate();
			
			querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname where activityprocessid IN (:activityprocessid)";
			sqlQuery = qe.createSQLQuery(querry);
			sqlQuery.setString("activityprocessdefname", targetProcDefName);
			sqlQuery.setParameterList("activityprocessid", processIds);
			sqlQuery.executeUpdate();
			
			querry = "update activities set pdefname = :pdefname where processid IN (:processid)";
			sqlQuery = qe.createSQLQuery(querry);
			sqlQuery.setString("pdefname", targetProcDefName);
			sqlQuery.setParameterList("processid", processIds);
			sqlQuery.executeUpdate();
		}
	}

	/**
	 * Moves every instance of every workflow process in the given package version to toVersion,
	 * one definition at a time. An exception stops the remaining definitions.
	 */
	public static void updateAllProcessesToVersion(String packageId, String packageVersion, int toVersion) throws Exception {
		sysTaskLog.trace("updateAllProcessesToVersion");	
		org.enhydra.shark.xpdl.elements.Package pack =
				XpdlPackageManager.getInstance().getPackage(packageId, packageVersion);
		List<WorkflowProcess> processes = XpdlPackageManager.getInstance().getAllWorkflowProcessesForPackage(pack);
		for (WorkflowProcess process : processes) {					
			// The source name uses the version string as given, e.g. "orders#2#approve".
			String sourceProcDefName = packageId+"#"+packageVersion+"#"+process.getId();				
			List<String> processesId = getProcessesId(sourceProcDefName);
			updateOneDefinitionProcesses(toVersion, process.getId(), processesId);					
		}		
		
		sysTaskLog.trace("updateProcessesFromToVersion finished");
	}
	
	/**
	 * Retargets by definition name rather than by instance id, in one Hibernate transaction, and
	 * runs no variable or activity checks.
	 */
	private static void updateAllProcessesInstances(final String sourceProcDefName, final String targetProcDefName) {
		
		TransactionTemplate tx = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
		tx.execute(new TransactionCallbackWithoutResult() {
			
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				String querry = "select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = :name";
				QueryExecutor qe = ComponentFactory.getQueryExecutor();
				SQLQuery sqlQuery = qe.createSQLQuery(querry);
				sqlQuery.setString("name", targetProcDefName);
				sqlQuery.setMaxResults(1);
				BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();
				
				if (procDefId != null) {
					querry = "update processes set pdefname = :pdefname, processdefinition = :processdefinition where pdefname = :sourceProcDefName";
					sqlQuery = qe.createSQLQuery(querry);			
					sqlQuery.setString("pdefname", targetProcDefName);
					sqlQuery.setBigDecimal("processdefinition", procDefId);
					sqlQuery.setString("sourceProcDefName", sourceProcDefName);
					sqlQuery.executeUpdate();
					
					querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname where activityprocessdefname = :oldactivityprocessdefname";
					sqlQuery = qe.createSQLQuery(querry);
					sqlQuery.setString("activityprocessdefname", targetProcDefName);
					sqlQuery.setString("oldactivityprocessdefname", sourceProcDefName);
					sqlQuery.executeUpdate();
					
					querry = "update activities set pdefname = :pdefname where pdefname = :sourceProcDefName";
					sqlQuery = qe.createSQLQuery(querry);
					sqlQuery.setString("pdefname", targetProcDefName);
					sqlQuery.setString("sourceProcDefName", sourceProcDefName);
					sqlQuery.executeUpdate();
				}
				
			}
		});	
		
	}

	private static List<String> getProcessesId(String procDefName) {
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		// The subquery finds the instances whose processdefinition equals the id of the named
		// definition.
		builder.setQuery("select id from processes where processdefinition = (select "+NativeDatabase.getSharkObjectIdColumnName()+" from processdefinitions where name = :name)");
		builder.addScalar("id", StandardBasicTypes.STRING);
		builder.setParameter("name", procDefName);
		List<Map<String, Object>> processes = sqlFinder.find(builder);		
		// Lists.transform returns a lazy view, so each element is mapped from its row map when it
		// is read.
		List<String> processesId = Lists.transform(processes, new Function<Map<String, Object>, String>() {
			@Override
			public String apply(Map<String, Object> input) {
				return (String) input.get("id");
			}
			
		});
		return processesId;
	}

	/**
	 * Closes every version from iFromVersion to iToVersion inclusive after connecting as the
	 * scheduler's configured user. Each version's failure is logged and the loop moves on.
	 */
	public static void closePackages(String sPkgId,int iFromVersion, int iToVersion)
	{
		sysTaskLog.trace("closePackages");
		try
		{
			PackageAdministration pa = Shark.getInstance().getAdminInterface().getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
			// The user name comes from engine properties with any double quotes removed. A missing
			// property causes an exception that the outer catch logs.
			String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
			pa.connect(username);
			// A zero bound stands for its default. The start becomes version 1 and the end becomes
			// the current version, so (0, 0) with current version 3 closes 1, 2 and 3.
			if (iFromVersion == 0)
			{
				iFromVersion = 1;
			}
			if (iToVersion == 0)
			{
				iToVersion = new Integer(sPkgVersion).intValue();
			}
			for(int i=iFromVersion;i<iToVersion+1;i++)
			{
				try 
				{
					pa.closePackage(sPkgId, (new Integer(i)).toString());
					// The XPDL cache is refreshed after each successful close, so the engine stops
					// serving that version.
					pa.refreshXPDLCache();
					sysTaskLog.info("Package closed succesful: Package:"+sPkgId+" Version:"+i);
				} 
				catch (BaseException e) 
				{
					sysTaskLog.error("Package close failed: Package:"+sPkgId+" Version:"+i+" Exception:"+e.getMessage(),e);
				}
				catch (PackageInUse e) 
				{
					sysTaskLog.error("Package in use, close failed: Package:"+sPkgId+" Version:"+i+" Exception:"+e.getMessage(),e);
				}
				catch (PackageHasActiveProcesses e) 
				{
					sysTaskLog.error("Package in use, close failed: Package:"+sPkgId+" Version:"+i+" Exception:"+e.getMessage(),e);
				}
			}
		}
		catch (Exception e) 
		{
			sysTaskLog.error("Exception: "+e.getMessage(),e);
		}
		sysTaskLog.trace("closePackages finished");
	}
	
	/**
	 * Schedules a single background query of the activities table after a 5000 ms delay and logs
	 * how long it took. The method itself returns at once.
	 */
	public static void TestQuery()
	{
		try
		{
			for(int i=0;i<1;i++)
			{
				final int fi=i;			
				Timer timerProcessDeadLine = new Timer();
				long lProcessDeadLineDelay = 5000;
				timerProcessDeadLine.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							try
							{
								Connection fcon = null;
								try
								{
									fcon = DBManagement.ConnectToDB();
									String sQuerry = "Select * from activities";
									if (!fcon.isClosed()) 
						            {
						            	sysTaskLog.debug("Start query: "+fi);
										Date dt = new Date();
										ResultSet rs = null; 
										Statement st = null;
										st = fcon.createStatement();
						            	// Only the first row is fetched. The logged time covers
						            	// the query, that fetch and closing the statement.
						            	rs = st.executeQuery(sQuerry);
						            	if (rs.next()) 
						            	{
						            		
						            	}
						            	rs.close();
						            	st.clearBatch();
						            	st.close();
						            	Date dtEnd = new Date();
						            	Runtime.getRuntime().gc();
						            	sysTaskLog.debug("Time: "+fi+" :"+(dtEnd.getTime()-dt.getTime()));
						            }
								}
								catch (Exception e) 
						    	{
						    		sysTaskLog.error("Exception: "+e.getMessage(),e);
						    	}
						    	finally
						    	{
						    		DBManagement.CloseConnection(fcon);
						    	}							
							}
							catch (Exception e) 
							{
								sysTaskLog.error("Exception: "+e.getMessage(),e);
							}
						}					
					}
					, lProcessDeadLineDelay);
			}
		sysTaskLog.debug("OK");
		}
		catch (Exception e) 
		{
			sysTaskLog.error("Exception: "+e.getMessage(),e);
		}
	}	
	/**
	 * Hands the URL to XpdlPackageManager and only logs failures, so callers cannot tell whether
	 * the load succeeded.
	 */
	public static void loadPackage(String sUrl)
	{
		try
		{
			sysTaskLog.trace("loadPackage:"+sUrl);
			XpdlPackageManager.getInstance().loadPackage(sUrl);
			sysTaskLog.trace("loadPackage finished");
		}
		catch (PackageInvalid pi)
		{
			// An invalid package is logged with its cause as the message and the exception itself
			// as the stack trace.
			sysTaskLog.error(pi.getCause(),pi);
		}
		catch (XpdlPackageValidationException e) 
		{
			sysTaskLog.error("error in package validation:"+e.getMessage(),e);
		}
		catch (Exception e) 
		{
			sysTaskLog.error("error in loadPackage:"+e.getMessage(),e);
		}
		
	}
}
