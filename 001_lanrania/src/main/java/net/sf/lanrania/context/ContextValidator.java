/*
 * Checks an operation's data map against the function context and returns a
 * ContextValidationResult.
 */
package net.sf.lanrania.context;

import java.util.Map;

import net.sf.lanrania.function.FunctionContext;

public interface ContextValidator
{
  ContextValidationResult validate(final FunctionContext functionContext, final String operation, final Map<String, Object> data);
}
