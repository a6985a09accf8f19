/*
 * Checks that at least one row of a table matches the first given parameter, and returns an error
 * text when none does. The query is fixed at construction from the table and the parameter name.
 * The output name becomes an optional parameter, and the output context is not kept.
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
import net.sf.lanrania.util.type.Num;

public class FunctionSqlCountNotZero extends AbstractFunctionSql {

  private final Parameter parameter;

  public FunctionSqlCountNotZero(Collection<String> methods, String name, String message, List<Parameter> parameters, List<String> outputContext,
      String outputName, String table) {

    // Only the first parameter is used: table users and parameter id give SELECT count(*) FROM
    // users WHERE id = ?.
    super(methods, name, message, MessageFormat.format("SELECT count(*) FROM {0} WHERE {1} = ?", table, parameters.get(0).getName()),
        new Parameter[] {parameters.get(0)}, new Parameter[] {new ParameterCtx(outputName)});

    this.parameter = parameters.get(0);

  }

  @Override
  public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
    // The context is passed through the parameter's calculateContext before the query runs, and
    // the result is cast to Number.
    Number count = (Number) this.selectSingle(functionContext, parameter.calculateContext(context));
    if (Num.isZero(count)) {
      // A zero count gives an error text with no value; otherwise the result carries neither.
      return new FunctionEvalResult("One or more registries was not found", null);
    }
    return new FunctionEvalResult(null, null);
  }

}
