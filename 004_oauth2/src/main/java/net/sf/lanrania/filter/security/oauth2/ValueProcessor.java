/*
 * Callback that receives one name and value pair per configured parameter.
 */
package net.sf.lanrania.filter.security.oauth2;

public interface ValueProcessor {
    void process(String name, String value);
}
