package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.transaction.TransactionManagerFactory;

public class RoleService {

	/**
	 * The role that the participant of the package's process definition is mapped to, or null.
	 */
	public Role getRole(String packageId, String processDefId, String participantId) {
		// uniqueResult gives null when no mapping matches and throws when the participant maps to
		// several roles.
		return TransactionManagerFactory.doInSession(session -> session.createNativeQuery(
				"select r.* from roles r join participant_roles p on p.role_id = r.id"
						+ " where p.package_id = :packageId and p.process_def_id = :processDefId and p.participant_id = :participantId",
				Role.class)
				.setParameter("packageId", packageId)
				.setParameter("processDefId", processDefId)
				.setParameter("participantId", participantId)
				.uniqueResult());
	}
}
