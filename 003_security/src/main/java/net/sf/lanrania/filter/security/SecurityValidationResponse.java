/*
 * Carries a validation status and an optional user map; the user is null when the status-only
 * constructor is used.
 */
package net.sf.lanrania.filter.security;

import java.util.Map;

public class SecurityValidationResponse {
	
	private final SecurityValidationStatus status;
	
	private final Map<String, Object> user;
	
	public SecurityValidationResponse(SecurityValidationStatus status) {
		this(status, null);
	}
	
	public SecurityValidationResponse(SecurityValidationStatus status, Map<String, Object> user) {
		this.status = status;
		this.user = user;
	}
	
	public SecurityValidationStatus getStatus() {
		return status;
	}
	
	public Map<String, Object> getUser() {
		return user;
	}

	/**
	 * Returns the same map as getUser.
	 */
	public Map<String, Object> getData() {
		return user;
	}
}
