/*
 * Counts the rows of a table whose column matches the first given parameter, and returns that
 * count as the function's value. It also exposes the configured output name and output context,
 * which say where the value is placed.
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

public class FunctionSqlSelectCount extends AbstractFunctionSql {

  private final String[] outputContext;
  private final String outputName;

  public FunctionSqlSelectCount(Collection<String> methods, String name, String message, List<Parameter> parameters, List<String> outputContext,
      String outputName, String table) {

    // For table items and parameter sku, this gives SELECT count(*) FROM items WHERE sku = ?; any
    // further parameters are ignored.
    super(methods, name, message, MessageFormat.format("SELECT count(*) FROM {0} WHERE {1} = ?", table, parameters.get(0).getName()),
        new Parameter[] {parameters.get(0)}, new Parameter[] {new ParameterCtx(outputName)});
    // Stored as an array built by Str.toArray, which getOutputContext then returns.
    this.outputContext = Str.toArray(outputContext);
    this.outputName = outputName;
  }

  @Override
  public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
    // No message is set, and the selected count is returned as the value without checking it.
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
