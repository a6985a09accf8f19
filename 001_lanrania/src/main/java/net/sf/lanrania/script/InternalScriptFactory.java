/*
 * Turns script source, given as text or a reader, into an InternalScript.
 */
package net.sf.lanrania.script;

import java.io.Reader;

public interface InternalScriptFactory {

    InternalScript build(String buffer);

    InternalScript build(Reader reader);


}
