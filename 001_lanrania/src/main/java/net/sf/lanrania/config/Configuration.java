/*
 * Answers, for a named entity and a request method, whether the pair is accepted and which input
 * validator, context validator, context processor, output formatter and output field types apply;
 * it also lists an entity's methods and exposes the resource locator that configuration is read
 * from.
 */
package net.sf.lanrania.config;

import java.util.Map;

import net.sf.lanrania.context.ContextProcessor;
import net.sf.lanrania.context.ContextValidator;
import net.sf.lanrania.model.FieldType;
import net.sf.lanrania.util.formatter.OutputFormater;
import net.sf.lanrania.util.resource.ResourceLocator;
import net.sf.lanrania.validator.InputValidator;

public interface Configuration {
  
  public boolean accepts(String entity, String method);
  public InputValidator inputValidator(String entity, String method);
  public ContextValidator contextValidator(String entity, String method);
  public ContextProcessor contextProcessor(String entity, String method);
  public OutputFormater outputFormater(String entity, String method);
  public Map<String, FieldType> outputFields(String entity, String method);
  public String[] methods(String entity);
  public ResourceLocator getLocator();
  
}
