/*
 * Looks up users through Hibernate, running each query in the session of the open transaction or
 * in a new one.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.util.List;

public class UserFinder {

	public List<User> findByRoleId(Long roleId) {
		// Returns an empty list when no user holds the role.
		return TransactionManagerFactory.doInSession(session -> session.createNativeQuery(
				"select u.* from users u join user_roles ur on ur.user_name = u.user_name where ur.role_id = :roleId",
				User.class).setParameter("roleId", roleId).list());
	}

	public User findByUserName(String userName) {
		return TransactionManagerFactory.doInSession(session -> session.get(User.class, userName));
	}
}
