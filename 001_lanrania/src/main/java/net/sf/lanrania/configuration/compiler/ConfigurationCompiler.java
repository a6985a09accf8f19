package net.sf.lanrania.configuration.compiler;

import java.util.Map;

import net.sf.lanrania.configuration.Configuration;

/**
 * Compiles the configuration template according to the specifications, compiling the http methods definitions and
 * services implementations.
 * 
 */
public interface ConfigurationCompiler {

   /**
    * Compiles an HTTP method and service implementations definitions according the package specifications.
    * 
    * @param data
    *           the methods and services implementations definition.
    * 
    * @return the compiled instance.
    */
   Configuration compile(final Map<String, Object> data);

}
