/*
 * Extends Parameter with an alias. The constructors chain so that an omitted context becomes an
 * empty list and an omitted alias is set equal to the name.
 */
package net.sf.lanrania.function;

import java.util.Collections;
import java.util.List;

import net.sf.lanrania.util.parameter.Parameter;

public class ParameterCtx extends Parameter {

  private final String alias;

  public ParameterCtx(String name) {
    this(Collections.emptyList(), name);
  }

  public ParameterCtx(String name, String alias) {
    this(Collections.emptyList(), name, alias);
  }

  public ParameterCtx(List<String> context, String name) {
    // With no alias given, the name is reused, so getAlias returns the name.
    this(context, name, name);
  }

  public ParameterCtx(List<String> context, String name, String alias) {
    super(context, name);
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }
}
