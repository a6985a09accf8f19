package net.sf.lanrania.service.connector;

import java.util.Map;

/**
 * An outside service called by name with named values; its answer becomes data.
 */
public interface Connector {

	Object call(String connectorName, Map<String, Object> parameters);

}
