/*
 * Turns an operation's data map into its result, given the function context and the map of output
 * field formats.
 */
package net.sf.lanrania.context;

import java.util.Map;

import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.function.FunctionContext;

public interface ContextProcessor
{
  Object process(final FunctionContext functionContext, final String operation, final Map<String, Object> data, final Map<String, FieldFormat> outputFields);
}
