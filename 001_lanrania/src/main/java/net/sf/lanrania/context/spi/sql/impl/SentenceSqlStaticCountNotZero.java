/*
 * Checks that a fixed count query finds rows: it runs the query with the context values the
 * parameters name, and it fails when the count is zero.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunctionSql;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;
import net.sf.lanrania.util.type.Num;

/**
 * Succeeds when the given count sql counts rows, as FunctionSqlCountNotZero.
 */
public class SentenceSqlStaticCountNotZero extends AbstractFunctionSql {

  public SentenceSqlStaticCountNotZero(Collection<String> methods, String name, String message, String sql, List<Parameter> parameters) {
    super(methods, name, message, sql, Prm.toArray(parameters), new Parameter[0]);
  }

  @Override
  public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
    // The query's single value is treated as a count. A failure reports a fixed text rather than
    // the configured message, and neither outcome carries data.
    Number count = (Number) this.selectSingle(functionContext, context);
    if (Num.isZero(count)) {
      return new FunctionEvalResult("One or more registries was not found", null);
    }
    return new FunctionEvalResult(null, null);
  }

}
