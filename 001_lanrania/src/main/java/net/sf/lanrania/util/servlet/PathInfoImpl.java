package net.sf.lanrania.util.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Path info "/entity/id": the entity is the first segment, the id the second one or null.
 */
class PathInfoImpl implements PathInfo {

  @Override
  public String getEntity(HttpServletRequest request) {
    return segment(request, 1);
  }

  @Override
  public String getId(HttpServletRequest request) {
    return segment(request, 2);
  }

  String segment(HttpServletRequest request, int index) {
    final String pathInfo = request.getPathInfo();
    if (pathInfo == null) {
      return null;
    }
    final String[] segments = pathInfo.split("/");
    return index < segments.length && !segments[index].isEmpty() ? segments[index] : null;
  }
}
