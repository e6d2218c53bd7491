/*
 * Serves one page of data-chooser rows to a client grid as JSON, for both GET and POST. Paging and
 * sorting are read first from start, limit, sort and dir, and then one of two paths fills the rows
 * and the total. When a componentId is sent, a workflow evaluator runs inside an activated
 * DataChooserContext and the result is read from a DataChooserResult. Otherwise a class named by
 * sClassFullName is called by reflection with criteria and custom keys built from the request, and
 * its rows are put into DataChooserCache. Either way the rows go into a JsonStore and are
 * serialized with GsonCustomUtils, and any exception is logged and answered with a 500.
 */
package com.talrarex.servlet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.collect.Maps;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.dcValidator.CacheValidator.DataChooserCache;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.Field;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.talrarex.util.json.extjs.objects.MetaData;
import com.talrarex.util.json.extjs.objects.SortInfo;
import com.talrarex.util.json.extjs.types.FieldType;
import com.valdador.pwfl.core.type.ArrayType;
import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.component.ComponentQueryData;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeclaration;
import com.valdador.pwfl.workflow.component.declaration.ParameterDeserializer;
import com.valdador.pwfl.workflow.form.component.json.ValueJson;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserContext;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserEvaluator;
import com.valdador.pwfl.workflow.form.datachooser.DataChooserResult;
import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;
import com.valdador.pwfl.workflow.variable.Variable;
import com.valdador.pwfl.workflow.variable.VariableFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class GetDataChooserContentServlet extends HttpServlet
{
	/********************************* members ********************************/
	
	public static Logger log = Logger.getLogger(GetDataChooserContentServlet.class);
	
	private static final long serialVersionUID = 7888655918110954625L;

        /**
         * Key under which the free-text "query" parameter is stored in the criteria map given to
         * the reflective chooser class, so implementations can read it back from mCriteria.
         */
        public static final String S_QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";
        
        /**
         * Name of both the request parameter and the criteria key for the table row index; on the
         * reflective path it is always put into the criteria, as an empty string when the
         * parameter is absent.
         */
        public static final String ROW_INDEX_IN_TABLE = "rowIndexInTable";
        
	/********************************* methods ********************************/
	
	public GetDataChooserContentServlet()
	{
	}
	
        @Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		log.debug("****************************** GetDataChooserContentServlet.doPost ********************");
		// POST is handled exactly like GET, so the parameters may come from the query string or
		// from a form body.
		doGet(request,response);
	}

        @Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException
	{
		log.debug("****************************** GetDataChooserContentServlet.doGet ********************");
		
		PrintWriter printWriter = null;
		try{
			Map<String, String[]> mParameters = request.getParameterMap();
			
			// A missing sActivityId makes this lookup throw, which ends in the catch block below
			// and a 500 response.
			String sActivityId = mParameters.get("sActivityId")[0];

                        String[] sChooserElementIds = mParameters.get("sChooserElementIds");
                        // The first chooser element id is the default sort property when no "sort"
                        // is sent, so sChooserElementIds must be present and non-empty.
                        Pagination pagination = readPagination(mParameters, sChooserElementIds[0]);

                        String[] sQueryTab = mParameters.get("query");
                        String query = null;
                        // query stays null when the parameter is absent, and only a non-null query
                        // is added to the criteria.
                        if( sQueryTab != null && sQueryTab.length > 0 )
                                query = sQueryTab[0];
			
                        List<Map<String, String>> records;
                        int nTotal;

                        String componentId = request.getParameter("componentId");
                        // A null, empty or whitespace-only componentId selects the reflective path
                        // in the else branch.
                        if (StringUtils.isNotBlank(componentId)) {
                            String sProcessId = mParameters.get("sProcessId")[0];
                            DataChooserResult dcResult = new DataChooserResult(pagination);
                            // Activation makes the process id, activity id and result holder
                            // reachable through DataChooserContext.current(), which contextMap
                            // reads during executeDataChooser; rows and total are then read back
                            // from dcResult.
                            DataChooserContext.activate(sProcessId, sActivityId, new ComponentQueryData(pagination, query), dcResult);
                            try {
                                executeDataChooser(request, componentId);
                                records = dcResult.getData();
                                nTotal = dcResult.getTotal();
                            } finally {
                                // Runs in finally so the activated context is cleared even when
                                // evaluation throws.
                                DataChooserContext.deactivate();
                            }
                        } else {

                            String[] sCriteriaReal_Ids = mParameters.get("sCriteriaReal_Ids");
                            String[] sCriteriaReal_Values = mParameters.get("sCriteriaReal_Values");
                            String[] sCustomKeys_Keys = mParameters.get("sCustomKeys_Keys");
                            String[] sCustomKeys_Values = mParameters.get("sCustomKeys_Values");
                            String sDataChooserId = mParameters.get("sDataChooserId")[0];

                            Map<String, String> mCriteria = new HashMap<String, String>();
                            String rowIndex = request.getParameter(ROW_INDEX_IN_TABLE);
                            mCriteria.put(ROW_INDEX_IN_TABLE,rowIndex!=null?rowIndex:"");
                            if (query != null)
                                    mCriteria.put(S_QUERY_CRITERIA_KEY, query);

                            // Ids and values are paired by position; if either array is missing or
                            // their lengths differ, every real criterion is skipped, and a
                            // repeated id keeps its last value.
                            if (sCriteriaReal_Ids!=null
                                            && sCriteriaReal_Values!=null
                                            && sCriteriaReal_Ids.length == sCriteriaReal_Values.length)
                            {
                                    for( int i=0; i<sCriteriaReal_Ids.length; i++) {
                                            String sId = sCriteriaReal_Ids[i];
                                            String sValue = sCriteriaReal_Values[i];
                                            mCriteria.put(sId, sValue);
                                    }
                            }

                            // Grid filters arrive as keys like "filter[2][field]" and
                            // "filter[2][data][value]"; the prefix up to the first "]"
                            // ("filter[2]") rebuilds both keys. Each filter shows up under several
                            // keys, so the same put repeats with the same result, and filters
                            // overwrite real criteria or the query entry that share a field name.
                            for (String sKey: mParameters.keySet()) {
                                    if (sKey.startsWith("filter[")) {
                                            String sFilter = sKey.substring(0, sKey.indexOf("]")+1);
                                            String[] sFilterField = mParameters.get(sFilter+"[field]");
                                            String[] sFilterDataValue = mParameters.get(sFilter+"[data][value]");
                                            mCriteria.put(sFilterField[0], sFilterDataValue[0]);
                                    }
                            }

                            Map<String, String> mCustomKeys = new HashMap<String, String>();
                            // Same positional pairing as the real criteria; values are URL-decoded
                            // as UTF-8 here while keys are taken as they are.
                            if( sCustomKeys_Keys!=null
                                            && sCustomKeys_Values!=null
                                            && sCustomKeys_Keys.length==sCustomKeys_Values.length)
                            {
                                    for( int i=0; i<sCustomKeys_Keys.length; i++) {
                                            String sKey = sCustomKeys_Keys[i];
                                            String sValue = sCustomKeys_Values[i];
                                            mCustomKeys.put(sKey, URLDecoder.decode(sValue, "UTF8"));
                                    }
                            }

                            // Argument order must match getDataChooserResult(int start, int limit,
                            // String sortProperty, String sortOrder, Map criteria, Map
                            // customKeys); the maps are passed as copies, so changes made by the
                            // called method do not reach the maps used later for the cache and the
                            // size call.
                            Object[] oMethodArgs = new Object[6];
                            oMethodArgs[0] = pagination.getStart();
                            oMethodArgs[1] = pagination.getLimit();
                            oMethodArgs[2] = pagination.getSorter().getProperty();
                            oMethodArgs[3] = pagination.getSorter().getDirection().name();
                            oMethodArgs[4] = Maps.newHashMap(mCriteria);
                            oMethodArgs[5] = Maps.newHashMap(mCustomKeys);

                            // Parameter types must match the declared signature exactly, primitive
                            // int rather than Integer, for the method to be found by name.
                            Class<?>[] cMethodArgs = new Class[6];
                            cMethodArgs[0] = int.class;
                            cMethodArgs[1] = int.class;
                            cMethodArgs[2] = String.class;
                            cMethodArgs[3] = String.class;
                            cMethodArgs[4] = Map.class;
                            cMethodArgs[5] = Map.class;

                            String sClassFullName = mParameters.get("sClassFullName")[0];

                            PlusClassLoader plusClassLoader = new PlusClassLoader();

                            // Loads the class named by the client and invokes its
                            // getDataChooserResult; the result is cast unchecked to a list of
                            // string maps.
                            records = (List<Map<String, String>>) plusClassLoader.executeClassMethod(sClassFullName,"getDataChooserResult",oMethodArgs,cMethodArgs);

                            // Rows are cached with the chooser id, activity id, criteria and
                            // custom keys before the size is asked for.
                            DataChooserCache.get().put(sDataChooserId, sActivityId, mCriteria, mCustomKeys, records);

                            // The size call gets the criteria and custom keys but no paging
                            // arguments, so its total is meant to count all matching rows, not
                            // just this page.
                            oMethodArgs = new Object[2];
                            oMethodArgs[0] = mCriteria;
                            oMethodArgs[1] = mCustomKeys;

                            cMethodArgs = new Class[2];
                            cMethodArgs[0] = Map.class;
                            cMethodArgs[1] = Map.class;

                            // The cast requires an int or Integer result; a null return fails here
                            // and leads to a 500.
                            nTotal = (Integer) plusClassLoader.executeClassMethod(sClassFullName,"getDataChooserResultSize",oMethodArgs,cMethodArgs);

                        }
			// One string field per chooser element id, in request order; the record maps are
			// expected to be keyed by these ids.
			Field[] fields = new Field[sChooserElementIds.length];
			for (int j = 0; j < sChooserElementIds.length; j++) {
				fields[j] = new Field(sChooserElementIds[j], FieldType.STRING, null,null,null,null);
			}

                        // Echoes the sort that was actually applied, including the defaults chosen
                        // in readPagination.
                        SortInfo sortInfo = new SortInfo(pagination.getSorter().getProperty(), pagination.getSorter().getDirection().name());
			MetaData metaData = new MetaData(sortInfo,fields, "__internal_id");
			
			JsonStore jsonStore = new JsonStore();
			jsonStore.setTotal(nTotal);
			jsonStore.setMetaData(metaData);
			jsonStore.setRecords(records);
			
			GsonCustomUtils gsonCustomUtils = new GsonCustomUtils();
			String sJsonData = gsonCustomUtils.getJsonForExtJsonStore(jsonStore);
                        // Content type and encoding are set before getWriter so the writer encodes
                        // the JSON as UTF-8.
                        response.setContentType("application/json");
                        response.setCharacterEncoding("UTF-8");
			printWriter = response.getWriter();
			printWriter.print(sJsonData);
		}catch(Exception e){
			log.error(e.getMessage(),e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally{
			// Closed only when a writer was obtained, so an exception before getWriter leaves
			// nothing to close.
			if(printWriter != null){
				printWriter.close();
			}
		}
	}

        /**
         * start and limit are required and must parse as ints, or the request ends with a 500.
         * sort falls back to the given default property and dir to "ASC"; dir must name a
         * SortDirection constant exactly, since valueOf counts case.
         */
        private Pagination readPagination(Map<String, String[]> requestParameters, String defaultOrderProperty) {
            String sStart = requestParameters.get("start")[0];
            String sLimit = requestParameters.get("limit")[0];
            String[] sOrderPropertyTab = requestParameters.get("sort");
            String sOrderProperty = null;
            if( sOrderPropertyTab != null && sOrderPropertyTab.length > 0 )
                sOrderProperty = sOrderPropertyTab[0];
            else
                sOrderProperty = defaultOrderProperty;
            String[] sOrderTab = requestParameters.get("dir");
            String sOrder = null;
            if( sOrderTab != null && sOrderTab.length > 0 )
                sOrder = sOrderTab[0];
            else
                sOrder = "ASC";
            return Pagination.create(new Sorter(sOrderProperty, SortDirection.valueOf(sOrder)),
                    Integer.parseInt(sStart), Integer.parseInt(sLimit));
        }

        /*
         * WORKFLOW-API
         */
        private static final ObjectMapper valuesMapper = new ObjectMapper();

        /**
         * Type token that makes Jackson read the context JSON as a map from variable id to
         * ValueJson.
         */
        private static final TypeReference<Map<String, ValueJson>> valuesRef = new TypeReference<Map<String, ValueJson>>() {};

        /**
         * Kept apart from valuesMapper because it carries the custom ParameterDeserializer
         * registered below.
         */
        private static final ObjectMapper parametersMapper = new ObjectMapper();

        private static final TypeReference<Map<String, ParameterDeclaration>> parametersRef = new TypeReference<Map<String, ParameterDeclaration>>() {};

        static {
            // Runs once at class load, so the deserializer is in place before any request is
            // parsed.
            SimpleModule module = new SimpleModule();
            module.addDeserializer(ParameterDeclaration.class, new ParameterDeserializer());
            parametersMapper.registerModule(module);
        }

        /**
         * Both beans are fetched from the Spring context when the servlet is instantiated, so that
         * context must already be running by then.
         */
        private final VariableFactory variableFactory = SpringContext.getBean(VariableFactory.class);
        
        private final DataChooserEvaluator evaluator = SpringContext.getBean(DataChooserEvaluator.class);

        /**
         * Parses the "parameters" JSON into declarations keyed by name, attaches them to a
         * declaration identified by the componentId, and evaluates it. It must run while a
         * DataChooserContext is active, because contextMap reads the current one.
         */
        private void executeDataChooser(HttpServletRequest request, String datachooserId ) throws Exception {
            String paramsJson = request.getParameter("parameters");
            Map<String, ParameterDeclaration> parameters = parametersMapper.readValue(paramsJson, parametersRef);
            DataChooserDeclaration declaration = new DataChooserDeclaration(datachooserId);
            declaration.setParameters(parameters);
            evaluator.call(declaration, contextMap(request));
        }

        private ActivityContextMap contextMap(HttpServletRequest request) throws Exception {
            DataChooserContext dataChooserContext = DataChooserContext.current();
            // Builds the variables from the active process and activity ids and the values sent in
            // the "context" parameter.
            Map<String, Variable> variables = variableFactory.createImmutableVariables(
                    dataChooserContext.getProcessId(), dataChooserContext.getActivityId(), readContext(request), true);
            return new ActivityContextMap(dataChooserContext.getProcessId(),
                    dataChooserContext.getActivityId(), variables);
        }

        /**
         * The "context" parameter is a JSON object mapping each variable id to a typed value; each
         * value is converted by parseValue before it is placed in the map.
         */
        private Map<String, Object> readContext(HttpServletRequest request) throws Exception {
            String contextJson = request.getParameter("context");
            Map<String, ValueJson> values = valuesMapper.readValue(contextJson, valuesRef);
            Map<String, Object> context = Maps.newHashMap();
            for (String variableId : values.keySet()) {
                context.put(variableId, parseValue(values.get(variableId)));
            }
            return context;
        }

        @SuppressWarnings({ "rawtypes", "unchecked" })
        private Object parseValue(ValueJson valueJson) {
            // The type is looked up by the name sent with the value.
            Type<?> type = Types.get(valueJson.getType());
            Object value = valueJson.getValue();
            if (type instanceof ArrayType) {
                if (value == null)
                    return null;
                // Array values are expected as a JSON list and are joined with ";", so ["a","b"]
                // becomes "a;b".
                return org.springframework.util.StringUtils.arrayToDelimitedString(((List) value).toArray(), ";");
            }
            // Jackson reads a whole JSON number as Integer, so for a FLOAT variable 3 is widened
            // to the Double 3.0.
            if (type == Types.FLOAT && value instanceof Integer)
                return (value != null) ? ((Integer) value).doubleValue() : null;
            if (type == Types.DATETIME)
                return (value != null) ? LocalDateTime.parse(String.valueOf(value), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).toDate() : null;
            // Every other type is passed on exactly as Jackson produced it.
            return value;
        }

}
