/*
 * Reads one column of the table row matching the first given parameter, and returns it as the
 * function's value. The output name and output context are kept so that callers know where to
 * store the result.
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.ParameterCtx;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunctionSql;
import net.sf.lanrania.util.type.Str;

public class FunctionSqlSelectSingle extends AbstractFunctionSql {

  private final String[] outputContext;
  private final String outputName;

  public FunctionSqlSelectSingle(Collection<String> methods, String name, String message, List<Parameter> parameters, List<String> outputContext,
      String outputName, String table, String column) {

    // The column comes first in the pattern: column email, table users and parameter id give
    // SELECT email FROM users WHERE id = ?.
    super(methods, name, message, MessageFormat.format("SELECT {0} FROM {1} WHERE {2} = ?", column, table, parameters.get(0).getName()),
        new Parameter[] {parameters.get(0)}, new Parameter[] {new ParameterCtx(outputName)});
    // Converted once from the list with Str.toArray and returned by getOutputContext.
    this.outputContext = Str.toArray(outputContext);
    this.outputName = outputName;
  }

  @Override
  public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
    // The value read by selectSingle is returned as is, with no message.
    return new FunctionEvalResult(null, this.selectSingle(functionContext, context));
  }

  @Override
  public String getOutputName() {
    return outputName;
  }

  @Override
  public String[] getOutputContext() {
    return outputContext;
  }

}
