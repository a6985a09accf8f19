package net.sf.lanrania.configuration;

import net.sf.lanrania.configuration.compiler.ConfigurationCompilerImpl;
import net.sf.lanrania.configuration.impl.ConfigurationBridgeImpl;

/**
 * Access to the configuration bridge subsystem.
 *
 */
public final class ConfigurationCoupling {

   /**
    * Created once when the class loads, so every caller shares one bridge, along with its cache
    * and its directory watcher.
    */
   private static final ConfigurationBridge BRIDGE = new ConfigurationBridgeImpl(new ConfigurationCompilerImpl());

   private ConfigurationCoupling() {
      super();
   }

   /**
    * Retrieves the requested configuration.
    * 
    * @param entity
    *           the requested entity
    * 
    * @return the configuration template
    */
   public static Configuration load(final String entity) {
      return BRIDGE.load(entity);
   }

   /**
    * Retrieves the ConfigurationBridge instance.
    * 
    * @return {@link ConfigurationBridge}
    */
   public static ConfigurationBridge get() {
      return BRIDGE;
   }

}
