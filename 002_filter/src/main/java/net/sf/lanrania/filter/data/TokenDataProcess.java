package net.sf.lanrania.filter.data;

import java.util.Map;

/**
 * To modify the data of the token
 */
public interface TokenDataProcess {

    /**
     * To process token data
     *
     * @param data of the token (user)
     *
     * @return process result
     */
    Map<String, Object> process(Map<String, Object> data);

}
