/*
 * Holds one process-wide Configuration, built when this class initializes from the default path
 * compiler and validator converter, and hands it out through get() so every caller shares one
 * cache.
 */
package net.sf.lanrania.config;

import net.sf.lanrania.config.impl.ConfigurationImpl;
import net.sf.lanrania.config.spi.PathInfoCompilerImpl;
import net.sf.lanrania.validator.impl.ValidatorConverterImpl;

public final class ConfigurationCoupling {
  
  private static final Configuration CONFIGURATION = new ConfigurationImpl(new PathInfoCompilerImpl(), new ValidatorConverterImpl());
  
  private ConfigurationCoupling() {
  }
  
  public static Configuration get() {
    return CONFIGURATION;
  }
  
}
