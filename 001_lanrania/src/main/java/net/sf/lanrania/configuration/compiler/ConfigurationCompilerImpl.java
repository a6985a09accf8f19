/*
 * Compiles a parsed configuration map into a Configuration object. Field definitions become Field
 * validators grouped by HTTP method and output formatters grouped by output key. The validations
 * and sentences lists become Function objects, which are wrapped in an SQL validator context and
 * an SQL processor context. Each entry's string type key picks the class through a switch, and an
 * unknown type throws IllegalArgumentException. Nested iterator and conditional entries are
 * compiled recursively, and their method list is derived from their children. The date formatters
 * and the type-to-format table are static and shared by every compilation.
 */
package net.sf.lanrania.configuration.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.configuration.impl.ConfigurationImpl;
import net.sf.lanrania.context.impl.ContextProcessorSql;
import net.sf.lanrania.context.impl.ContextValidatorSql;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlBeginTransaction;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlDelete;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlEndTransaction;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlInsert;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlInsertWithId;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlSelectMultipleRow;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlSelectSingle;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlSelectSingleRow;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticCountNotZero;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticCountZero;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticDelete;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticInsert;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticInsertWithId;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticSelectList;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticSelectMultipleRow;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticSelectSingle;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticSelectSingleRow;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlStaticUpdate;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlUpdate;
import net.sf.lanrania.field.Field;
import net.sf.lanrania.field.FieldArray;
import net.sf.lanrania.field.FieldBoolean;
import net.sf.lanrania.field.FieldDate;
import net.sf.lanrania.field.FieldDynamicDate;
import net.sf.lanrania.field.FieldFloat;
import net.sf.lanrania.field.FieldInteger;
import net.sf.lanrania.field.FieldString;
import net.sf.lanrania.field.FieldStructure;
import net.sf.lanrania.field.FieldStructureArray;
import net.sf.lanrania.field.FieldTimeWithZone;
import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.field.format.FieldFormatDate;
import net.sf.lanrania.field.format.FieldFormatDefault;
import net.sf.lanrania.field.format.FieldFormatReflective;
import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.spi.impl.FunctionArrayIterator;
import net.sf.lanrania.function.spi.impl.FunctionBase64Decode;
import net.sf.lanrania.function.spi.impl.FunctionBase64Encode;
import net.sf.lanrania.function.spi.impl.FunctionCloudMessagingSend;
import net.sf.lanrania.function.spi.impl.FunctionCloudStorageGet;
import net.sf.lanrania.function.spi.impl.FunctionCloudStorageSave;
import net.sf.lanrania.function.spi.impl.FunctionConditional;
import net.sf.lanrania.function.spi.impl.FunctionConnectorCall;
import net.sf.lanrania.function.spi.impl.FunctionCopy;
import net.sf.lanrania.function.spi.impl.FunctionCreateContext;
import net.sf.lanrania.function.spi.impl.FunctionDivide;
import net.sf.lanrania.function.spi.impl.FunctionEquals;
import net.sf.lanrania.function.spi.impl.FunctionGreaterEquals;
import net.sf.lanrania.function.spi.impl.FunctionGreaterThan;
import net.sf.lanrania.function.spi.impl.FunctionJsonDecode;
import net.sf.lanrania.function.spi.impl.FunctionJsonEncode;
import net.sf.lanrania.function.spi.impl.FunctionLessEquals;
import net.sf.lanrania.function.spi.impl.FunctionLessThan;
import net.sf.lanrania.function.spi.impl.FunctionLiteralFloat;
import net.sf.lanrania.function.spi.impl.FunctionLiteralInteger;
import net.sf.lanrania.function.spi.impl.FunctionLiteralString;
import net.sf.lanrania.function.spi.impl.FunctionMultiply;
import net.sf.lanrania.function.spi.impl.FunctionNotEquals;
import net.sf.lanrania.function.spi.impl.FunctionNotZero;
import net.sf.lanrania.function.spi.impl.FunctionRename;
import net.sf.lanrania.function.spi.impl.FunctionResponseJson;
import net.sf.lanrania.function.spi.impl.FunctionScript;
import net.sf.lanrania.function.spi.impl.FunctionSha256;
import net.sf.lanrania.function.spi.impl.FunctionStringSubstitutor;
import net.sf.lanrania.function.spi.impl.FunctionSubstract;
import net.sf.lanrania.function.spi.impl.FunctionSum;
import net.sf.lanrania.function.spi.impl.FunctionZero;
import net.sf.lanrania.util.parameter.Prm;
import net.sf.lanrania.util.type.Bool;
import net.sf.lanrania.util.type.Str;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base implementation of configuration compiler.
 * 
 */

