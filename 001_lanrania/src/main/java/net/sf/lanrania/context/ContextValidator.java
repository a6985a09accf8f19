package net.sf.lanrania.context;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks a request for one operation before any processing runs.
 */
public interface ContextValidator
{
  ContextValidationResult validate(final HttpServletRequest request, final String operation, final Map<String, Object> data);
}
