/*
 * Declares two lookups, each deriving a string from an HTTP servlet request.
 */
package net.sf.lanrania.util.servlet;

import javax.servlet.http.HttpServletRequest;

public interface PathInfo {

  public String getEntity(HttpServletRequest request);

  public String getId(HttpServletRequest request);

}
