/*
 * Describes one configured service: the operations it exposes and accepts, how each operation's
 * input is validated and its output fields formatted, and the context validator, context processor
 * and datasource name it uses.
 */
package net.sf.lanrania.configuration;

import java.util.Map;

import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.context.ContextProcessor;
import net.sf.lanrania.context.ContextValidator;
import net.sf.lanrania.validator.InputValidator;

public interface Configuration {
	String[] methods();
	InputValidator getValidatorConverter(final String operation);
	boolean accepts(final String operation);
	
	Map<String, FieldFormat> getOutputFields(final String operation);
	ContextValidator getContextValidator();
	ContextProcessor getContextProcessor();
	String getDatasource();
}
