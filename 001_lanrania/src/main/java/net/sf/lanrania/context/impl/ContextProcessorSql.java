/*
 * Applies a list of sentence functions to one operation, threading a shared mutable context map
 * through them so a later sentence can read what an earlier one stored under its output name. The
 * public process wraps a package-level overload that loops over the sentences, evaluates those
 * valid for the operation, and writes each result's data into the context or a nested map. A
 * failed result makes the loop roll back and return null, while a RuntimeException or SQLException
 * makes the wrapper roll back and rethrow it inside IllegalStateException.
 */
package net.sf.lanrania.context.impl;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.context.ContextProcessor;
import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the applicable sentences in order on one shared connection, rolling back if any fails.
 */
public class ContextProcessorSql implements ContextProcessor
{
  private final static Logger LOGGER = LogManager.getLogger(ContextProcessorSql.class);

  private final Function[] sentences;

  public ContextProcessorSql(final Collection<Function> sentences)
  {
    // The array keeps the collection's iteration order, which is the order sentences run in.
    this.sentences = sentences.toArray(new Function[sentences.size()]);
  }

  @Override
  public Object process(final FunctionContext functionContext, final String operation, final Map<String, Object> context, final Map<String, FieldFormat> outputFields)
  {
    try
    {
      return process(operation, context, functionContext);
    }
    catch (RuntimeException | SQLException t)
    {
      LOGGER.warn("Rollback on exception");
      // Exceptions skip the loop's own rollback, such as a ClassCastException or
      // NullPointerException from the nested-map walk, so it is done here before rethrowing.
      functionContext.rollback();
      throw new IllegalStateException(t);
    }
  }

  /**
   * Returns the data of the last sentence that ran, or null when none applied or one failed.
   */
  Object process(final String operation, final Map<String, Object> context, final FunctionContext functionContext) throws SQLException
  {
    FunctionEvalResult last = null;
    for (final Function sentence : sentences)
    {
      final String name = sentence.getName();
      if (sentence.validFor(operation))
      {
        LOGGER.trace("trying to execute {} with: {}", name, context);
        final FunctionEvalResult sentenceResult = sentence.evaluate(functionContext, context);
        if (!sentenceResult.isSuccess())
        {
          LOGGER.warn("unsuccesful execution of {}. Rollback transaction", name);
          functionContext.rollback();
          // Sentences after the failure never run.
          return null;
        }
        else
        {
          LOGGER.debug("succesful execution of {}", name);
          final String outputName = sentence.getOutputName();
          if (outputName != null)
          {
            final String[] outputContext = sentence.getOutputContext();
            if (outputContext != null && outputContext.length > 0)
            {
              // Walks nested maps by name, e.g. ["order","lines"] stores into
              // context.get("order").get("lines"); each step must be an existing map or the outer
              // catch rolls back.
              Map<String, Object> ctx = context;
              for (String ctxName : outputContext)
              {
                ctx = (Map<String, Object>) ctx.get(ctxName);
              }
              LOGGER.trace("working ctx: {}", ctx);
              ctx.put(outputName, sentenceResult.getData());
            }
            else
              context.put(outputName, sentenceResult.getData());
          }
          LOGGER.trace("context after {}: {}", name, context);
          // Only sentences that applied and succeeded reach this, so for sentences A (applies), B
          // (skipped) the result is A's data.
          last = sentenceResult;
        }
      }
      else
        LOGGER.trace("avoid execution: {}", name);
    }
    if (last == null)
    {
      return null;
    }
    else
    {
      return last.getData();
    }
  }
}
