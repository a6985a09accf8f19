/*
 * Validates an operation by running functions over its data map in the collection's order. A
 * function not valid for the operation is skipped. A success with an output name writes its data
 * into the map, so later functions can read it. The first failure ends the pass.
 */
package net.sf.lanrania.context.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.sf.lanrania.context.ContextValidationResult;
import net.sf.lanrania.context.ContextValidator;
import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContextValidatorSql implements ContextValidator
{
  private final static Logger LOGGER = LogManager.getLogger(ContextValidatorSql.class);

  private final Function[] functions;

  /**
   * toArray builds a new array, so later changes to the collection do not affect this validator.
   */
  public ContextValidatorSql(final Collection<Function> functions)
  {
    this.functions = functions.toArray(new Function[functions.size()]);
  }

  @Override
  public ContextValidationResult validate(final FunctionContext internalContext, final String operation, final Map<String, Object> context)
  {
      for (final Function function : functions)
      {
        final String name = function.getName();
        if (function.validFor(operation))
        {
          LOGGER.trace("execution {}", name);
          final FunctionEvalResult result = function.evaluate(internalContext, context);
          final boolean success = result.isSuccess();
          LOGGER.debug("execution {}: {}", name, success);
          if (!success)
          {
            // Only the failing result is reported. Entries written by earlier functions stay in
            // the caller's map, since it is changed in place.
            return new ContextValidationResult(Collections.singletonList(result), null);
          }
          else
          {
            final String outputName = function.getOutputName();
            LOGGER.trace(outputName);
            if (outputName != null)
              context.put(outputName, result.getData());
            LOGGER.trace("new context: {}", context);
          }
        }
        else
          LOGGER.info("avoid execution: {}", name);
      }
    // Reached when nothing failed, including with no functions, and returns the same map that was
    // passed in.
    return new ContextValidationResult(null, context);
  }
}
