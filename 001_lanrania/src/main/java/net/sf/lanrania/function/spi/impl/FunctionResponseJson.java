/*
 * Writes one value from the evaluation context as the response. A null value goes to the context's
 * not-found handler, and any other value goes to its ok handler, which sets the status and body.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.util.parameter.Parameter;

public class FunctionResponseJson extends AbstractFunction {

	private final Parameter parameter;

	public FunctionResponseJson(Collection<String> methods, String name, Parameter parameter) {
		super(methods, name);
		this.parameter = parameter;
	}

	@Override
	public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
		Object object = parameter.calculateContext(context).get(parameter.getName());
		if (object == null) {
			functionContext.handleNotFound();
		}
		else {
			functionContext.handleOk(object);
		}
		// Both parts of the result are null whichever branch ran; the response has already been
		// handled through the context.
		return new FunctionEvalResult(null, null);
	}

}
