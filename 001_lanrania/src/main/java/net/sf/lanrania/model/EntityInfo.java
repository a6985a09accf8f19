/*
 * Per-entity configuration. The constructor turns each method's input field map into an input
 * validator and keeps the output field maps and context hooks. It also builds a sorted array of
 * every method name found in inputs or outputs. accepts answers by binary search over that array,
 * which is why the array must stay sorted.
 */
package net.sf.lanrania.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.lanrania.context.ContextProcessor;
import net.sf.lanrania.context.ContextValidator;
import net.sf.lanrania.util.formatter.OutputFormater;
import net.sf.lanrania.validator.ValidatorConverter;
import net.sf.lanrania.validator.impl.InputValidatorImpl;

public class EntityInfo {

    private final Map<String, InputValidatorImpl> validatorConverters;
    private final Map<String, Map<String, FieldType>> outputFields;
    private final ContextValidator contextValidator;
    private final ContextProcessor contextProcessor;
    private final OutputFormater outputFormater;
    private final String[] methods;

    public EntityInfo(final ValidatorConverter validatorConverter, final String primary, final Map<String, Map<String, Field>> inputFields, final Map<String, Map<String, FieldType>> outputFields, final ContextValidator contextValidator, final ContextProcessor contextProcessor, final OutputFormater outputFormater) {
        final Map<String, InputValidatorImpl> temp = new HashMap<>();
        for (final Map.Entry<String, Map<String, Field>> entry : inputFields.entrySet()) {
            final Map<String, Field> fields = entry.getValue();
            // fields.remove(primary) takes the primary key field out of the caller's own map, so
            // the validator receives it separately and the rest without it. A method map lacking
            // that key passes null.
            temp.put(entry.getKey(), new InputValidatorImpl(validatorConverter, fields.remove(primary), fields));
        }
        this.validatorConverters = temp;
        this.outputFields = outputFields;
        this.contextValidator = contextValidator;
        this.contextProcessor = contextProcessor;
        this.outputFormater = outputFormater;
        final Set<String> inputMethods = this.validatorConverters.keySet();
        final Set<String> outputMethods = outputFields.keySet();
        if (inputMethods == null) {
            if (outputMethods == null) {
                this.methods = new String[0];
            } else {
                this.methods = outputMethods.toArray(new String[outputMethods.size()]);
            }
        } else if (outputMethods == null) {
            this.methods = inputMethods.toArray(new String[inputMethods.size()]);
        } else {
            // Union of both key sets with duplicates dropped. For example, inputs {insert, update}
            // and outputs {select, update} give [insert, select, update].
            final Set<String> set = new TreeSet<>(inputMethods);
            set.addAll(outputMethods);
            this.methods = set.toArray(new String[set.size()]);
        }
        // Needed by the binary search in accepts; without it, arrays from the single-set branches
        // could be unsorted and lookups could miss.
        Arrays.sort(methods);
    }

    public InputValidatorImpl getValidatorConverter(final String method) {
        return this.validatorConverters.get(method);
    }

    /**
     * True when the method appears among input or output methods. A method with only output fields
     * is accepted even though getValidatorConverter returns null for it.
     */
    public boolean accepts(final String method) {
        return Arrays.binarySearch(methods, method) >= 0;
    }

    public Map<String, Map<String, FieldType>> getOutputFields() {
        return outputFields;
    }

    public ContextValidator getContextValidator() {
        return contextValidator;
    }

    public ContextProcessor getContextProcessor() {
        return contextProcessor;
    }

    public OutputFormater getOutputFormater() {
        return outputFormater;
    }

    public String[] methods() {
        // Returns the internal sorted array itself, so reordering it would break accepts.
        return this.methods;
    }

}
