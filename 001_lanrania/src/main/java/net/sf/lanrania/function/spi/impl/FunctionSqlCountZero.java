/*
 * Checks that no row of a table matches the first given parameter, and returns an error text when
 * any row does. The query is built once at construction, and evaluate runs it through
 * selectSingle.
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

public class FunctionSqlCountZero extends AbstractFunctionSql {

  public FunctionSqlCountZero(Collection<String> methods, String name, String message, List<Parameter> parameters, List<String> outputContext,
      String outputName, String table) {

    // For table orders and parameter code, this gives SELECT count(*) FROM orders WHERE code = ?.
    super(methods, name, message, MessageFormat.format("SELECT count(*) FROM {0} WHERE {1} = ?", table, parameters.get(0).getName()),
        new Parameter[] {parameters.get(0)}, new Parameter[] {new ParameterCtx(outputName)});

  }

  @Override
  public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
    // The caller's context goes to the query unchanged, and the result is cast to Number.
    Number count = (Number) this.selectSingle(functionContext, context);
    if (Num.isZero(count)) {
      return new FunctionEvalResult(null, null);
    }
    // A nonzero count, such as 3, lands here and yields the error text with no value.
    return new FunctionEvalResult("One or more registries was found", null);
  }

}
