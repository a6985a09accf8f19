package net.sf.lanrania.script;

/**
 * Calls a named function of a loaded script with positional arguments.
 */
public interface InternalScript {

    /**
     * The script evaluator.
     * 
     * @param name
     *            The name of the function to search for and execute.
     * @param args
     *            The arguments to be sent to the function.
     * @return The result of the execution.
     */
    public Object eval(String name, Object[] args);

}
