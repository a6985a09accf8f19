/*
 * Adapts a JSR-223 compiled script to InternalScript. Each eval runs the compiled script in new
 * empty bindings, calls the named function on the value the script returns through the Invocable,
 * and passes the function's result to unwrap. Checked script failures are rethrown as
 * IllegalStateException.
 */
package net.sf.lanrania.script.spi;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import net.sf.lanrania.script.InternalScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class CompiledScriptInternalScript implements InternalScript {

	private static final Logger LOGGER = LogManager.getLogger(CompiledScriptInternalScript.class);

	private final ObjectMapper mapper;

	private final Invocable invocable;

	private final CompiledScript script;

	private final ScriptEngine engine;

	public CompiledScriptInternalScript(ObjectMapper mapper, ScriptEngine engine, Invocable invocable, CompiledScript script) throws ScriptException {
		this.mapper = mapper;
		this.invocable = invocable;
		this.script = script;
		this.engine = engine;
	}

	@Override
	public Object eval(String functionName, Object[] args) {
		try {
			// A new bindings object is made for each call and handed to unwrap too, so the JSON
			// lookup there uses the same scope the script ran in.
			final Bindings bindings = new SimpleBindings();

			return unwrap(bindings, invocable.invokeMethod(this.script.eval(bindings), functionName, args));
		} catch (ScriptException | NoSuchMethodException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Converts a Nashorn script object into a Java List or Map by serializing it
	 * with the script's JSON.stringify and reading the result back with Jackson.
	 * Any other value is returned unchanged.
	 */
	public Object unwrap(final Bindings bindings, Object value) throws NoSuchMethodException, ScriptException, IOException {
		// Matching on the class-name suffix accepts any package prefix ending in nashorn without
		// referring to the mirror class directly.
		if (value != null && value.getClass().getName().endsWith(".nashorn.api.scripting.ScriptObjectMirror")) {
			LOGGER.trace("extracting JS object {}", value);

			String string = (String) invocable.invokeMethod(engine.eval("JSON", bindings), "stringify", value);

			LOGGER.debug("extracting JS object {}", string);

			// Stringified arrays start with '[' and objects with '{'; any other first character is
			// rejected.
			switch (string.charAt(0)) {
			case '[':
				value = mapper.readValue(string, List.class);
				break;
			case '{':
				value = mapper.readValue(string, Map.class);
				break;
			default:
				throw new IllegalStateException(string);
			}
		}

		return value;
	}
}