public class ConfigurationCompilerImpl implements ConfigurationCompiler {

    /**
     * Used only to trace the regex of STRING fields at trace level.
     */
    private static final Logger LOGGER = LogManager.getLogger(ConfigurationCompilerImpl.class);

    
    /**
     * HTTP method keys, in the order parseInputField scans a field's input map and the order in
     * which nested iterator and conditional functions collect their children's methods. A key not
     * listed here is never read from an input map and never enters a derived method list, so
     * supporting another method needs an entry here.
     */
    private static final String METHODS[] = {"GET", "POST", "PUT", "DELETE","GET0","PATCH"};

    /**
     * Standard formatter of time.
     */
    private static final FastDateFormat FMT_TIME = FastDateFormat.getInstance("HH:mmZZ");

    /**
     * Standard formatter of date.
     */
    private static final FastDateFormat FMT_DATE = FastDateFormat.getInstance("yyyy-MM-dd");

    /**
     * Standard formatter of dynamic date.
     */
    private static final FastDateFormat FMT_DYN_DATE = FastDateFormat.getInstance("yyyy-MM-ddZZ");
    
    /**
     * Standard formatter of date and time.
     */
    private static final FastDateFormat FMT_DATETIME = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    
    /**
     * Default formatter of data.
     */
    private static final FieldFormat DEFAULT = new FieldFormatDefault();

    /**
     * Mapping between field types and formatters.
     */
    private static final Map<String, FieldFormat> FORMATS;

    static {
        // The four date-like types get the same formatter objects that toField hands to the
        // matching input fields. The other non-string types share one reflective formatter. STRING
        // has no entry and so falls back to DEFAULT in parseOutputField.
        Map<String, FieldFormat> temp = new HashMap<>();
        FieldFormat reflective = new FieldFormatReflective();
        temp.put("DATE", new FieldFormatDate(FMT_DATE));
        temp.put("DYNAMIC_DATE", new FieldFormatDate(FMT_DYN_DATE));
        temp.put("DATETIME", new FieldFormatDate(FMT_DATETIME));
        temp.put("TIME", new FieldFormatDate(FMT_TIME));
        temp.put("BOOLEAN", reflective);
        temp.put("INTEGER", reflective);
        temp.put("FLOAT", reflective);
        temp.put("ARRAY", reflective);
        temp.put("STRUCTURE_ARRAY", reflective);
        temp.put("STRUCTURE", reflective);
        // The static field is assigned only after the map is filled, and this class only reads the
        // map afterwards.
        FORMATS = temp;
    }

    /**
     * Java evaluates arguments left to right, so validations are compiled first and sentences
     * second, and a bad validation type throws before any sentence is read. Both lists are built
     * even when the data has no fields key; processFields then returns null, and null is the
     * result of compile.
     */
    @Override
    public Configuration compile(Map<String, Object> data) {
        return processFields(data, processValidations(data), processSentences(data));
    }
    
