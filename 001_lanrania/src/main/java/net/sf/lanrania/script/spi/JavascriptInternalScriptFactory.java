/*
 * Compiles JavaScript source into InternalScript objects through the javax.script API. Each build
 * call gets an engine from the shared manager and requires that it can both compile and invoke
 * functions. It then compiles the source and wraps the engine and the compiled script together
 * with one shared ObjectMapper. Compile errors and a missing or limited engine are both reported
 * as IllegalStateException.
 */
package net.sf.lanrania.script.spi;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Reader;

import javax.script.Compilable;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sf.lanrania.script.InternalScript;
import net.sf.lanrania.script.InternalScriptFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavascriptInternalScriptFactory implements InternalScriptFactory {

    private static final Logger LOGGER = LogManager.getLogger(JavascriptInternalScriptFactory.class);

    /**
     * One manager serves every build, while createEngine asks it for an engine on each call.
     */
    private final ScriptEngineManager engineManager = new ScriptEngineManager();

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public InternalScript build(String buffer) {

        final ScriptEngine engine = createEngine();

        // If no JavaScript engine is available, getEngineByName gives null, which fails both
        // instanceof tests and lands in the else branch.
        if ((engine instanceof Compilable) && (engine instanceof Invocable)) {
            LOGGER.info("Trying to compile script ... {}", buffer);
            try {
                final CompiledScriptInternalScript compiled = new CompiledScriptInternalScript(
                    mapper,
                    engine,
                    (Invocable)engine,
                    ((Compilable)engine).compile(buffer));

                LOGGER.trace("Succesful compilation: {}", buffer);

                return compiled;
            } catch (final ScriptException e) {
                // A ScriptException from compile, such as a syntax error, is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        } else {
            LOGGER.info("NO engine compiler found");
            throw new IllegalStateException("No Compilable o Invocable");
        }
    }

    @Override
    public InternalScript build(Reader reader) {
        final ScriptEngine engine = createEngine();

        // Same checks as the String overload; compile reads the reader but it is not closed here,
        // so the caller owns it.
        if ((engine instanceof Compilable) && (engine instanceof Invocable)) {
            LOGGER.info("Trying to compile script ...");
            try {
                final CompiledScriptInternalScript compiled = new CompiledScriptInternalScript(
                    mapper,
                    engine,
                    (Invocable)engine,
                    ((Compilable)engine).compile(reader));

                LOGGER.trace("Succesful compilation");

                return compiled;
            } catch (final ScriptException e) {
                throw new IllegalStateException(e);
            }
        } else {
            LOGGER.info("NO engine compiler found");
            throw new IllegalStateException("No Compilable o Invocable");
        }
    }

    /**
     * Both build methods get their engine only through this method.
     */
    ScriptEngine createEngine() {
        return engineManager.getEngineByName("javascript");
    }

}
