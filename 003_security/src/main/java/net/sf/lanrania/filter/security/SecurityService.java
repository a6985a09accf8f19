/*
 * Contract that judges a token for a method and resource, returning a validation response.
 */
package net.sf.lanrania.filter.security;

public interface SecurityService {

	SecurityValidationResponse isValid(String token, String method, String resource);

}