    /**
     * Initialization of the attribute fields.
     *
     * @param data The data of the configuration file.
     * @param functions The functions that are used in the validation contract.
     * @param sentences The list of sentences of the configuration file.
     * @return The configuration
     */
    Configuration processFields(Map<String, Object> data, List<Function> functions, List<Function> sentences) {
        // The fields map is keyed by field name. Each value is that field's metadata, holding its
        // type, an input map keyed by HTTP method and an output list of keys.
        Map<String, Map<String, Object>> fields = (Map<String, Map<String, Object>>) data.get("fields");
        // Without a fields key no Configuration is built and the caller receives null, even though
        // validations and sentences were already compiled.
        if (fields == null) {
            return null;
        }
        // inputFields maps an HTTP method to the Field validators accepted for it, by field name.
        // outputFields maps each output key to a formatter per field name. Both are filled in
        // place by the two parse calls in the loop.
        Map<String, Map<String, Field>> inputFields = new HashMap<>();
        Map<String, Map<String, FieldFormat>> outputFields = new HashMap<>();

        for (Map.Entry<String, Map<String, Object>> entry : fields.entrySet()) {
            String name = entry.getKey();
            Map<String, Object> meta = entry.getValue();
            parseInputField(name, meta, inputFields);
            parseOutputField(name, meta, outputFields);
        }
        // primary and datasource are read as plain strings and passed on unchecked, so either is
        // null when its key is absent.
        String primary = (String) data.get("primary");
        String datasource = (String) data.get("datasource");
        // The validator context receives the validation functions and the processor context the
        // sentences, each list in configuration order.
        return new ConfigurationImpl(primary, datasource, inputFields, outputFields, new ContextValidatorSql(functions),
                new ContextProcessorSql(sentences));
    }

    /**
     * Initialization of input fields.
     *
     * @param name The name of the field.
     * @param meta The meta data of the field.
     * @param map The set fields by HTTP method
     */
    void parseInputField(String name, Map<String, Object> meta, Map<String, Map<String, Field>> map) {
        // Every field needs an input map: a field without one fails with a NullPointerException at
        // the first lookup below.
        Map<String, Map<String, Object>> input = (Map<String, Map<String, Object>>) meta.get("input");
        // Only the keys in METHODS are looked up, so input entries under any other key are
        // ignored.
        for (String method : METHODS) {
            Map<String, Object> el = input.get(method);
            if (el == null) {
                continue;
            }
            // An entry with no mandatory flag registers nothing for that method. Example: input
            // {POST: {mandatory: true}, GET: {mandatory: false}} yields a required field under
            // POST and an optional one under GET, each a separate Field from its own toField call.
            Boolean mandatory = (Boolean) el.get("mandatory");
            if (mandatory != null) {
                Field field = toField(name, meta, !mandatory);

                if (field != null) {
                    Map<String, Field> fields = map.get(method);
                    // The per-method map is created lazily, so a method that no field accepts has
                    // no key in the result.
                    if (fields == null) {
                        map.put(method, fields = new HashMap<>());
                    }
                    fields.put(name, field);
                }
            }
        }
    }
    
