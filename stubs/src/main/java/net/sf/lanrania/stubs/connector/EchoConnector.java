// Stand-in for an outside connector, which these machines cannot reach. Answers every call with
// what it was given: the connector's name, the parameters, and their names in order.
package net.sf.lanrania.stubs.connector;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import net.sf.lanrania.service.connector.Connector;

public class EchoConnector implements Connector {

    @Override
    public Object call(String connectorName, Map<String, Object> parameters) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("connector", connectorName);
        answer.put("parameters", parameters);
        answer.put("names", String.join(",", new TreeSet<>(parameters.keySet())));
        return answer;
    }

}
