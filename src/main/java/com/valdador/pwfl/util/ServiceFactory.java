/*
 * Static getters for service beans in the context that SpringContext holds; each lookup needs that
 * context to be set first.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.CommentService;

public class ServiceFactory {

	public static ActivityService getActivityService() {
		return SpringContext.getBean(ActivityService.class);
	}

	public static CommentService getCommentService() {
		return SpringContext.getBean(CommentService.class);
	}

	public static RoleService getRoleService() {
		return SpringContext.getBean(RoleService.class);
	}

	/**
	 * Built fresh on each call rather than taken from the context; the two classes fix T and ID
	 * for the caller.
	 */
	public static <T, ID> CustomService<T, ID> getCustomService(Class<T> type, Class<ID> idType) {
		return new CustomService<T, ID>();
	}
}
