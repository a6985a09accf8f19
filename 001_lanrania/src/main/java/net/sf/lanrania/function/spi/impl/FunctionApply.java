/*
 * Runs its functions in order against a single map passed in as the value, stopping and returning
 * the first failed result. After each success, the function's output goes into that map under its
 * output name, at the top level or in a nested map found by following the output path. Later
 * functions can read earlier outputs, because the map is updated between calls.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction1;
import net.sf.lanrania.util.parameter.Parameter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionApply extends AbstractFunction1 {

	private static final Logger LOGGER = LogManager.getLogger(FunctionApply.class);
	
	private final Function [] functions;
	
	public FunctionApply(
			final Collection<String> methods, 
			final String name, 
			final String message, 
			final Parameter initialContext, 
			final List<Function> functions) {
		super(methods, name, message, initialContext);
		this.functions = functions.toArray(new Function[functions.size()]);
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public FunctionEvalResult evaluate(final FunctionContext functionContext, final String msg, final Object value) {
		// The value must be a map; it is changed in place, so the caller's map receives every
		// output.
		final Map<String, Object> subcontext = (Map<String, Object>) value;
		LOGGER.trace("before subcontext: {}", subcontext);
		for (final Function function : this.functions) {
			final FunctionEvalResult result = function.evaluate(functionContext, subcontext);
			if (!result.isSuccess()) {
				return result;
			}
			final String outputName = function.getOutputName();
			if (outputName != null) {
				final String[] outputContext = function.getOutputContext();
				// A null or empty path means a top-level write.
				if (outputContext != null && outputContext.length > 0) {
					Map<String, Object> ctx = subcontext;
					for (final String ctxName : outputContext) {
						// For example, the path {"a","b"} ends at subcontext.get("a").get("b");
						// each step must find a map.
						ctx = (Map<String, Object>) ctx.get(ctxName);
					}
					LOGGER.trace("working ctx: {}", ctx);
					ctx.put(outputName, result.getData());
				} else {
					subcontext.put(outputName, result.getData());
				}
			}
			LOGGER.trace("in subcontext: {}", subcontext);
		}
		LOGGER.trace("after subcontext: {}", subcontext);
		// Success carries no data; the results live only in the changed map.
		return new FunctionEvalResult(true);
	}

}
