/*
 * Turns a decoded configuration map into an EntityInfo, using the given validator converter.
 */
package net.sf.lanrania.config.spi;

import java.util.Map;

import net.sf.lanrania.model.EntityInfo;
import net.sf.lanrania.validator.ValidatorConverter;

public interface PathInfoCompiler {
  
  public EntityInfo compile(ValidatorConverter validatorConverter, Map<String, Object> data);
  
}
