/*
 * Compiles an entity definition from per-method maps. Each method's input fields become an
 * InputValidator with the primary field split out, while the output formats, the context validator
 * and processor and the datasource name are kept as given. The known methods are the sorted union
 * of both maps' keys, fixed at construction; accepts searches them, and the per-method getters are
 * plain map lookups.
 */
package net.sf.lanrania.configuration.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.context.ContextProcessor;
import net.sf.lanrania.context.ContextValidator;
import net.sf.lanrania.field.Field;
import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.validator.InputValidator;
import net.sf.lanrania.validator.InputValidatorImpl;

/**
 * Compiled entity definition keyed by method name, combining input validation, output fields and
 * the context validator and processor.
 */
public class ConfigurationImpl implements Configuration {

    private final String datasource;
    private final Map<String, InputValidator> validatorConverters;
    private final Map<String, Map<String, FieldFormat>> outputFields;
    private final ContextValidator contextValidator;
    private final ContextProcessor contextProcessor;
    private final String[] methods;

    public ConfigurationImpl(final String primary, final String datasource, final Map<String, Map<String, Field>> inputFields, final Map<String, Map<String, FieldFormat>> outputFields, final ContextValidator contextValidator, final ContextProcessor contextProcessor) {
        this.datasource = datasource;
        final Map<String, InputValidator> temp = new HashMap<>();
        for (final Map.Entry<String, Map<String, Field>> entry : inputFields.entrySet()) {
            final Map<String, Field> fields = entry.getValue();
            // Removes the primary field from the caller's map, so the validator receives it as its
            // own argument and the remaining map no longer holds it; with no entry under primary,
            // null is passed.
            temp.put(entry.getKey(), new InputValidatorImpl(fields.remove(primary), fields));
        }
        this.validatorConverters = temp;
        this.outputFields = outputFields;
        this.contextValidator = contextValidator;
        this.contextProcessor = contextProcessor;
        // Methods are the union of input and output keys, sorted for the binary search in accepts;
        // for example input {POST, PUT} and output {GET, POST} give [GET, POST, PUT].
        final Set<String> set = new TreeSet<>(temp.keySet());
        set.addAll(outputFields.keySet());
        this.methods = set.toArray(new String[set.size()]);
    }

    @Override
    public InputValidator getValidatorConverter(final String method) {
        // Null for a method that declared only output fields, or none.
        return this.validatorConverters.get(method);
    }

    @Override
    public boolean accepts(final String method) {
        // Relies on methods being sorted. A missing name gives a negative insertion point: DELETE
        // in [GET, POST, PUT] yields -1, so false. With any method known, a null method throws
        // NullPointerException from String.compareTo.
        return Arrays.binarySearch(methods, method) >= 0;
    }

    @Override
    public Map<String, FieldFormat> getOutputFields(final String method) {
        // Null for a method that declared only input fields.
        return outputFields.get(method);
    }

    @Override
    public ContextValidator getContextValidator() {
        return contextValidator;
    }

    @Override
    public ContextProcessor getContextProcessor() {
        return contextProcessor;
    }

    @Override
    public String getDatasource() {
        return datasource;
    }

    @Override
    public String[] methods() {
        // Returns the same array that accepts searches, so callers must leave it unmodified to
        // keep the search valid.
        return this.methods;
    }

}
