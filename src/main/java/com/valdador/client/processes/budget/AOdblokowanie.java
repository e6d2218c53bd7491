/*
 * Process step that rejects a budget reservation request. It reads the budget year from the
 * activity context, calls AZarezerwowanie.deleteProcess and then records a comment naming that
 * year, written as user "admin".
 */
package com.valdador.client.processes.budget;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.Comment;

import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class AOdblokowanie {
    private static Logger log = Logger.getLogger(AOdblokowanie.class);
    public static Boolean execute(final AppParameter processId, final AppParameter activityId) throws Exception {
    	log.info("********************AOdblokowanie");	
    	Boolean result=false;
    	String sProcessId = (String) processId.the_value;
    	String sActivityId = (String) activityId.the_value;
    	ActivityService activityService = ServiceFactory.getActivityService();
        Map<String, Object> context = activityService.getActivityContext(sProcessId, sActivityId);
        // String.valueOf turns a missing year into the text "null" rather than failing.
        String rok = String.valueOf(context.get("rok_budzetu"));
        
    	try {
    		 // A failure here is only logged and leaves result false; the comment below is still
    		 // created.
    		 result=AZarezerwowanie.deleteProcess(sProcessId, sActivityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
    	Comment comment = new Comment();
    	comment.setActivityId(sActivityId);
    	comment.setProcessId(sProcessId);
    	comment.setTimestamp(new Date().getTime());
    	comment.setUserId("admin");

    	comment.setComment("Odrzucono wniosek rezerwacji w budżecie na rok "+rok);
    	ServiceFactory.getCommentService().createComment(comment);
    	
        // Returns whatever deleteProcess reported, or false if it threw.
        return result;
    }
}
