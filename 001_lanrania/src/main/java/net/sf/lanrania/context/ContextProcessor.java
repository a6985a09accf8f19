package net.sf.lanrania.context;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.configuration.field.format.FieldFormat;

/**
 * Runs an operation's work once validation has succeeded, shaping output through outputFields.
 */
public interface ContextProcessor
{
  Object process(final HttpServletRequest request, final HttpServletResponse response, final String operation, final Map<String, Object> data, final Map<String, FieldFormat> outputFields);
}
