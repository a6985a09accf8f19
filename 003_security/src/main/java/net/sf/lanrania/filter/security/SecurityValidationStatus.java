/*
 * Outcome categories a SecurityService reports inside a validation response.
 */
package net.sf.lanrania.filter.security;

public enum SecurityValidationStatus {
	
	SUCCESS, 
	
	UNINTELLIGIBLE, 
	
	FORBIDDEN, 
	
	UNAUTHORIZED, 
	
	UNSUPPORTED;
	
}
