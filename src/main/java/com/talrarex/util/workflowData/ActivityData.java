/*
 * Reads extended attributes of Shark workflow activities and turns them into ActionButtons,
 * applies the variable assignments set up for a pressed accept button to a form's value map, and
 * reads dynamic-table variables as equal-length columns. Name-based lookups first resolve a single
 * activity definition id through ProcessData, then load that definition's attributes with a
 * performer-role check. The definition-level and instance-level button lists both end in the
 * four-argument CreateActionButton, and only the instance-level one passes instance ids into it.
 * The instance fields dbManagement and adminMisc are set in the constructor and read by the button
 * and action methods, while the static getVariableSetValues uses neither. The public instance
 * methods log failures and return null instead of throwing, while the private id lookups throw so
 * that their caller can fall back to untranslated names.
 */
package com.talrarex.util.workflowData;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.variableSet.VariableSetManager;
import com.talrarex.util.ActionButtons;
import com.talrarex.util.CoreTools;
import com.talrarex.util.ParseUtils;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.form.dynamictable.DynamicTableManager;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Each instance holds its own database helper and Shark admin handle, because the constructor
 * creates a DBManagement and fetches the AdminMisc interface every time it runs.
 */
public class ActivityData {
    public static Logger log = Logger.getLogger(ActivityData.class);
    /**
     * Used only by CreateActionButton to turn document class and template names into ids. It stays
     * null if the constructor failed; button building with a DocClass or Template line then ends
     * in a caught exception and a null button.
     */
    private DBManagement dbManagement;
    /**
     * Supplies the activity-instance extended attribute name/value pairs for
     * GetActivityAdditionalButtonsByActivityId and PerformAdditionalButtonAction. It stays null if
     * the Shark lookup in the constructor failed, and both methods then return null.
     */
    private AdminMisc adminMisc;
    
