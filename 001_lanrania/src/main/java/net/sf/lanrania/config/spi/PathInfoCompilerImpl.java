/*
 * Compiles one decoded entity document into an EntityInfo. compile builds the validation functions
 * from "validations" and the SQL sentences from "sentences", then reads "fields", where each entry
 * yields per-method input Field checks and per-method output field types; "primary" and
 * "datasource" complete the EntityInfo, whose context validator and processor share one
 * DatabaseBridge. String "type" keys pick the concrete Field, Function and SentenceSql classes
 * through switches, and ARRAY_ITERATOR entries recurse into nested lists held in the same map.
 * Malformed input surfaces as an exception (IllegalArgumentException, NumberFormatException,
 * ClassCastException or NullPointerException) instead of being skipped.
 */
package net.sf.lanrania.config.spi;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.impl.ContextValidatorSql;
import net.sf.lanrania.context.spi.sql.ContextProcessorSql;
import net.sf.lanrania.context.spi.sql.SentenceSql;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlArrayIterator;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlConstant;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlInsert;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlSelectMultipleRow;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlSelectSingle;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlSelectSingleRow;
import net.sf.lanrania.context.spi.sql.impl.SentenceSqlUpdate;
import net.sf.lanrania.function.Function;
import net.sf.lanrania.function.Parameter;
import net.sf.lanrania.function.spi.impl.FunctionArrayIterator;
import net.sf.lanrania.function.spi.impl.FunctionConstant;
import net.sf.lanrania.function.spi.impl.FunctionEquals;
import net.sf.lanrania.function.spi.impl.FunctionGreaterThan;
import net.sf.lanrania.function.spi.impl.FunctionGreaterThanToday;
import net.sf.lanrania.function.spi.impl.FunctionLessThan;
import net.sf.lanrania.function.spi.impl.FunctionNotEquals;
import net.sf.lanrania.function.spi.impl.FunctionNotZero;
import net.sf.lanrania.function.spi.impl.FunctionRename;
import net.sf.lanrania.function.spi.impl.FunctionScript;
import net.sf.lanrania.function.spi.impl.FunctionSelectSingle;
import net.sf.lanrania.function.spi.impl.FunctionZero;
import net.sf.lanrania.model.EntityInfo;
import net.sf.lanrania.model.Field;
import net.sf.lanrania.model.FieldBoolean;
import net.sf.lanrania.model.FieldDynamicDate;
import net.sf.lanrania.model.FieldNumber;
import net.sf.lanrania.model.FieldStaticDateTime;
import net.sf.lanrania.model.FieldString;
import net.sf.lanrania.model.FieldStructureArray;
import net.sf.lanrania.model.FieldType;
import net.sf.lanrania.regex.RegexCouplig;
import net.sf.lanrania.util.config.database.DatabaseBridge;
import net.sf.lanrania.util.config.database.DatabaseCoupling;
import net.sf.lanrania.util.formatter.impl.OutputFormaterImpl;
import net.sf.lanrania.validator.ValidatorConverter;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PathInfoCompilerImpl implements PathInfoCompiler {
  
  private static final Logger LOGGER = LogManager.getLogger(PathInfoCompilerImpl.class);
  
  /**
   * Method names recognised for input rules; their order fixes the order parseInputField scans
   * them in and the order ARRAY_ITERATOR entries collect methods in.
   */
  private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "GET0", "PATCH"};
  
  /**
   * Shared by every parse; FastDateFormat instances can be used from several threads at once,
   * unlike SimpleDateFormat.
   */
  private static final FastDateFormat FMT_TIME;
  private static final FastDateFormat FMT_DATE;
  private static final FastDateFormat FMT_DATETIME;
  
  static {
    String time = "HH:mm:ss.SSS";
    FMT_TIME = FastDateFormat.getInstance(time);
    
    String date = "yyyy-MM-dd";
    FMT_DATE = FastDateFormat.getInstance(date);
    
    // Quoting T keeps it a literal separator, giving the pattern yyyy-MM-dd'T'HH:mm:ss.SSS.
    String datetime = date + "'T'" + time;
    FMT_DATETIME = FastDateFormat.getInstance(datetime);
  }
  
  @Override
  public EntityInfo compile(ValidatorConverter validatorConverter, Map<String, Object> data) {
    // Arguments evaluate left to right, so validations and sentences are compiled, and can throw,
    // before "fields" is looked at; a document without "fields" still builds both and then yields
    // null.
    return processFields(validatorConverter, data, processValidations(data), processSentences(data));
  }
  
  EntityInfo processFields(ValidatorConverter validatorConverter, Map<String, Object> data, List<Function> function, List<SentenceSql> sentences) {
    // Each value under "fields" must be a map carrying "type", "input" and "output"; both parsers
    // see every field and fill method-keyed maps that start empty.
    Map<String, Object> fields = (Map<String, Object>)data.get("fields");
    if (fields == null) {
      return null;
    }
    
    Map<String, Map<String, Field>> inputFields = new HashMap<>();
    Map<String, Map<String, FieldType>> outputFields = new HashMap<>();
    
    for (Map.Entry<String, Object> entry : fields.entrySet()) {
      String name = entry.getKey();
      Map<String, Object> meta = (Map<String, Object>)entry.getValue();
      
      parseInputField(name, meta, inputFields);
      parseOutputField(name, meta, outputFields);
    }
    
    String primary = (String)data.get("primary");
    // One bridge, looked up by the "datasource" name, is handed to both the SQL context validator
    // and the SQL context processor.
    DatabaseBridge databaseBridge = DatabaseCoupling.getDatabaseBridge((String)data.get("datasource"));
    
    return new EntityInfo(validatorConverter, primary, inputFields, outputFields, new ContextValidatorSql(databaseBridge, function), new ContextProcessorSql(databaseBridge, sentences), new OutputFormaterImpl());
  }
  
  /**
   * Adds the field under each method in METHODS whose "input" entry has a "mandatory" flag, with
   * optional set to the negated flag; a method entry without "mandatory" adds nothing, and "input"
   * itself must be present. Example: input {GET: {mandatory: true}, PUT: {mandatory: false}} puts
   * a non-optional field under GET and an optional one under PUT, each built by its own toField
   * call.
   */
  void parseInputField(String name, Map<String, Object> meta, Map<String, Map<String, Field>> methods) {
    Map<String, Object> input = (Map<String, Object>)meta.get("input");
    for (String method : METHODS) {
      Map<String, Object> methodMeta = (Map<String, Object>)input.get(method);
      if (methodMeta != null) {
        Boolean mandatory = (Boolean)methodMeta.get("mandatory");
        if (mandatory != null) {
          Field field = toField(name, meta, !mandatory.booleanValue());
          if (field != null) {
            Map<String, Field> fields = methods.get(method);
            if (fields == null) {
              // Per-method maps are created on first use, so a method with no input fields has no
              // entry at all.
              methods.put(method, fields = new HashMap<>());
            }
            fields.put(name, field);
          }
        }
      }
    }
  }
  
  /**
   * Builds the member fields of a structure array from a name-to-meta map; members are always
   * built as non-optional, since no "mandatory" flag is read here.
   */
  Map<String, Field> toField(Map<String, Object> meta) {
    Map<String, Field> fields = new HashMap<>();
    for (Map.Entry<String, Object> entry : meta.entrySet()) {
      String name = entry.getKey();
      Map<String, Object> fieldMeta = (Map<String, Object>)entry.getValue();
      fields.put(name, toField(name, fieldMeta, false));
    }
    return fields;
  }
  
  /**
   * Picks the Field class from "type" and reads only the bounds that type uses. FieldType.valueOf
   * throws IllegalArgumentException for an unknown name and NullPointerException when "type" is
   * missing.
   */
  Field toField(String name, Map<String, Object> meta, boolean optional) {
    
    String typeName = (String)meta.get("type");
    FieldType type = FieldType.valueOf(typeName);
    
    switch (type) {
    case TIME: {
      // Static bounds are parsed once, here, into Date objects with the matching pattern; the same
      // holds for DATE and DATETIME below.
      final Date minValue = parse(FMT_TIME, (String)meta.get("minval"));
      final Date maxValue = parse(FMT_TIME, (String)meta.get("maxval"));
      return new FieldStaticDateTime(name, type, optional, minValue, maxValue);
    }
    case DYNAMIC_DATE:
      // Dynamic dates keep their bound strings unparsed for FieldDynamicDate to interpret.
      return new FieldDynamicDate(name, type, optional, (String)meta.get("minval"), (String)meta.get("maxval"));
    case DATE: {
      final Date minValue = parse(FMT_DATE, (String)meta.get("minval"));
      final Date maxValue = parse(FMT_DATE, (String)meta.get("maxval"));
      return new FieldStaticDateTime(name, type, optional, minValue, maxValue);
    }
    case DATETIME: {
      final Date minValue = parse(FMT_DATETIME, (String)meta.get("minval"));
      final Date maxValue = parse(FMT_DATETIME, (String)meta.get("maxval"));
      return new FieldStaticDateTime(name, type, optional, minValue, maxValue);
    }
    case FLOAT: {
      // Numeric bounds are read as strings, e.g. "minval": "0.5" becomes BigDecimal 0.5; a missing
      // bound makes the constructor throw.
      final BigDecimal minValue = new BigDecimal((String)meta.get("minval"));
      final BigDecimal maxValue = new BigDecimal((String)meta.get("maxval"));
      return new FieldNumber<BigDecimal>(name, type, optional, minValue, maxValue);
    }
    case INTEGER: {
      final BigInteger minValue = new BigInteger((String)meta.get("minval"));
      final BigInteger maxValue = new BigInteger((String)meta.get("maxval"));
      return new FieldNumber<BigInteger>(name, type, optional, minValue, maxValue);
    }
    case STRING:
      // Lengths are strings too; Integer.parseInt throws NumberFormatException for a missing or
      // non-numeric value.
      final int minLenth = Integer.parseInt((String)meta.get("minlen"));
      final int maxLength = Integer.parseInt((String)meta.get("maxlen"));
      final String regex = (String)meta.get("regex");
      LOGGER.trace("{} regex to compile: {}", name, regex);
      return new FieldString(name, type, optional, minLenth, maxLength, RegexCouplig.build(regex));
    case BOOLEAN:
      return new FieldBoolean(name, type, optional);
    case STRUCTURE_ARRAY: {
      // "data" holds the nested field metas, compiled by toField(Map).
      final Map<String, Object> sub = (Map<String, Object>)meta.get("data");
      return new FieldStructureArray(name, type, optional, toField(sub));
    }
    
    // Reached by any FieldType constant that has no case above.
    default:
      throw new IllegalArgumentException(typeName);
    }
  }
  
  /**
   * Turns a ParseException into an IllegalArgumentException whose message is the rejected text, so
   * a bad date bound stops compilation.
   */
  Date parse(FastDateFormat parser, String value) {
    try {
      return parser.parse(value);
    }
    catch (ParseException e) {
      throw new IllegalArgumentException(value);
    }
  }
  
  /**
   * Builds one Function per entry under "validations", in list order; a document without the list
   * gives an empty immutable list.
   */
  List<Function> processValidations(Map<String, Object> data) {
    List<Map<String, Object>> validations = (List<Map<String, Object>>)data.get("validations");
    if (validations == null) {
      return Collections.emptyList();
    }
    
    List<Function> functions = new ArrayList<>();
    // Reassigned for every entry, so each function gets its own parameter list.
    List<Parameter> params;
    
    for (int i = 0, size = validations.size(); i < size; i++) {
      Map<String, Object> validation = validations.get(i);
      
      String name = (String)validation.get("name");
      String message = (String)validation.get("message");
      String type = (String)validation.get("type");
      String outputName = (String)validation.get("outputName");
      
      List<String> parameters = (List<String>)validation.get("parameters");
      List<String> methods = (List<String>)validation.get("methods");
      
      // Each parameter string is wrapped in a Parameter; an absent or empty "parameters" gives an
      // empty list, which the fixed-arity types in toFunction then reject.
      if (parameters != null && !parameters.isEmpty()) {
        params = new ArrayList<>();
        for (int j = 0, parameterCount = parameters.size(); j < parameterCount; j++) {
          params.add(new Parameter(parameters.get(j)));
        }
      }
      else {
        params = Collections.emptyList();
      }
      
      functions.add(toFunction(validation, methods, name, message, type, params, outputName));
    }
    
    return functions;
  }
  
  /**
   * Maps "type" to a Function class: LT, GT, EQ and NE need exactly two parameters, GT_TODAY,
   * ZERO, NOT_ZERO and REN exactly one, and the remaining types take the list as it is. A null
   * type throws NullPointerException from the String switch, and an unknown one
   * IllegalArgumentException.
   */
  Function toFunction(Map<String, Object> validation, Collection<String> methods, String name, String message, String type, List<Parameter> parameters, String outputName) {
    Function function;
    
    switch (type) {
    case "LT":
      if (parameters.size() == 2) {
        function = new FunctionLessThan<>(methods, name, message, parameters.get(0), parameters.get(1));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
      }
      break;
      
    case "GT":
      if (parameters.size() == 2) {
        function = new FunctionGreaterThan<>(methods, name, message, parameters.get(0), parameters.get(1));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
      }
      break;
      
    case "GT_TODAY":
      if (parameters.size() == 1) {
        function = new FunctionGreaterThanToday(methods, name, message, parameters.get(0));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
      }
      break;
      
    case "EQ":
      if (parameters.size() == 2) {
        function = new FunctionEquals(methods, name, message, parameters.get(0), parameters.get(1));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
      }
      break;
      
    case "NE":
      if (parameters.size() == 2) {
        function = new FunctionNotEquals(methods, name, message, parameters.get(0), parameters.get(1));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 2");
      }
      break;
      
    case "ZERO":
      if (parameters.size() == 1) {
        function = new FunctionZero(methods, name, message, parameters.get(0));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
      }
      break;
      
    case "NOT_ZERO":
      if (parameters.size() == 1) {
        function = new FunctionNotZero(methods, name, message, parameters.get(0));
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
      }
      break;
      
    case "REN":
      if (parameters.size() == 1) {
        // REN also carries the "outputName" to rename into.
        function = new FunctionRename(methods, name, message, parameters.get(0), outputName);
      }
      else {
        throw new IllegalArgumentException("The number or parameters for function type '" + type + "'(" + name + ") must be 1");
      }
      break;
      
    case "SCRIPT":
      // SCRIPT reads "scriptName" and "functionName" from the entry itself.
      function = new FunctionScript(methods, name, message, parameters, outputName, (String)validation.get("scriptName"), (String)validation.get("functionName"));
      break;
      
    case "ARRAY_ITERATOR":
      // Recurses on this entry's own "validations" list; without that list the iterator gets no
      // children.
      final List<Function> subvalidations = processValidations(validation);
      // The iterator's methods are the union of its children's, in order of first appearance: a
      // child valid for POST followed by one valid for GET and POST gives [POST, GET]. The entry's
      // own "methods" list is not used.
      final List<String> newmethods = new ArrayList<>();
      for (int i = 0, size = subvalidations.size(); i < size; i++) {
        Function current = subvalidations.get(i);
        for (String method : METHODS) {
          if (current.validFor(method) && !newmethods.contains(method)) {
            newmethods.add(method);
          }
        }
      }
      function = new FunctionArrayIterator(newmethods, name, message, parameters, outputName, subvalidations);
      break;
      
    case "CONSTANT":
      // CONSTANT keeps "value" uncast, as the decoder produced it.
      function = new FunctionConstant(methods, name, message, parameters, outputName, validation.get("value"));
      break;
      
    case "SELECT_SINGLE":
      // SELECT_SINGLE also names the "table" it reads from.
      function = new FunctionSelectSingle(methods, name, message, parameters, outputName, (String)validation.get("table"));
      break;
      
    default:
      throw new IllegalArgumentException(type);
      
    }
    
    return function;
  }
  
  /**
   * Builds one SentenceSql per entry under "sentences", in list order; a document without the list
   * gives an empty immutable list.
   */
  List<SentenceSql> processSentences(Map<String, Object> data) {
    List<Map<String, Object>> sentences = (List<Map<String, Object>>)data.get("sentences");
    if (sentences == null) {
      return Collections.emptyList();
    }
    
    List<SentenceSql> result = new ArrayList<>();
    for (int i = 0, size = sentences.size(); i < size; i++) {
      result.add(toSentence(sentences.get(i)));
    }
    
    return result;
  }
  
  /**
   * Reads the shared keys once, then lets "type" pick the sentence class; "required" and
   * "optional" are passed on as the raw lists, null when absent.
   */
  SentenceSql toSentence(Map<String, Object> data) {
    SentenceSql sentence;
    
    String type = (String)data.get("type");
    String name = (String)data.get("name");
    String message = (String)data.get("message");
    
    String table = (String)data.get("table");
    
    List<String> required = (List<String>)data.get("required");
    List<String> optional = (List<String>)data.get("optional");
    
    List<String> methods = (List<String>)data.get("methods");
    
    // A null type throws NullPointerException from the String switch; an unknown one throws
    // IllegalArgumentException.
    switch (type) {
    case "INSERT":
      sentence = new SentenceSqlInsert(name, message, table, methods, required, optional);
      break;
    case "UPDATE":
      sentence = new SentenceSqlUpdate(name, message, table, methods, required, optional);
      break;
    case "SELECT_SINGLE_ROW":
      // The SELECT variants also take the "outputName" their result is stored under.
      sentence = new SentenceSqlSelectSingleRow(name, message, table, methods, required, optional, (String)data.get("outputName"));
      break;
    case "SELECT_SINGLE":
      sentence = new SentenceSqlSelectSingle(name, message, table, methods, required, optional, (String)data.get("outputName"));
      break;
    case "SELECT_MULTIPLE_ROW":
      sentence = new SentenceSqlSelectMultipleRow(name, message, table, methods, required, optional, (String)data.get("outputName"));
      break;
    
    case "ARRAY_ITERATOR":
      // Nested sentences come from this entry's own "sentences" list, and the iterator's methods
      // are collected from them exactly as in toFunction's ARRAY_ITERATOR; no table is passed.
      final List<SentenceSql> subsentences = processSentences(data);
      final List<String> newmethods = new ArrayList<>();
      for (int i = 0, size = subsentences.size(); i < size; i++) {
        SentenceSql current = subsentences.get(i);
        for (String method : METHODS) {
          if (current.validFor(method) && !newmethods.contains(method)) {
            newmethods.add(method);
          }
        }
      }
      sentence = new SentenceSqlArrayIterator(name, message, newmethods, required, optional, subsentences);
      break;
    case "CONSTANT":
      // CONSTANT needs no table or field lists, only "outputName" and the raw "value".
      sentence = new SentenceSqlConstant(name, message, methods, (String)data.get("outputName"), data.get("value"));
      break;
    
    default:
      throw new IllegalArgumentException(type);
    }
    
    return sentence;
  }
  
  /**
   * Registers the field's type under each method named in "output", which must be present; these
   * names are not checked against METHODS. Example: type STRING with output [GET, GET0] adds
   * name→STRING to both the GET and GET0 maps.
   */
  void parseOutputField(String name, Map<String, Object> meta, Map<String, Map<String, FieldType>> outputFields) {
    String typeName = (String)meta.get("type");
    FieldType type = FieldType.valueOf(typeName);
    List<String> output = (List<String>)meta.get("output");
    for (int i = 0, size = output.size(); i < size; i++) {
      String method = output.get(i);
      Map<String, FieldType> fields = outputFields.get(method);
      if (fields == null) {
        fields = new HashMap<>();
        outputFields.put(method, fields);
      }
      fields.put(name, type);
    }
  }
}
