/*
 * Adapts a named function in a loaded script to the function interface. The constructor loads the
 * script once by name. evaluate resolves each parameter from the context, passes the values in
 * order to the script function, and turns the map it returns into a success or failure result. The
 * same values also fill the placeholders of the configured message that is logged.
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.script.InternalScript;
import net.sf.lanrania.script.InternalScriptCoupling;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionScript extends AbstractFunction {

	private static final Logger LOGGER = LogManager.getLogger(FunctionScript.class);

	private InternalScript script;
	private String functionName;

	public FunctionScript(Collection<String> methods, String name, String message, List<Parameter> parameters,
			List<String> outputContext, String outputName, String scriptName, String functionName) {
		super(methods, name, message, parameters, outputContext, outputName);
		this.script = InternalScriptCoupling.load(scriptName);
		assert this.script != null;
		this.functionName = functionName;
	}

	@Override
	public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
		Parameter[] parameters = this.getParameters();
		int length = parameters.length;
		// Arguments keep the parameter order, so the first parameter both fills {0} in the message
		// and becomes the script's first argument.
		Object[] args = new Object[length];
		for (int i = 0; i < length; i++) {
			Parameter parameter = parameters[i];
			args[i] = parameter.calculateContext(context).get(parameter.getName());
		}

		String msg = MessageFormat.format(this.getMessage(), args);

		Object value = script.eval(this.functionName, args);
		// Only a map with exactly one of message and value set is accepted. For example, value 5
		// with no message gives success data 5, and only message "too low" gives that failure.
		// Both set, or both missing, gives a fixed failure text.
		if (value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) value;
			String message = (String) map.get("message");
			Object val = map.get("value");

			if (message == null) {
				if (val == null) {
					this.logFailure(msg);
					return new FunctionEvalResult("Missing state", null);
				} else {
					this.logSuccess(msg);
					return new FunctionEvalResult(null, val);
				}
			} else {
				if (val == null) {
					this.logFailure(msg);
					return new FunctionEvalResult(message, null);
				} else {
					this.logFailure(msg);
					LOGGER.warn("Invalid state: message = {} & value = {}", message, val);
					return new FunctionEvalResult("Invalid state", null);
				}
			}
		} else {
			this.logFailure(msg);
			LOGGER.warn("Invalid state: {}", value);
			return new FunctionEvalResult("Invalid state", null);
		}
	}
}
