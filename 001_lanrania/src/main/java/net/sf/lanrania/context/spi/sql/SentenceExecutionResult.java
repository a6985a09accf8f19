package net.sf.lanrania.context.spi.sql;

/**
 * Outcome of one sentence and the value it yields.
 */
public class SentenceExecutionResult {

    private final boolean success;
    private final Object value;

    public SentenceExecutionResult(final boolean success, final Object value) {
        this.success = success;
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getValue() {
        return value;
    }

}
