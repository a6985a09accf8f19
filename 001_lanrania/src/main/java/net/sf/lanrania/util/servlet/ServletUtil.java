package net.sf.lanrania.util.servlet;

import javax.servlet.http.HttpServletRequest;

public final class ServletUtil {

  private ServletUtil() {
  }

  /**
   * Created once and shared by every caller, so its methods must hold no per-request state.
   */
  private static final PathInfo INFO = new PathInfoImpl();

  /**
   * Returns the resource name for given request.
   */
  public static String getEntity(HttpServletRequest request) {
    return INFO.getEntity(request);
  }

  /**
   * Returns path parameter for given request.
   */
  public static String getId(HttpServletRequest request) {
    return INFO.getId(request);
  }
}
