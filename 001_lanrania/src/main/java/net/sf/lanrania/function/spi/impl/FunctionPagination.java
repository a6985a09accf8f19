/*
 * Reads three numbers from the evaluation context through its required parameters, taken by
 * position: index 0 is size, 1 is page and 2 is count. From these it works out the first and last
 * page bounds.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;

public class FunctionPagination extends AbstractFunction {

	private final Parameter[] requiered;

	public FunctionPagination(Collection<String> methods, String name, Collection<Parameter> requiered) {
		super(methods, name);
		this.requiered = Prm.toArray(requiered);
	}

	@Override
	public FunctionEvalResult evaluate(FunctionContext functionContext, Map<String, Object> context) {
		Parameter sizeParam = requiered[0]; 
		// The parameter's calculated context must hold a Number under the parameter's own name;
		// otherwise the cast or the longValue call throws.
		long size = ((Number) sizeParam.calculateContext(context).get(sizeParam.getName())).longValue();
		Parameter countParam = requiered[2]; 
		long count = ((Number) countParam.calculateContext(context).get(countParam.getName())).longValue();
		Parameter pageParam = requiered[1]; 
		long page = ((Number) pageParam.calculateContext(context).get(pageParam.getName())).longValue();

		// page bounds are computed but not published; the result is always null
		long first = 0;
		long last = 0;
		if (count <= size) {
			if (page == 0){
				last = 0;
			}
		}
		else {
			// Integer division. For example, count 25 and size 10 give 2 pages, so only pages 0
			// and 1 enter this branch. A size of 0 with a positive count throws
			// ArithmeticException.
			long pages = count / size;
			if (page < pages) {
				first = last = 0;
				last = pages - 1;
			}
		}
		
		return null;
	}

}
