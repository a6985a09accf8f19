/*
 * Runs a fixed list of functions once for each row of a list of maps read from the context,
 * stopping at the first failure. Each row gets its own copied context, extended with the optional
 * parameters. Each function's output is stored under its output name, either at the top level (and
 * then also back into the row) or in a nested map reached by following a path of keys.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SentenceSqlArrayIterator extends AbstractSentenceSql {

	private static final Logger LOGGER = LogManager.getLogger(SentenceSqlArrayIterator.class);
	
	private final Function[] sentences;
	private final Parameter initialContext;
	private final Parameter [] complement;
	
	public SentenceSqlArrayIterator(
			final String name, 
			final String message, 
			final List<String> methods, 
			final List<Parameter> required, 
			final List<Parameter> optional, 
			final List<Function> sentences) {
		super(name, message, methods);
		this.sentences = sentences.toArray(new Function[sentences.size()]);
		// Only the first required parameter is used, and it names the list of rows; an empty
		// required list makes this throw.
		this.initialContext = required.get(0);
		this.complement = Prm.toArray(optional);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public FunctionEvalResult evaluate0(
			final FunctionContext functionContext, 
			final Map<String, Object> context) throws SQLException {
		// The value must be a list of maps: the cast is unchecked, and if the value is absent,
		// size() below throws.
		final List<Map<String, Object>> list = (List<Map<String, Object>>) this.initialContext.calculateContext(context).get(this.initialContext.getName());
		LOGGER.trace("base: {}", list);
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final Map<String, Object> row = list.get(i);
			// The copy is shallow, so top-level writes stay out of the row but nested maps are
			// still shared with it.
			final Map<String, Object> subcontext = new HashMap<>(row);
			// Optional values are recalculated against the outer context for every row and
			// override same-named row entries.
			for (final Parameter parameter : this.complement) {
				final String name = parameter.getName();
				subcontext.put(name, parameter.calculateContext(context).get(name));
			}
			LOGGER.trace("subcontext before: {}", subcontext);
			for (final Function sentence : this.sentences) {
				FunctionEvalResult result = sentence.evaluate(functionContext, subcontext);
				// Rows already handled keep the outputs written into them.
				if (!result.isSuccess()) {
					return result;
				}
				final String outputName = sentence.getOutputName();
				if (outputName != null) {
					final String[] outputContext = sentence.getOutputContext();
					final Object data = result.getData();
					// Each key in the path must name a nested map, e.g. path {"a","b"} writes into
					// get("a").get("b").
					if (outputContext != null && outputContext.length > 0) {
						Map<String, Object> ctx = subcontext;
						for (final String ctxName : outputContext) {
							ctx = (Map<String, Object>) ctx.get(ctxName);
						}
						LOGGER.trace("working ctx: {}", ctx);
						ctx.put(outputName, data);
					} else {
						subcontext.put(outputName, data);
						// Writing into the row as well lets the caller see top-level results in
						// its original list.
						row.put(outputName, data);
					}
				}
			}
			LOGGER.trace("subcontext after: {}", subcontext);
		}
		return new FunctionEvalResult(true);
	}
}
