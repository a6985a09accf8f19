package net.sf.lanrania.http;

/**
 * Maps the outcome of an operation to an HTTP status code.
 */
public interface ResponseStatus {

	/**
	 * HTTP Status code.
	 * 
	 * @param method - The http method, never null
	 * @param success - The operation was successfully or not.
	 * @param hasBody - The body data is blank or not, in other words is not null.
	 * 
	 * @return HTTP Status code
	 */

	public int status(String method, boolean success, boolean hasBody);

}