    /**
     * Data structure into field structure.
     *
     * @param data The meta data of each sub field, by name.
     * @return The field structure.
     */
    Map<String, Field> toField(Map<String, Object> data) {
        // Used for STRUCTURE and STRUCTURE_ARRAY content. Each entry is a full field definition
        // that may nest further, and every sub field is built as optional whatever its metadata
        // says.
        Map<String, Field> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String name = entry.getKey();
            Map<String, Object> meta = (Map<String, Object>) entry.getValue();
            fields.put(name, toField(name, meta, true));
        }
        return fields;
    }

    /**
     * Mapping data definition into field of the model.
     *
     * @param name The name of the field.
     * @param meta A set fields with meta data information.
     * @param optional ´True´ if the field is not mandatory.
     * @return the field
     */
    Field toField(String name, Map<String, Object> meta, boolean optional) {
        // A missing type key makes the switch on a null String throw NullPointerException. An
        // unknown type reaches the default case and throws IllegalArgumentException carrying the
        // type.
        String type = (String) meta.get("type");
        switch (type) {
            case "STRING":
                // minlen and maxlen must be present as strings. Integer.parseInt throws
                // NumberFormatException on null or non-numeric text, and a value stored as a
                // number instead of a string fails the cast.
                int minLenth = Integer.parseInt((String) meta.get("minlen"));
                int maxLength = Integer.parseInt((String) meta.get("maxlen"));
                String regex = (String) meta.get("regex");
                LOGGER.trace("{} regex: {}", name, regex);
                return new FieldString(name, optional, minLenth, maxLength, regex);
            case "INTEGER":
                // Numeric and date bounds are passed on as raw strings, unparsed here; a missing
                // bound arrives as null.
                return new FieldInteger(name, optional, (String) meta.get("minval"), (String) meta.get("maxval"));
            case "FLOAT":
                return new FieldFloat(name, optional, (String) meta.get("minval"), (String) meta.get("maxval"));
            case "DATE":
                // Date-like fields receive the same shared formatter that FORMATS uses for their
                // output type.
                return new FieldDate(name, optional, FMT_DATE, (String) meta.get("minval"), (String) meta.get("maxval"));
            case "DYNAMIC_DATE":
                return new FieldDynamicDate(name, optional, FMT_DYN_DATE, (String) meta.get("minval"), (String) meta.get("maxval"));
            case "BOOLEAN":
                return new FieldBoolean(name, optional);
            case "TIME":
                // TIME and DATETIME share one Field class and differ only in the type label and
                // the formatter passed in.
                return new FieldTimeWithZone(name, "TIME", optional, FMT_TIME, (String) meta.get("minval"), (String) meta.get("maxval"));
            case "DATETIME":
                return new FieldTimeWithZone(name, "DATETIME", optional, FMT_DATETIME, (String) meta.get("minval"), (String) meta.get("maxval"));
            case "STRUCTURE":
                // data holds the sub fields by name and is compiled recursively by toField(Map).
                Map<String, Object> sub = (Map<String, Object>) meta.get("data");
                return new FieldStructure(name, optional, toField(sub));
            case "ARRAY":
                sub = (Map<String, Object>) meta.get("data");
                // For ARRAY, data is a single field definition describing the elements. It is
                // compiled as a mandatory field named inner, data's own name entry is passed
                // separately, and the unique entry is turned into a flag by Bool.valueOf.
                return new FieldArray(name, optional, (String) sub.get("name"), toField("inner", sub, false), Bool.valueOf(meta.get("unique")));
            case "STRUCTURE_ARRAY":
                sub = (Map<String, Object>) meta.get("data");
                return new FieldStructureArray(name, optional, toField(sub));
            default:
                throw new IllegalArgumentException(type);
        }
    }
    
    /**
     * Initialization of the validations of the configuration file.
     *
     * @param data The data holding the validations.
     * @return The validation functions.
     */
    List<Function> processValidations(Map<String, Object> data) {

        // The validations list is read from whichever map is passed in. Nested iterator and
        // conditional entries call this with their own entry, so their children sit under a
        // validations key inside them.
        List<Map<String, Object>> validations = (List<Map<String, Object>>) data.get("validations");
        if (validations == null) {
            // An absent list yields an immutable empty list instead of null, so callers can
            // iterate without a check.
            return Collections.emptyList();
        }

        List<Function> functions = new ArrayList<>();
        for(Map<String, Object> validation : validations) {
            // These keys are read for every entry whether the type uses them or not; missing ones
            // arrive as null, and toFunction decides which are needed.
            String name = (String) validation.get("name");
            String message = (String) validation.get("message");
            String type = (String) validation.get("type");
            List<String> methods = (List<String>) validation.get("methods");
            List<?> parameters = (List<?>) validation.get("parameters");
            // Functions keep the order of their entries in the configuration.
            functions.add(toFunction(validation, methods, name, message, type, parameters));
        }
        return functions;
    }

    /**
     * Initialization of the validations of the configuration file.
     * @param validation The validation in serialized form.
     * @param methods   The valid methods of HTTP.
     * @param name      The name of the function.
     * @param message   A non-technical message.
     * @param type      The type of function. 
     * @param parameters The parameters of the function.
     * @return The validation function.
     */
    Function toFunction(Map<String, Object> validation, Collection<String> methods, String name, String message, String type, List<?> parameters) {
        Function function;
        // Each case builds one Function. A null type throws NullPointerException at the switch.
        // Where the parameter count is not checked, reading parameters by index fails with
        // IndexOutOfBoundsException when too few are given, and with NullPointerException when the
        // list is absent.
        switch (type) {
            // The six comparison types LT, LE, GT, GE, EQ and NE differ only in the class built.
            // Each needs exactly two parameters, so a list of one or three throws
            // IllegalArgumentException naming the type and the function.
            case "LT":
                if (parameters.size() == 2) {
                    function = new FunctionLessThan(methods, name, message, Prm.toParameter(parameters.get(0)), Prm.toParameter(parameters.get(1)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
                }
                break;
            case "LE":
                if (parameters.size() == 2) {
                    function = new FunctionLessEquals(methods, name, message, Prm.toParameter(parameters.get(0)), Prm.toParameter(parameters.get(1)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
                }
                break;
            case "GT":
                if (parameters.size() == 2) {
                    function = new FunctionGreaterThan(methods, name, message, Prm.toParameter(parameters.get(0)), Prm.toParameter(parameters.get(1)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
                }
                break;
            case "GE":
                if (parameters.size() == 2) {
                    function = new FunctionGreaterEquals(methods, name, message, Prm.toParameter(parameters.get(0)), Prm.toParameter(parameters.get(1)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
                }
                break;
            case "EQ":
                if (parameters.size() == 2) {
                    function = new FunctionEquals(methods, name, message, Prm.toParameter(parameters.get(0)), Prm.toParameter(parameters.get(1)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
                }
                break;
            case "NE":
                if (parameters.size() == 2) {
                    function = new FunctionNotEquals(methods, name, message, Prm.toParameter(parameters.get(0)), Prm.toParameter(parameters.get(1)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
                }
                break;
            // ZERO and NOT_ZERO need exactly one parameter.
            case "ZERO":
                if (parameters.size() == 1) {
                    function = new FunctionZero(methods, name, message, Prm.toParameter(parameters.get(0)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
                }
                break;
            case "NOT_ZERO":
                if (parameters.size() == 1) {
                    function = new FunctionNotZero(methods, name, message, Prm.toParameter(parameters.get(0)));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
                }
                break;
            // REN and COPY need exactly one source parameter, and they also pass outputContext,
            // converted by Str.toList, and outputName.
            case "REN":
                if (parameters.size() == 1) {
                    function = new FunctionRename(methods, name, message, Prm.toParameter(parameters.get(0)), Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
                }
                break;
            case "COPY":
                if (parameters.size() == 1) {
                    function = new FunctionCopy(methods, name, message, Prm.toParameter(parameters.get(0)), Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
                }
                break;
            case "SCRIPT":
                // SCRIPT passes the whole parameter list and names a script and a function by
                // scriptName and functionName; its parameter count is not checked here.
                function = new FunctionScript(methods, name, message, Prm.toList(parameters), Str.toList(validation.get("outputContext")), (String)validation.get("outputName"),(String)validation.get("scriptName"),(String)validation.get("functionName"));
                break;
            case "STRUCTURE_ARRAY_ITERATOR":
                // The children come from the entry's own validations key and are compiled
                // recursively. The entry's methods key is not used for this type; the iterator is
                // instead given exactly the methods that at least one child is valid for.
                List<Function> subvalidations = processValidations(validation);
                int size = subvalidations.size();
                // The size argument is only a capacity hint; the list can grow to hold all six
                // methods.
                List<String> newmethods = new ArrayList<>(size);
                // Methods are added in first-seen order: a child valid for POST and PUT, then one
                // valid for GET and PUT, give [POST, PUT, GET]. A child with no match adds
                // nothing, and an entry with no children gets an empty list.
                for (int i = 0; i < size; i++) {
                    Function current = subvalidations.get(i);
                    for (String method : METHODS) {
                        if (current.validFor(method) && !newmethods.contains(method)) {
                            newmethods.add(method);
                        }
                    }
                }
                // Only the first parameter is read, so an empty parameter list throws
                // IndexOutOfBoundsException here.
                function = new FunctionArrayIterator(newmethods, name, message, Prm.toParameter(parameters.get(0)), Str.toList(validation.get("outputContext")), (String)validation.get("outputName"), subvalidations);
                break;
            case "CONDITIONAL":
                // CONDITIONAL derives its children and method union the same way as the iterator,
                // and it adds the entry's test string.
                subvalidations = processValidations(validation);
                size = subvalidations.size();
                newmethods = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Function current = subvalidations.get(i);
                    for (String method : METHODS) {
                        if (current.validFor(method) && !newmethods.contains(method)) {
                            newmethods.add(method);
                        }
                    }
                }
                function = new FunctionConditional(newmethods, name, message,Prm.toParameter(parameters.get(0)), subvalidations, (String)validation.get("test"));
                break;
            case "LITERAL_STRING":
                // The literal types pass the value object unconverted, as whatever type the parser
                // produced.
                function = new FunctionLiteralString(methods, name, message, Str.toList(validation.get("outputContext")), (String) validation.get("outputName"), validation.get("value"));
                break;
            case "LITERAL_INTEGER":
                function = new FunctionLiteralInteger(methods, name, message, Str.toList(validation.get("outputContext")), (String) validation.get("outputName"), validation.get("value"));
                break;
            case "LITERAL_FLOAT":
                function = new FunctionLiteralFloat(methods, name, message, Str.toList(validation.get("outputContext")), (String) validation.get("outputName"), validation.get("value"));
                break;
            case "SQL_SELECT_SINGLE":
                // As a validation, SQL_SELECT_SINGLE takes every parameter as required and gets an
                // empty optional list. The sentence form instead reads both lists from the entry.
                function = new SentenceSqlStaticSelectSingle(name, message, (String)validation.get("sql"), methods, Prm.toList(parameters), Prm.toList(Collections.emptyList()), Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));
                break;
            case "SQL_COUNT_NOT_ZERO":
                // The count checks take the sql text and all parameters, with no count check here.
                function = new SentenceSqlStaticCountNotZero(methods, name, message, (String)validation.get("sql"), Prm.toList(parameters));        
                break;
            case "SQL_COUNT_ZERO":
                function = new SentenceSqlStaticCountZero(methods, name, message, (String)validation.get("sql"), Prm.toList(parameters));
                break;
            case "BASE64_DECODE":
                function = new FunctionBase64Decode(methods, name, message, Prm.toParameter(parameters.get(0)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "BASE64_ENCODE":
                function = new FunctionBase64Encode(methods, name, message, Prm.toParameter(parameters.get(0)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "SHA256":
                function = new FunctionSha256(methods, name, message, Prm.toParameter(parameters.get(0)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "JSON_ENCODE":
                function = new FunctionJsonEncode(methods, name, message, Prm.toParameter(parameters.get(0)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "JSON_DECODE":
                function = new FunctionJsonDecode(methods, name, message, Prm.toParameter(parameters.get(0)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "STRING_SUBSTITUTOR":
                // The first parameter is passed on its own, and Prm.toList receives the same list
                // with the offset 1.
                function = new FunctionStringSubstitutor(methods, name, message, Prm.toParameter(parameters.get(0)),Prm.toList(parameters,1),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "CONNECTOR_CALL":
                // CONNECTOR_CALL is the only case here that passes no message; it names its
                // connector by connectorName.
                function = new FunctionConnectorCall(methods, name, (String)validation.get("connectorName"), Prm.toList(parameters),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "SUM":
                // The arithmetic types read the first two parameters by index and ignore any
                // further ones.
                function = new FunctionSum(methods, name, message,Prm.toParameter(parameters.get(0)) , Prm.toParameter(parameters.get(1)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "SUBSTRACT":
                function = new FunctionSubstract(methods, name, message,Prm.toParameter(parameters.get(0)) , Prm.toParameter(parameters.get(1)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "MULTIPLY":
                function = new FunctionMultiply(methods, name, message,Prm.toParameter(parameters.get(0)) , Prm.toParameter(parameters.get(1)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;
            case "DIVIDE":
                function = new FunctionDivide(methods, name, message,Prm.toParameter(parameters.get(0)) , Prm.toParameter(parameters.get(1)),Str.toList(validation.get("outputContext")), (String)validation.get("outputName"));        
                break;

            default:
                throw new IllegalArgumentException(type);
        }

        return function;
    }
    
    /**
     * Initialization sentences of the configuration file.
     *
     * @param data The configuration file.
     * @return The sentences of the microservices.
     */
    List<Function> processSentences(Map<String, Object> data) {
        // Reads the sentences list of the map passed in. Nested iterator and conditional sentences
        // pass their own entry, so their children sit under a sentences key inside them.
        List<Map<String, Object>> sentences = (List<Map<String, Object>>) data.get("sentences");
        if (sentences == null) {
            // An absent list yields an immutable empty list instead of null.
            return Collections.emptyList();
        }
        List<Function> result = new ArrayList<>();
        for(Map<String, Object> sentence : sentences) {
            result.add(toSentence(sentence));
        }
        return result;
    }

    /**
     * Generate a function from serialization.
     * @param data The serialization of the function.
     * @return The function.
     */
    Function toSentence(Map<String, Object> data) {
        Function function;
        // The common keys are read once for every entry, and missing keys arrive as null. They
        // fail only when a case uses them: for example, required.get(0) on an absent required list
        // throws NullPointerException.
        String type = (String) data.get("type");
        String name = (String) data.get("name");
        String message = (String) data.get("message");
        String table = (String) data.get("table");
        List<Object> required = (List<Object>) data.get("required");
        List<Object> optional = (List<Object>) data.get("optional");
        List<String> methods = (List<String>) data.get("methods");
        switch (type) {
            // The table-based types DELETE through SELECT_MULTIPLE_ROW take a table name with
            // required and optional parameter lists. The SQL_ types further down take literal sql
            // text instead of a table.
            case "DELETE":
                function = new SentenceSqlDelete(name, message, table, methods, Prm.toList(required), Prm.toList(optional));
                break;
            case "INSERT":
                function = new SentenceSqlInsert(name, message, table, methods, Prm.toList(required), Prm.toList(optional));
                break;
            case "INSERT_RECOVER_ID":
                // INSERT_RECOVER_ID also passes the column key along with outputContext and
                // outputName.
                function = new SentenceSqlInsertWithId(name, message, table, methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"), (String) data.get("column"));
                break;
            case "UPDATE":
                function = new SentenceSqlUpdate(name, message, table, methods, Prm.toList(required), Prm.toList(optional));
                break;
            case "SELECT_SINGLE_ROW":
                function = new SentenceSqlSelectSingleRow(name, message, table, methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "SELECT_SINGLE":
                function = new SentenceSqlSelectSingle(name, message, table, methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "SELECT_MULTIPLE_ROW":
                    function = new SentenceSqlSelectMultipleRow(name, message, table, methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "JSON_RESPONSE":
                // JSON_RESPONSE uses only the first required parameter and passes no message.
                function = new FunctionResponseJson(methods, name, Prm.toParameter(required.get(0)));
                break;
            case "CONTEXT":              
                // CONTEXT passes every required parameter and ignores the optional list.
                function = new FunctionCreateContext(methods, name, Prm.toList(required), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "BEGIN_TRANSACTION":
                // The transaction markers take only name, message and methods, with no table or
                // parameters.
                function = new SentenceSqlBeginTransaction(name, message, methods);
                break;
            case "END_TRANSACTION":
                function = new SentenceSqlEndTransaction(name, message, methods);
                break;
            case "LITERAL_STRING":
                function = new FunctionLiteralString(methods, name, message, Str.toList(data.get("outputContext")), (String) data.get("outputName"), data.get("value"));
                break;
            case "REN":
                // In a sentence, REN reads its single parameter from required and throws unless
                // that list has exactly one entry.
                if (required.size() == 1) {
                    function = new FunctionRename(methods, name, message, Prm.toParameter(required.get(0)), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                } else {
                    throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
                }
                break;
            case "STRUCTURE_ARRAY_ITERATOR":
            {
                // The braces give each case its own subsentences and newmethods variables. The
                // children come from the entry's sentences key, and the method list is their union
                // in first-seen order, as in toFunction; the entry's methods key is not used.
                List<Function> subsentences = processSentences(data);
                List<String> newmethods = new ArrayList<>();
                int size = subsentences.size();
                for (int i = 0; i < size; i++) {
                    Function current = subsentences.get(i);
                    for (String method : METHODS) {
                        if (current.validFor(method) && !newmethods.contains(method)) {
                            newmethods.add(method);
                        }
                    }
                }
                function = new FunctionArrayIterator(newmethods, name, message, Prm.toParameter(required.get(0)), Str.toList(data.get("outputContext")), (String)data.get("outputName"), subsentences);
                break;
            }
            case "CONDITIONAL":
            {
                List<Function> subsentences = processSentences(data);
                List<String> newmethods = new ArrayList<>();
                int size = subsentences.size();
                for (int i = 0; i < size; i++) {
                    Function current = subsentences.get(i);
                    for (String method : METHODS) {
                        if (current.validFor(method) && !newmethods.contains(method)) {
                            newmethods.add(method);
                        }
                    }
                }
                // The first required parameter and the test string are passed along with the
                // children.
                function = new FunctionConditional(newmethods, name, message, Prm.toParameter(required.get(0)), subsentences, (String)data.get("test"));
                break;
            }
            case "STORAGE_CLOUD_SAVE":              
                // The cloud types read the first two required entries by index, so a required list
                // shorter than two throws IndexOutOfBoundsException. STORAGE_CLOUD_SAVE also names
                // the storage.
                function = new FunctionCloudStorageSave(methods, name, message, (String)data.get("storage"),Prm.toParameter(required.get(0)),Prm.toParameter(required.get(1)));
                break;
            case "STORAGE_CLOUD_GET":              
                function = new FunctionCloudStorageGet(methods, name, message, Prm.toParameter(required.get(0)),Prm.toParameter(required.get(1)),Str.toList(data.get("outputContext")),(String)data.get("outputName"));
                break;
            case "MESAGGING_CLOUD_SEND":              
                function = new FunctionCloudMessagingSend(methods, name, message, Prm.toParameter(required.get(0)),Prm.toParameter(required.get(1)));
                break;
            case "SQL_INSERT":
                // The SQL_ types carry literal sql text with the same required and optional lists.
                // SQL_INSERT_RECOVER_ID also passes the column.
                function = new SentenceSqlStaticInsert(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional));
                break;
            case "SQL_INSERT_RECOVER_ID":
                function = new SentenceSqlStaticInsertWithId(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional), (String) data.get("column"));
                break;
            case "SQL_UPDATE":
                function = new SentenceSqlStaticUpdate(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional));
                break;
            case "SQL_DELETE":
                function = new SentenceSqlStaticDelete(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional));
                break;
            case "SQL_SELECT_SINGLE":
                function = new SentenceSqlStaticSelectSingle(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "SQL_SELECT_LIST":
                function = new SentenceSqlStaticSelectList(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "SQL_SELECT_MULTIPLE_ROW":
                    function = new SentenceSqlStaticSelectMultipleRow(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            case "SQL_SELECT_SINGLE_ROW":
                function = new SentenceSqlStaticSelectSingleRow(name, message, (String) data.get("sql"), methods, Prm.toList(required), Prm.toList(optional), Str.toList(data.get("outputContext")), (String)data.get("outputName"));
                break;
            default:
                // Any other type throws IllegalArgumentException carrying the type string.
                throw new IllegalArgumentException(type);

        }

        return function;
    }
    
    /**
     * Initialization of fields of output.
     *
     * @param name The name of the field.
     * @param meta The meta data of the field.
     * @param map The set field by HTTP responses.
     */
    void parseOutputField(String name, Map<String, Object> meta, Map<String, Map<String, FieldFormat>> map) {
        // Unlike toField, no type throws here: types missing from FORMATS, STRING included, fall
        // back to DEFAULT.
        String type = (String) meta.get("type");
        // output lists the keys this field is written under, and it must be present: size() on a
        // missing list throws NullPointerException. The keys are not checked against METHODS.
        List<String> output = (List) meta.get("output");
        int size = output.size();
        for (int i = 0; i < size; i++) {
            String current = output.get(i);
            // The per-key map is created on first use, so only keys named by some field appear in
            // the result.
            Map<String, FieldFormat> formats = map.get(current);
            if (formats == null) {
                formats = new HashMap<>();
                map.put(current, formats);
            }
            // One shared formatter instance is stored for every key and field of a type. Example:
            // a DATE field with output [GET, POST] maps under both GET and POST to the same
            // FieldFormatDate built on FMT_DATE.
            FieldFormat format = FORMATS.get(type);
            if (format == null) {
                format = DEFAULT;
            }
            formats.put(name, format);
        }
    }
}
