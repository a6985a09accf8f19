/*
 * Writes one parameter's value as the HTTP response body, with the response's output fields passed
 * to the body builder, or sets status 404 when the value is null.
 */
package net.sf.lanrania.function.spi.impl;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.http.HttpBodyBuilerCoupling;
import net.sf.lanrania.util.parameter.Parameter;

public class FunctionResponse extends AbstractFunction {

	private final Parameter parameter;
	
	public FunctionResponse(final Collection<String> methods, final String name, final Parameter parameter) {
		super(methods, name);
		this.parameter = parameter;
	}
	
	@Override
	public FunctionEvalResult evaluate(final FunctionContext functionContext, Map<String, Object> context) {
		try {
			// The value is looked up by name in the map that the parameter calculates from the
			// context.
			final Object object = this.parameter.calculateContext(context).get(this.parameter.getName());
			if (object == null) {
				functionContext.response().setStatus(HttpServletResponse.SC_NOT_FOUND);
			} else {
				HttpBodyBuilerCoupling.defaultInstance().build(functionContext.response(), object, functionContext.getOutputFields());
			}
			return new FunctionEvalResult(null, null);
		} catch (IOException e) {
			// evaluate declares no checked exceptions, so a failed write is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

}
