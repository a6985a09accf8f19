package net.sf.lanrania.configuration;

import net.sf.lanrania.util.resource.ResourceLocator;

/**
 * Allows access to the entity configurations.
 *
 */
public interface ConfigurationBridge {

   /**
    * Retrieves the configuration template for the entity.
    * 
    * @param entity
    *           the requested entity
    * 
    * @return the configuration
    */
   Configuration load(final String entity);

   /**
    * Locator for configuration resources.
    * 
    * @return locator
    */
   ResourceLocator getLocator();

}