    /**
     * 
     * @param extendedAttributeName - nazwa atrybutu rozszerzonego.
     * @param extendedAttributeValue - wartosc atrybutu rozszerzonego.
     * @param processId - identyfikator instancji procesu.
     * @param activityId - identyfikator instancji zadania.
     * @return - zwraca obiekt definicji przycisku lub null.
     * metoda tworzy obiekt definicji przycisku przekazanego parametrami na podstawie atrybutu rozszerzonego przekazanego parametrem.
     */
    @SuppressWarnings("unused")
	private ActionButtons CreateActionButton(String extendedAttributeName, String extendedAttributeValue, String processId, String activityId) {
        log.debug("****************************** CreateActionButton(String extendedAttributeName, String extendedAttributeValue, String processId, String activityId) ********************");
        try {
            // Only these two attribute names produce a button, compared without regard to case.
            // Any other name falls through to return null, which the list builders use to skip
            // attributes that are not buttons.
            if (extendedAttributeName.compareToIgnoreCase("ACTION_ACCEPT_BUTTON") == 0
            		|| extendedAttributeName.compareToIgnoreCase("GENERATE_PDF_BUTTON") == 0) {
                String sActionName = "";
                String sButtonName = "";
                String sJsAction = "";
                String sCheckForm = "";
                String sConfirmButton = "";
                String sSaveButton = "";
                String sType = "";
                String sTemplate ="";
                String sDocClass = "";
                String sDocClassId = "";
                String sTemplateId = "";
                // Destination is the only field with a non-empty default, so a value with no
                // destination line yields "ALL".
                String sDestination = "ALL";
                // The value is a list of key=value lines separated by "\n". Keys match without
                // regard to case, unknown keys are ignored and a repeated key keeps its last
                // value. For example, "buttonName=Send\ncheckForm=yes" sets sButtonName to "Send"
                // and sCheckForm to "yes".
                String[] sLines = extendedAttributeValue.split("\n");
                for (int p = 0; p < sLines.length; p++) {
                    // split("=") has no limit, so only the text between the first and second '='
                    // is kept: "jsAction=x=1" stores "x". A recognised key with no value at all,
                    // even "buttonName=" (split drops the trailing empty string), makes sLine[1]
                    // throw, and the catch below turns the whole button into null.
                    String[] sLine = sLines[p].split("=");
                    if (sLine[0].compareToIgnoreCase("actionName") == 0) {
                        sActionName = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("buttonName") == 0) {
                        sButtonName = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("jsAction") == 0) {
                        sJsAction = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("checkForm") == 0) {
                        sCheckForm = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("DocClass") == 0) {
                        sDocClass = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("Template") == 0) {
                        sTemplate = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("confirmButton") == 0) {
                        sConfirmButton = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("saveButton") == 0) {
                        sSaveButton = sLine[1];
                    } else if (sLine[0].compareToIgnoreCase("destination") == 0) {
                    	sDestination = sLine[1];
                    }
                }
                
                // Names are turned into database ids here. An unknown name leaves the id empty
                // without error, but the name itself is still copied onto the button below.
                if(sDocClass != null && sDocClass.compareToIgnoreCase("")!=0)
                {
                    DocClassTable pDocClass = dbManagement.getDocClassByName(sDocClass);
                    if (pDocClass != null) {
                        sDocClassId = pDocClass.getId().toString();
                    }
                }
                
                if(sTemplate != null && sTemplate.compareToIgnoreCase("")!=0)
                {
                    DocumentTemplateTable pDocumentTemplate = dbManagement.getDocumentTemplateByName(sTemplate);
                    if (pDocumentTemplate != null) {
                        sTemplateId = pDocumentTemplate.getId().toString();
                    }
                }
                
                // The action name is rewritten into a query string only when both ids were found
                // and both instance ids are non-empty. For example, processId "P1", activityId
                // "A1", class id 3 and template id 7 give
                // "processId=P1&activityId=A1&docclassId=3&templateId=7". Otherwise the configured
                // actionName is kept.
                if(sDocClassId.compareToIgnoreCase("")!=0 && sTemplateId.compareToIgnoreCase("")!=0)
                {
                    if (processId != null && processId.length() > 0 && activityId != null && activityId.length() > 0) {
                        sActionName = "processId=" + processId + "&activityId=" + activityId + "&docclassId=" + sDocClassId +  "&templateId=" + sTemplateId;
                    }
                }
                ActionButtons button = new ActionButtons();
                // The attribute name, not any line in the value, decides the button type.
                if (extendedAttributeName.compareToIgnoreCase("ACTION_ACCEPT_BUTTON") == 0) {
                	button.setType("acceptButton");
                } else if (extendedAttributeName.compareToIgnoreCase("GENERATE_PDF_BUTTON") == 0) {
                	button.setType("generatePdf");
                }
                button.setActionName(sActionName);
                button.setButtonName(sButtonName);
                button.setJsAction(sJsAction);
                button.setCheckForm(sCheckForm);
                button.setConfirmButton(sConfirmButton);
                button.setSaveButton(sSaveButton);
                button.setTemplate(sTemplate);
                button.setDocClass(sDocClass);
                button.setDocClassId(sDocClassId);
                button.setTemplateId(sTemplateId);
                button.setDestination(sDestination);
                
                return button;
            }
            return null;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 
     * @param extendedAttributeName - nazwa atrybutu rozszerzonego.
     * @param extendedAttributeValue - wartosc atrybutu rozszerzonego.
     * @return - zwraca obiekt definicji przycisku lub null.
     * metoda tworzy obiekt definicji przycisku przekazanego parametrami na podstawie atrybutu rozszerzonego przekazanego parametrem.
     */
    private ActionButtons CreateActionButton(String extendedAttributeName, String extendedAttributeValue) {
        log.debug("****************************** CreateActionButton(String extendedAttributeName, String extendedAttributeValue) ********************");
        
        try {
            // Passing null instance ids means the docclass/template query string is never built,
            // so buttons made through this overload always keep their configured actionName.
            return CreateActionButton(extendedAttributeName, extendedAttributeValue, null, null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /*
     * KONSTRUKTOR
     */
    public ActivityData() {
        /*
         * inicjalizowanie obiektu lacznika z baza danych
         */
        try {
            // If either call throws, the error is only logged and the object is still created,
            // with the field that was not reached left null.
            dbManagement = new DBManagement();
            adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @param userName - nazwa uzytkownika.
     * @return - zwraca atrybuty rozszerzone zadania lub null.
     * metoda zwraca atrybuty rozszerzone zadania przekazanego parametrem dla procesu przekazanego parametrem. Pobranie atrybutow rozszerzonych zadania zakonczy sie powodzeniem jedynie wtedy, gdy uzytkownik przekazany parametrem bedzie mogl uruchomic to zadanie.
     */
    public ExtendedAttributes GetActivityExtendedAttributesByActivityName(String procDefId, String actFullName, String userName) {
        log.debug("****************************** GetActivityExtendedAttributesByActivityName(String procDefId, String actFullName, String userName) ********************");
		
        try {
            // Names are matched against ProcessData's map of activity definition ids to names.
            // With a userName the map comes from its user-specific overload.
            ProcessData processData = new ProcessData();
            HashMap<String, String> hmProcessActivitiesIdsNamesPairs;
            if (userName != null) {
                hmProcessActivitiesIdsNamesPairs = processData.GetProcessActivitiesDefIdsDefNamesPairs(procDefId, userName);
            } else {
                hmProcessActivitiesIdsNamesPairs = processData.GetProcessActivitiesDefIdsDefNamesPairs(procDefId);
            }
            Set<String> setHmProcessActivitiesIdsNamesPairsKeys = hmProcessActivitiesIdsNamesPairs.keySet();
            ArrayList<String> alActivityDefIds = new ArrayList<String>();
            /*
             * wyszukanie zadan o szukanej nazwie
             */
            for (String sKey : setHmProcessActivitiesIdsNamesPairsKeys) {
                // Matching is case-insensitive on the whole name, so "Approve" and "APPROVE" find
                // the same activity. A null actFullName throws here, and the method returns null.
                if (hmProcessActivitiesIdsNamesPairs.get(sKey).compareToIgnoreCase(actFullName) == 0) {
                    alActivityDefIds.add(sKey);
                }
            }
            /*
             * jesli wystepuje wiecej niz jedno zadanie o szukanej nazwie, to zglaszamy blad, gdyz nie wiemy, ktorym zadaniem jest to, ktorego szukamy
             */
            if (alActivityDefIds.size() > 1) {
                throw new Exception("Wiecej niz jedno zadanie(" + String.valueOf(alActivityDefIds.size()) + ") ma nazwe: " + actFullName);
            }
            /*
             * jesli nie istnieje zadanie o szukanej nazwie, to zglaszamy blad
             */
            else if (alActivityDefIds.size() < 1) {
                throw new Exception("Brak zadan o nazwie: " + actFullName);
            }
            /*
             * zwracamy atrybuty rozszerzone
             */
            else {
                // userName is passed on so the role check in the definition-id lookup runs for the
                // same user.
                if (userName != null) {
                    return GetActivityExtendedAttributesByActivityDefId(procDefId, alActivityDefIds.get(0), userName);
                } else {
                    return GetActivityExtendedAttributesByActivityDefId(procDefId, alActivityDefIds.get(0));
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @return - zwraca atrybuty rozszerzone zadania lub null. 
     * metoda zwraca atrybuty rozszerzone zadania przekazanego parametrem dla procesu przekazanego parametrem.
     */
    public ExtendedAttributes GetActivityExtendedAttributesByActivityName(String procDefId, String actFullName) {
        log.debug("****************************** GetActivityExtendedAttributesByActivityName(String procDefId, String actFullName) ********************");
		
        try {
            // Passing null skips the user filtering of the name map and the membership test,
            // though the performer role and its users are still looked up.
            return GetActivityExtendedAttributesByActivityName(procDefId, actFullName, null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actDefId - identyfikator definicji zadania.
     * @param userName - nazwa uzytkownika.
     * @return - zwraca atrybuty rozszerzone zadania lub null.
     * metoda zwraca atrybuty rozszerzone zadania przekazanego parametrem dla procesu przekazanego parametrem. Pobranie atrybutow rozszerzonych zadania zakonczy sie powodzeniem jedynie wtedy, gdy uzytkownik przekazany parametrem bedzie mogl uruchomic to zadanie.
     */
    public ExtendedAttributes GetActivityExtendedAttributesByActivityDefId(String procDefId, String actDefId, String userName) {
        log.debug("****************************** GetActivityExtendedAttributesByActivityDefId(String procDefId, String actDefId, String userName) ********************");
		
        WorkflowProcess workflowProcess = null;
        Activity activity = null;
        try {
            // The package is found from the process definition id, then the process, then the
            // activity by its definition id. Any failure here or in the role and user lookups
            // below is caught and reported as null.
            org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(procDefId);
            workflowProcess = pack.getWorkflowProcess(procDefId);
            activity = workflowProcess.getActivity(actDefId);
            //tutaj robimy sprawdzenie uprawnienia do zadania
            UserFinder uf = FinderFactory.getUserFinder();
            RoleService rs = ServiceFactory.getRoleService();
            // The role is the one named as the activity's performer in this package and process.
            // It is fetched even when userName is null, so a failing role or user lookup makes
            // even the overload without a user return null.
            Role role = rs.getRole(pack.getId(), procDefId, activity.getPerformer());
            List<User> allUsersForRole = uf.findByRoleId(role.getId());
            // Access is granted when no user is given, when the user is in the performer role by
            // exact, case-sensitive name, or when the name equals "admin" ignoring case. For
            // example, "Admin" passes without membership, while "user1" fails if the role lists
            // only "USER1".
            if (userName != null && allUsersForRole.stream().noneMatch(user -> user.getUserName().equals(userName)) && userName.compareToIgnoreCase("admin") != 0) {
                throw new Exception("Uzytkownik: " + userName + " nie moze pobrac atrybutow rozszerzonych zadania o defId: " + actDefId);
            } else {
                // These attributes come from the process definition, unlike the instance-level
                // pairs read through adminMisc further down.
                return activity.getExtendedAttributes();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;			
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actDefId - identyfikator definicji zadania.
     * @return - zwraca atrybuty rozszerzone zadania lub null.
     * metoda zwraca atrybuty rozszerzone zadania przekazanego parametrem dla procesu przekazanego parametrem.
     */
    public ExtendedAttributes GetActivityExtendedAttributesByActivityDefId(String procDefId, String actDefId)
    {
        log.debug("****************************** GetActivityExtendedAttributesByActivityDefId(String procDefId, String actDefId) ********************");
		
        try {
            // With null as the user the membership test is skipped, but the performer role and its
            // users are still fetched.
            return GetActivityExtendedAttributesByActivityDefId(procDefId, actDefId, null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 
     * @param extendedAttributes - atrybuty rozszerzone.
     * @return - zwraca liste przyciskow dzialan dla zadania.
     * metoda zwraca liste przyciskow dzialan dla zadania na podstawie atrybutow rozszerzonych przekazanych parametrem.
     */
    public ArrayList<ActionButtons> GetActivityAdditionalButtonsByActivityExtendedAttributes(ExtendedAttributes extendedAttributes) {
        log.debug("****************************** GetActivityAdditionalButtonsByActivityExtendedAttributes(ExtendedAttributes extendedAttributes) ********************");
        try {
            // A null argument becomes an exception, so the method logs it and returns null instead
            // of an empty list.
            if (extendedAttributes == null || extendedAttributes.size() < 0) {
                throw  new Exception("Brak atrybutow rozszerzonych.");
            } else {
                ArrayList<ActionButtons> alAdditionalButtons = new ArrayList<ActionButtons>();
                // Attributes are walked in definition order, so the returned buttons keep that
                // order. Attributes that are not button definitions give null from
                // CreateActionButton and are dropped.
                for (int i = 0; i < extendedAttributes.size(); i++) {
                    ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributes.get(i);
                    /*
                     * atrybut rozszerzony zawiera nazwe i wartosc atrybutu
                     */
                    String extendedAttributeName = extendedAttribute.getName();
                    /*
                     * wartosc = definicja dodatkowego przycisku w postaci: nazwa = wartosc, oddzielone 'entery/nowymi liniami' tzn "\n".
                     * przyklad ponizej dla typu przycisku = acceptButton. w razie potrzeby po dodaniu nowych typow przyciskow, nalezy uzupelnic dokumentacje.
                     * velocity np: jsAction=alert( "It's open" );\ncheckForm=yes\ncType=members\nmembers=g1,g2\ndescription=Dodatkowy przycisk akcji\ntype=acceptButton\nactionName=testADitionalButton1
                     */
                    String extendedAttributeValue = extendedAttribute.getVValue();

                    // The two-argument builder is used here, so action names are never rewritten
                    // into the docclass/template query string.
                    ActionButtons button = CreateActionButton(extendedAttributeName, extendedAttributeValue);
                    if (button != null) {
                        alAdditionalButtons.add(button);
                    }
                }
                return alAdditionalButtons;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actDefId - identyfikator definicji zadania.
     * @return - zwraca liste przyciskow dzialan dla zadania.
     * metoda zwraca liste przyciskow dzialan dla zadania przkekazanego parametrem w procesie przekazanym parametrem.
     */
    public ArrayList<ActionButtons> GetActivityAdditionalButtonsByActivityDefId(String procDefId, String actDefId) {
        log.debug("****************************** GetActivityAdditionalButtons(String procDefId, String actDefId) ********************");
		
        try {
            // If the attribute lookup fails it logs and returns null, and the builder then logs
            // its own "Brak atrybutow rozszerzonych." error and also returns null.
            return GetActivityAdditionalButtonsByActivityExtendedAttributes(GetActivityExtendedAttributesByActivityDefId(procDefId, actDefId));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @return - zwraca liste przyciskow dzialan dla zadania.
     * metoda zwraca liste przyciskow dzialan dla zadania przkekazanego parametrem w procesie przekazanym parametrem.
     */
    public List<ActionButtons> GetActivityAdditionalButtonsByActivityName(String procDefId, String actFullName) {
        log.debug("****************************** GetActivityAdditionalButtonsByActivityName(String procDefId, String actName) ********************");
        String actDefId = null;
        try {
        	// The id is first matched against the names from
        	// GetProcessActivitiesDefIdsDefNamesPairs. Any exception there, including no match or
        	// several matches, retries against the WithoutTranslation names, so either form of the
        	// name is accepted.
        	try{
        		actDefId = getActivityIdByName(procDefId, actFullName);	
        	} catch(Exception e){
        		actDefId = getActivityIdByNameWithoutTranslation(procDefId, actFullName);
        	}
            // When the id is found but its attributes cannot be read, the builder returns null and
            // the loop below throws, which the outer catch turns into a null result.
            List<ActionButtons> actionButtons = GetActivityAdditionalButtonsByActivityExtendedAttributes(GetActivityExtendedAttributesByActivityDefId(procDefId, actDefId));
            // Each button gets the activity definition id and process definition id here. Buttons
            // built by GetActivityAdditionalButtonsByActivityId do not go through these setters.
            for(ActionButtons button : actionButtons){
            	button.setActivityId(actDefId);
            	button.setProcessDefId(procDefId);
            }
            return actionButtons;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @return - identyfikator definicji zadania.
     * @throws Exception
     */
    private String getActivityIdByName(String procDefId, String actFullName) throws Exception {
    	// Passing null uses ProcessData's unfiltered name map. The three-argument form is reached
    	// only through here.
    	return getActivityIdByName(procDefId, actFullName, null);
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @param userName - nazwa uzytkownika.
     * @return - identyfikator definicji zadania.
     * @throws Exception
     */
    private String getActivityIdByName(String procDefId, String actFullName, String userName) throws Exception {
    	// This keeps the same single-match rule as GetActivityExtendedAttributesByActivityName,
    	// but failures are thrown rather than logged, so
    	// GetActivityAdditionalButtonsByActivityName can catch them and retry with the
    	// untranslated names.
    	ProcessData processData = new ProcessData();
        HashMap<String, String> hmProcessActivitiesIdsNamesPairs;
        if (userName != null) {
            hmProcessActivitiesIdsNamesPairs = processData.GetProcessActivitiesDefIdsDefNamesPairs(procDefId, userName);
        } else {
            hmProcessActivitiesIdsNamesPairs = processData.GetProcessActivitiesDefIdsDefNamesPairs(procDefId);
        }
        Set<String> setHmProcessActivitiesIdsNamesPairsKeys = hmProcessActivitiesIdsNamesPairs.keySet();
        ArrayList<String> alActivityDefIds = new ArrayList<String>();
        /*
         * wyszukanie zadan o szukanej nazwie
         */
        for (String sKey : setHmProcessActivitiesIdsNamesPairsKeys) {
            if (hmProcessActivitiesIdsNamesPairs.get(sKey).compareToIgnoreCase(actFullName) == 0) {
                alActivityDefIds.add(sKey);
            }
        }
        /*
         * jesli wystepuje wiecej niz jedno zadanie o szukanej nazwie, to zglaszamy blad, gdyz nie wiemy, ktorym zadaniem jest to, ktorego szukamy
         */
        if (alActivityDefIds.size() > 1) {
            // A duplicate name throws here, and the caller treats it like a missing name by
            // falling back to the other name map.
            throw new Exception("Wiecej niz jedno zadanie(" + String.valueOf(alActivityDefIds.size()) + ") ma nazwe: " + actFullName);
        }
        /*
         * jesli nie istnieje zadanie o szukanej nazwie, to zglaszamy blad
         */
        else if (alActivityDefIds.size() < 1) {
            throw new Exception("Brak zadan o nazwie: " + actFullName);
        }
        /*
         * zwracamy identyfikator definicji zadania
         */
        else {
            // Exactly one id remains at this point.
            return alActivityDefIds.get(0);
        }
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @return - identyfikator definicji zadania.
     * @throws Exception
     */
    private String getActivityIdByNameWithoutTranslation(String procDefId, String actFullName) throws Exception {
    	// The same null-user delegation as getActivityIdByName.
    	return getActivityIdByNameWithoutTranslation(procDefId, actFullName, null);
    }
    
    /**
     * 
     * @param procDefId - identyfikator definicji procesu.
     * @param actFullName - nazwa definicji zadania.
     * @param userName - nazwa uzytkownika.
     * @return - identyfikator definicji zadania.
     * @throws Exception
     */
    private String getActivityIdByNameWithoutTranslation(String procDefId, String actFullName, String userName) throws Exception {
    	// This is identical to getActivityIdByName except that the map comes from the
    	// WithoutTranslation methods of ProcessData. An exception here is not retried and reaches
    	// the caller's outer catch.
    	ProcessData processData = new ProcessData();
        HashMap<String, String> hmProcessActivitiesIdsNamesPairs;
        if (userName != null) {
            hmProcessActivitiesIdsNamesPairs = processData.GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, userName);
        } else {
            hmProcessActivitiesIdsNamesPairs = processData.GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId);
        }
        Set<String> setHmProcessActivitiesIdsNamesPairsKeys = hmProcessActivitiesIdsNamesPairs.keySet();
        ArrayList<String> alActivityDefIds = new ArrayList<String>();
        /*
         * wyszukanie zadan o szukanej nazwie
         */
        for (String sKey : setHmProcessActivitiesIdsNamesPairsKeys) {
            if (hmProcessActivitiesIdsNamesPairs.get(sKey).compareToIgnoreCase(actFullName) == 0) {
                alActivityDefIds.add(sKey);
            }
        }
        /*
         * jesli wystepuje wiecej niz jedno zadanie o szukanej nazwie, to zglaszamy blad, gdyz nie wiemy, ktorym zadaniem jest to, ktorego szukamy
         */
        if (alActivityDefIds.size() > 1) {
            throw new Exception("Wiecej niz jedno zadanie(" + String.valueOf(alActivityDefIds.size()) + ") ma nazwe: " + actFullName);
        }
        /*
         * jesli nie istnieje zadanie o szukanej nazwie, to zglaszamy blad
         */
        else if (alActivityDefIds.size() < 1) {
            throw new Exception("Brak zadan o nazwie: " + actFullName);
        }
        /*
         * zwracamy identyfikator definicji zadania
         */
        else {
            return alActivityDefIds.get(0);
        }
    }

    /**
     * 
     * @param processId - identyfikator instancji procesu.
     * @param activityId - identyfikator instancji zadania.
     * @return - zwraca liste przyciskow dzialan dla zadania.
     * metoda zwraca liste przyciskow dzialan dla zadania przkekazanego parametrem w procesie przekazanym parametrem.
     */
	public ArrayList<ActionButtons> GetActivityAdditionalButtonsByActivityId(String processId, String activityId) {
        log.debug("****************************** GetActivityAdditionalButtonsByActivityId(String processId, String activityId) ********************");
		
        try {
                // Unlike the definition-id methods, this reads the attributes of a running
                // activity instance through adminMisc, one [name, value] row per attribute.
                ArrayList<ActionButtons> alAdditionalButtons = new ArrayList<ActionButtons>();
                //pobieramy nazwy i wartosci atrybutow rozszerzonych zadan procesu
                String[][] extendedAttributeNameValue = adminMisc.getActivitiesExtendedAttributeNameValuePairs(processId, activityId);
                for (int i=0; i<extendedAttributeNameValue.length; i++) {
                    String extendedAttributeName = extendedAttributeNameValue[i][0];
                    String extendedAttributeValue = extendedAttributeNameValue[i][1];
                    // Passing the instance ids lets CreateActionButton replace actionName with the
                    // docclass/template query string when both names are found.
                    ActionButtons button = CreateActionButton(extendedAttributeName, extendedAttributeValue, processId, activityId);
                    if (button != null) {
                        alAdditionalButtons.add(button);
                    }
                }
                // Rows that are not button attributes are skipped. An empty array of pairs gives
                // an empty list, not null.
                return alAdditionalButtons;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * 
	 * @param processId - identyfikator instancji procesu.
	 * @param activityId - identyfikator instancji zadania.
	 * @param userName - nazwa uzytkownika.
	 * @param additionalButtonActionName - nazwa przycisku (w atrybutach rozszerzonych).
	 * @param activityContextMap - mapa parametrow formularza.
	 * metoda ustawia wartosci zmiennych xpdl dla procesu przekazanego parametrem jezeli warunek w proces administration z zakladki akcja jest spelniony. W przeciwnym przypadku metoda konczy swoje dzialanie. Jako wartosci tych zmiennych w tym przypadku zostana ustawione wartosci zmiennych xpdl procesu.
	 */
	public Map<String, Object> PerformAdditionalButtonAction(String processId, String activityId, String userName, String additionalButtonActionName, Map<String, Object> activityContextMap) {
		log.debug("****************************** PerformAdditionalButtonAction(String processId, String activityId, String userName, String additionalButtonActionName, Map<String, Object> activityContextMap) ********************");
		try {
			// Every argument is required. A missing one is logged as an error, and the method
			// returns null rather than the unchanged map.
			if(Tools.isNullOrEmpty(processId)) {
				throw new Exception("Brak processId.");
			}
			if(Tools.isNullOrEmpty(activityId)) {
				throw new Exception("Brak activityId.");
			}
			if(Tools.isNullOrEmpty(userName)) {
				throw new Exception("Brak userName.");
			}
			if(Tools.isNullOrEmpty(additionalButtonActionName)) {
				throw new Exception("Brak additionalButtonActionName.");
			}
			if(activityContextMap == null) {
				throw new Exception("Brak activityContextMap.");
			}
			// The package and process definition are loaded from the instance id so that wp can
			// supply the data field definitions used for <CURRENTTIME> and
			// ParseUtils.SetObjectValue.
			org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByProcessId(processId);
            String processDefId = SharkFunctions.getProcessDefId(processId);
            WorkflowProcess wp = pack.getWorkflowProcess(processDefId);
			// Pairs are read for this activity instance. Only ACTION_ACCEPT_BUTTON attributes are
			// examined, and all others are ignored.
			String[][] extendedAttributeNameValue = adminMisc.getActivitiesExtendedAttributeNameValuePairs(processId, activityId);
            for (int i=0; i<extendedAttributeNameValue.length; i++) {
                String extendedAttributeName = extendedAttributeNameValue[i][0];
                String extendedAttributeValue = extendedAttributeNameValue[i][1];
                if (extendedAttributeName.compareToIgnoreCase("ACTION_ACCEPT_BUTTON") == 0) {
                    // Each attribute has its own try, so a malformed definition is logged and the
                    // loop moves on to the next attribute. The map keeps any assignments made
                    // before the failure.
                    try {
                        // ACTION_ACCEPT_BUTTON
                        // actionName=DEF_ACTION_001
                        // action01=x=c,t=a,q=<CURRENTDATE>
                        log.debug("extendedAttributeName: " + extendedAttributeName);
                        // The expected layout is "actionName=NAME" on the first line, then
                        // "actionNN=var=value,var=value" lines. Each action line may be followed
                        // by a "condition=..." line that guards it.
                        String[] sLines = extendedAttributeValue.split("\n");
                        if (sLines.length > 0) {
                            // Only the first line identifies the button, and its key is not
                            // checked. It must split into exactly two parts whose value equals
                            // additionalButtonActionName ignoring case, so
                            // "actionName=DEF_ACTION_001" matches "def_action_001". A first line
                            // with a second '=' or an empty value never matches.
                            String[] sLine = sLines[0].split("=");
                            if (sLine.length == 2) {
                                if (additionalButtonActionName.compareToIgnoreCase(sLine[1]) == 0) {
                                	log.debug("Ustawiamy zmienne z dla procesu - automatyczne te które mamy zdefiniowane w mapie");
                                    // Later lines are scanned from index 1. Lines whose key does
                                    // not start with "action" (case-sensitive) are skipped, which
                                    // also covers a condition line with no action line before it.
                                    for (int p = 1; p < sLines.length; p++) {
                                        // The limit of 2 keeps everything after the first '=' as
                                        // the value, so "action01=x=c,t=a" gives key "action01"
                                        // and value "x=c,t=a".
                                        sLine = sLines[p].split("=", 2);
                                        // bCond works as a skip flag: false means the action line
                                        // runs, and it becomes true only when the next line is a
                                        // condition with at least one failing part.
                                        boolean bCond = false;
                                        if (sLine[0].startsWith("action")) {
                                            // Only the very next line can be a condition. p is
                                            // moved past it so it is not read again as a line of
                                            // its own.
                                            if (p + 1 < sLines.length) {
                                                String[] sNextLine = sLines[p + 1].split("=", 2);
                                                if (sNextLine[0].compareToIgnoreCase("condition") == 0) {
                                                    bCond = true;
                                                    p++;
                                                    String[] sVariables;
                                                    boolean bTempCond;
                                                    String sCondType = "";
                                                    // Condition parts are joined by the literal,
                                                    // case-sensitive text "AND", and every part must
                                                    // hold.
                                                    String[] asConditions = sNextLine[1].split("AND");
                                                    for(int w = 0; w < asConditions.length; w++) {
                                                        bTempCond = true;
                                                        // Operators are tried in this order, each only when
                                                        // the previous split found nothing, so two-character
                                                        // operators win over ">" and "<". For example,
                                                        // "amount>=10" splits on ">=" into "amount" and
                                                        // "10"; trying ">" first would leave "=10". A part
                                                        // with no operator keeps bTempCond true.
                                                        sVariables = asConditions[w].split("==");
                                                        sCondType = "==";
                                                        if(sVariables.length == 1) {
                                                            sVariables = asConditions[w].split(">=");
                                                            sCondType = ">=";
                                                        }
                                                        if(sVariables.length == 1) {
                                                            sVariables = asConditions[w].split("<=");
                                                            sCondType = "<=";
                                                        }
                                                        if(sVariables.length == 1) {
                                                            sVariables = asConditions[w].split("!=");
                                                            sCondType = "!=";
                                                        }
                                                        if(sVariables.length == 1) {
                                                            sVariables = asConditions[w].split(">");
                                                            sCondType = ">";
                                                        }
                                                        if(sVariables.length == 1) {
                                                            sVariables = asConditions[w].split("<");
                                                            sCondType = "<";
                                                        }
                                                        
                                                        if(sVariables.length > 1) {
                                                        	sVariables[0] = sVariables[0].trim();
                                                        	sVariables[1] = sVariables[1].trim();
                                                            // The left side names a key in activityContextMap.
                                                            // How the right-side literal is compared depends on
                                                            // the type of the current value.
                                                            Object c = activityContextMap.get(sVariables[0]);
                                                            // Numbers are compared as float after passing
                                                            // through their string form: an Integer 5 tested by
                                                            // "x>=5" becomes 5.0f >= 5.0f and holds. A right
                                                            // side that is not a number throws and abandons this
                                                            // attribute. Values of other types, such as Long or
                                                            // Boolean, leave the part true.
                                                            if(c instanceof Float || c instanceof Double || c instanceof Integer) {
                                                                String sValDb = "";
                                                                if(c instanceof Double) {
                                                                    sValDb = (Double) c + "";
                                                                }
                                                                else if(c instanceof Float) {
                                                                    sValDb = (Float) c + "";
                                                                }
                                                                else if(c instanceof Integer) {
                                                                    sValDb = (Integer) c + "";
                                                                }
                                                                float fVal = new Float(sValDb);
                                                                float fVal2 = new Float(sVariables[1]);
                                                                if(sCondType.compareToIgnoreCase("==") == 0) {
                                                                    bTempCond = fVal == fVal2;
                                                                }
                                                                else if(sCondType.compareToIgnoreCase(">") == 0) {
                                                                    bTempCond = fVal > fVal2;
                                                                }
                                                                else if(sCondType.compareToIgnoreCase("<") == 0) {
                                                                    bTempCond = fVal < fVal2;
                                                                }
                                                                else if(sCondType.compareToIgnoreCase(">=") == 0) {
                                                                    bTempCond = fVal >= fVal2;
                                                                }
                                                                else if(sCondType.compareToIgnoreCase("<=") == 0) {
                                                                    bTempCond = fVal <= fVal2;
                                                                }
                                                                else if(sCondType.compareToIgnoreCase("!=") == 0) {
                                                                    bTempCond = fVal != fVal2;
                                                                }
                                                            }
                                                            else if(c instanceof String) {
                                                            	// Strings are compared for exact, case-sensitive
                                                            	// equality after one leading and one trailing single
                                                            	// quote are removed from the literal. For example,
                                                            	// "status=='OK'" holds only for the value "OK".
                                                            	String sVal = (String)c;
                                                                if(sVariables[1].startsWith("'")) {
                                                                	sVariables[1] = sVariables[1].substring(1);
                                                                }
                                                                if(sVariables[1].endsWith("'")) {
                                                                	sVariables[1] = sVariables[1].substring(0, sVariables[1].length()-1);
                                                                }
                                                                bTempCond = sVal.contentEquals(sVariables[1]);
                                                            }
                                                            else if(c == null) {
                                                            	// A missing key or null value matches only the
                                                            	// literal null, in any case, as in "note==null".
                                                            	if(sVariables[1].compareToIgnoreCase("null") == 0) {
                                                            		bTempCond = true;
                                                            	}
                                                            	else {
                                                            		bTempCond = false;
                                                            	}
                                                            }
                                                        }
                                                        // bCond was set true before the loop, so it stays
                                                        // true only when every part held. Negating it below
                                                        // turns it into the skip flag, which is true when
                                                        // any part failed.
                                                        bCond = bCond && bTempCond;
                                                    }
                                                    bCond = !bCond;
                                                }
                                            }
                                            // Assignments are separated by commas and each is
                                            // split on '='. Only the text between the first and
                                            // second '=' is used, and an assignment with no '='
                                            // throws when applied, ending this attribute.
                                            String[] asActions = sLine[1].split(",");
                                            for(int w = 0; w < asActions.length; w++) {
                                                String[] sVariables = asActions[w].split("=");
                                                // When the guard failed, every assignment on this
                                                // action line is skipped. The next action line is
                                                // judged on its own.
                                                if(bCond) {
                                                    continue;
                                                }
                                                else {
                                                	Object  c = activityContextMap.get(sVariables[0]);
                                                	// Placeholders are checked in this order.
                                                	// <INITIATOR>, <USERNAME> or a bare username give
                                                	// the calling user's name. <INITIATORFULLNAME> gives
                                                	// CoreTools.GetRealUserName of that user,
                                                	// <CURRENTDATE> is today in
                                                	// DBManagement.CONST_ONLYDATEFORMAT, and
                                                	// <CURRENTTIME> comes from CoreTools.getCurrentTime
                                                	// for the target's data field. Only the bare
                                                	// username, <INITIATORFULLNAME> and null checks
                                                	// ignore case.
                                                	if(sVariables[1].compareTo("<INITIATOR>") == 0 || sVariables[1].compareTo("<USERNAME>") == 0 || sVariables[1].compareToIgnoreCase("username") == 0) {
                                                		c = userName;
                                                	}
                                                	else if(sVariables[1].compareToIgnoreCase("<INITIATORFULLNAME>") == 0) {
                                                		c = CoreTools.GetRealUserName(userName);
                                                	}
                                                	else if(sVariables[1].compareTo("<CURRENTDATE>") == 0) {
                                                		SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
                                                		String sDate = sdf.format(new Date());
                                                		c = sDate;
                                                	}
                                                	else if (sVariables[1].compareTo("<CURRENTTIME>") == 0) {
                                                		c = CoreTools.getCurrentTime(wp.getDataField(sVariables[0]));
                                                	}
                                                	else if (sVariables[1].compareToIgnoreCase("null") == 0) {
                                                		// A literal null, in any case, clears the variable
                                                		// to an empty string rather than storing null.
                                                		c = "";
                                                	}
                                                	else if (activityContextMap.containsKey(sVariables[1])){
                                                		// A right side that is itself a key in the map
                                                		// copies that variable, so "copy=source" sets copy
                                                		// to the current value of source. This check comes
                                                		// after the placeholders, which therefore take
                                                		// precedence.
                                                		c = activityContextMap.get(sVariables[1]);
                                                	}
                                                	else {
                                                		// Anything else is a literal that
                                                		// ParseUtils.SetObjectValue converts using the
                                                		// current value c and the target's data field from
                                                		// wp, as with "t=a" in the sample above.
                                                		c = ParseUtils.SetObjectValue(c, sVariables[1], wp.getDataField(sVariables[0]));
                                                	}
                                                	log.debug("Set variable value by ACTION_ACCEPT_BUTTON: " + sVariables[0] + ": " + sVariables[1]);
                                                	// The caller's map is changed in place, so later
                                                	// conditions and copies in the same button see the
                                                	// values assigned earlier.
                                                	activityContextMap.put(sVariables[0], c);	                  	
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
			// The same map is returned even when no attribute matched the button name, in which
			// case it is unchanged.
			return activityContextMap;
		} catch(Exception e) {
			log.error(e.getMessage(), e);
		}
		// Reached only after a failed check or lookup outside the per-attribute try.
		return null;
	}
	
	/**
	 * @param sProcessId id procesu
	 * @param sActivityId id uruchomionego zadania
	 * @param sWorkflowVariables lista zmiennych do pobrania
	 * @return listę wartości z pól tabelki (tyle kolumn ile zmiennych przekazanych)
	 */
	public static Map<String, String[]> getVariableSetValues(String sProcessId, String sActivityId, String[] sWorkflowVariables) {
		// This is the non-local form, so values read from the activity context are also written to
		// the variable set store.
		return getVariableSetValues(sProcessId, sActivityId, sWorkflowVariables, false);
	}
	
	/**
	 * @param sProcessId id procesu
	 * @param sActivityId id uruchomionego zadania
	 * @param sWorkflowVariables lista zmiennych do pobrania
	 * @param local true jeżeli pobieramy zmienne Set'u lokalnie (czyli nie zapisujemy ich do tabeli tymczasowej, tylko pobieramy z kontekstu)
	 * @return listę wartości z pól tabelki (tyle kolumn ile zmiennych przekazanych)
	 */
	public static Map<String, String[]> getVariableSetValues(String sProcessId, String sActivityId, String[] sWorkflowVariables, boolean local) {
		// Values are first taken from VariableSetManager. Only when it returns an empty map is the
		// activity context read instead, and that choice is kept for the write at the end.
		Map<String, Object> mVariableSetValues = VariableSetManager.getVariableSetValues(sProcessId, sActivityId, sWorkflowVariables);
		boolean bValuesFromTempTable = !mVariableSetValues.isEmpty();		
		if(!bValuesFromTempTable) {
			mVariableSetValues = SharkFunctions.getActivityContext(sProcessId, sActivityId);
		}
		//uzupelniamy mape wypierszonymi tablicami
		Map<String, String[]> mColumns = new HashMap<String, String[]>(sWorkflowVariables.length);
		// Each requested variable becomes one column. A String value is split on ';' into rows,
		// and since split drops trailing empty strings, "a;b;;" yields two rows. A missing or
		// non-String value logs a warning and gives a column with no rows.
		for (String sWorkflowVariableId : sWorkflowVariables) {
			Object oWorkflowVariableValue = mVariableSetValues.get(sWorkflowVariableId);
			String sWorkflowVariableValue = null;
			if(oWorkflowVariableValue instanceof String) {
				sWorkflowVariableValue = (String) oWorkflowVariableValue;
			}
			else {
				log.warn("Zmienne VariableSet'u (tabelki dynamicznej) musza byc typu String. Zmienna, ktora uruchomila ostrzezenie: " + sWorkflowVariableId);
			}
			//podzial wartosci zmiennej na wiersze
			String[] sColumnValues;
			if(!Tools.isNullOrEmpty(sWorkflowVariableValue)) {
				sColumnValues = sWorkflowVariableValue.split(";");	
			}
			else {
				sColumnValues = new String[0];
			}
			mColumns.put(sWorkflowVariableId, sColumnValues);
		}
		//okreslenie max ilosci wierszy
		int nRowAmount = 0;
		// Columns are padded to the longest one: A = "1;2;3" and B = "x" end as ["1","2","3"] and
		// ["x","",""], so rows line up by index.
		int nRowAmountTmp = 0;
		for (String sKey : mColumns.keySet()) {	
			nRowAmountTmp = mColumns.get(sKey).length;
			if(nRowAmountTmp > nRowAmount) {
				nRowAmount = nRowAmountTmp;	
			}
		}
		//ustawienie tej samej ilosci wierszy dla wszytstkich kolumn
		for(String sKey : mColumns.keySet()) {
			// Columns already at full length are kept. A shorter one is replaced by a padded copy,
			// which is allowed during keySet iteration because an existing key's value changes
			// without altering the key set.
			String[] sColumnValues = mColumns.get(sKey);
			if(sColumnValues.length < nRowAmount){
				String[] sColumnValuesNew = new String[nRowAmount];
				Arrays.fill(sColumnValuesNew, "");
				System.arraycopy(sColumnValues, 0, sColumnValuesNew, 0, sColumnValues.length);
				mColumns.put(sKey, sColumnValuesNew);
			}
		}
		//w przypadku, gdy tabelka prezentuje dane z kontekstu zadania, a nie z tabeli tymczasowej, to wypelniamy tabele
		if(!bValuesFromTempTable && !local){
			Map<String, Object> activityContext = DynamicTableManager.convertColumnsToActivityContext(mColumns);
			for(String contextVariableId : activityContext.keySet()) {
				VariableSetManager.addVariableSetValue(sProcessId, sActivityId, contextVariableId, (String)activityContext.get(contextVariableId));
			}
		}
		// Both modes return the padded arrays. Neither overload catches exceptions, so failures
		// from the managers reach the caller.
		return mColumns;
	}
}
