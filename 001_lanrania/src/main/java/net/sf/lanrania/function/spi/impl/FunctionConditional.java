package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs its functions on the context, in order, when the text of the parameter's value equals the
 * test; otherwise does nothing and succeeds.
 */
public class FunctionConditional extends AbstractFunction {

	private static final Logger LOGGER = LogManager.getLogger(FunctionConditional.class);

	private final Function[] functions;
	private final String test;

	public FunctionConditional(Collection<String> methods, String name, String message, Parameter parameter,
			List<Function> list, String test) {
		super(methods, name, message, List.of(parameter), null);
		this.functions = list.toArray(new Function[list.size()]);
		this.test = test;
	}

	@Override
	public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
		Parameter parameter = this.getParameters()[0];
		String value = String.valueOf(parameter.calculateContext(context).get(parameter.getName()));
		LOGGER.trace("{}: {} ~ {}", getName(), value, test);
		if (value.equals(test)) {
			for (Function function : functions) {
				if (!function.validFor(functionContext.getMethod())) {
					continue;
				}
				FunctionEvalResult result = function.evaluate(functionContext, context);
				// The first failure stops the remaining functions and is the result.
				if (!result.isSuccess()) {
					return result;
				}
				store(function, context, result.getData());
			}
		}
		return new FunctionEvalResult(null, null);
	}

}
