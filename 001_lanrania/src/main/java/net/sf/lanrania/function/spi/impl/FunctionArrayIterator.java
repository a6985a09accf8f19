package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.util.config.database.DatabaseInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionArrayIterator extends AbstractFunction {

	private static final Logger LOGGER = LogManager.getLogger(FunctionArrayIterator.class);
	
	private final Function[] functions;
	
	public FunctionArrayIterator(Collection<String> methods, String name, String message, List<Parameter> parameters,
			String outputName, List<Function> list) {
		super(methods, name, message, parameters, outputName);

		this.functions = list.toArray(new Function[list.size()]);
	}

	@Override
	public FunctionEvalResult evaluate(DatabaseInterface databaseInterface, DataSource dataSource,
			Map<String, Object> context) {
		// Only the first declared parameter is read, and its context value must be a list of maps.
		// Each map is processed in list order.
		Parameter parameter = this.getParameters()[0];
		String parameterName = parameter.getName();
		LOGGER.trace(parameterName);

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> array = (List<Map<String, Object>>) context.get(parameterName);

		for (Map<String, Object> subcontext : array) {
			LOGGER.trace("before subcontext: {}", subcontext);
			for (Function function : functions) {
				// Each function sees only the current element's map, not the outer context.
				FunctionEvalResult result = function.evaluate(databaseInterface, dataSource, subcontext);

				// The first failure stops all remaining elements and functions. Outputs already
				// written into earlier elements stay there.
				if (!result.isSuccess()) {
					return result;
				}
				
				String outputName = function.getOutputName();
				if (outputName != null) {
					// Storing the output in the element lets later functions in the list read it
					// as input.
					subcontext.put(outputName, result.getValue());
				}
				LOGGER.trace("in subcontext: {}", subcontext);
			}
			LOGGER.trace("aferter subcontext: {}", subcontext);
		}

		// Returned only after every element passes every function.
		return new FunctionEvalResult(null, null);
	}

}
