/*
 * Runs a fixed sequence of child functions over each element of a list taken from the context,
 * using each element map as the context for those children. The constructor wraps its single
 * parameter as the parameter list and snapshots the children. evaluate resolves the list, walks
 * the elements in order and the children in order, and stops at the first failure.
 */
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

public class FunctionArrayIterator extends AbstractFunction {

	private static final Logger LOGGER = LogManager.getLogger(FunctionArrayIterator.class);
	
	private final Function[] functions;
	
	public FunctionArrayIterator(Collection<String> methods, String name, String message, Parameter parameter,
			List<String> outputContext, String outputName, List<Function> list) {
		super(methods, name, message, List.of(parameter), outputContext, outputName);

		// Copied into an array, so later changes to the given list do not alter which children
		// run.
		this.functions = list.toArray(new Function[list.size()]);
	}

	@Override
	@SuppressWarnings("unchecked")
	public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
		Parameter parameter = this.getParameters()[0];
		String parameterName = parameter.getName();
		LOGGER.trace(parameterName);

		// The value must be a list of maps; the cast itself does not check the element types.
		List<Map<String, Object>> array = (List<Map<String, Object>>) parameter.calculateContext(context).get(parameterName);

		for (Map<String, Object> subcontext : array) {
			LOGGER.trace("before subcontext: {}", subcontext);
			for (Function function : functions) {
				// A child runs only for its own methods.
				if (!function.validFor(functionContext.getMethod())) {
					continue;
				}
				FunctionEvalResult result = function.evaluate(functionContext, subcontext);

				if (!result.isSuccess()) {
					// Earlier elements, and earlier children on this element, keep whatever store
					// has already written.
					return result;
				}
				
				store(function, subcontext, result.getData());
				LOGGER.trace("in subcontext: {}", subcontext);
			}
			LOGGER.trace("aferter subcontext: {}", subcontext);
		}

		// Returned only after every element passes every function; the list, with the outputs
		// written into its elements, is the data.
		return new FunctionEvalResult(null, array);
	}

}
