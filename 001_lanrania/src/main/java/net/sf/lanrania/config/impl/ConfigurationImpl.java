/*
 * Serves entity configuration from JSON resources named after the entity, compiling each one at
 * most once per cache entry. Lookups go through get, which loads the entity name plus ".json" via
 * the locator, decodes it with the JSON codec and hands the map to the PathInfoCompiler; the
 * public accessors then read from the resulting EntityInfo. When a directory is configured, a
 * file-system watcher calls onDelete and onUpdate, which drop or reload entries already cached.
 * The cache is copy-on-write: writers build and swap in a new map under the instance lock, while
 * readers read the volatile reference without locking.
 */
package net.sf.lanrania.config.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.config.Configuration;
import net.sf.lanrania.config.spi.PathInfoCompiler;
import net.sf.lanrania.context.ContextProcessor;
import net.sf.lanrania.context.ContextValidator;
import net.sf.lanrania.model.EntityInfo;
import net.sf.lanrania.model.FieldType;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;
import net.sf.lanrania.util.filesystem.EventHandler;
import net.sf.lanrania.util.filesystem.FileSystemObserver;
import net.sf.lanrania.util.formatter.OutputFormater;
import net.sf.lanrania.util.resource.ResourceLocator;
import net.sf.lanrania.util.resource.impl.ResourceLocatorClassImpl;
import net.sf.lanrania.util.resource.impl.ResourceLocatorFileImpl;
import net.sf.lanrania.validator.InputValidator;
import net.sf.lanrania.validator.ValidatorConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationImpl implements Configuration, EventHandler {
  
  private static final Logger LOGGER = LogManager.getLogger(ConfigurationImpl.class);
  
  private static final String SUFFIX = ".json";
  private static final int SUFFIX_LENGTH = SUFFIX.length();
  private static final String ENVIRONMENT = "DIRECTORY_CONFIGURATION";
  /**
   * Resolved once at class load: the system property wins over the environment variable of the
   * same name, an empty value counts as unset, and null means configuration is read from the
   * classpath.
   */
  private static File DIRECTORY;
  static {
    // Checked only when assertions are enabled; removeSufix depends on SUFFIX_LENGTH matching the
    // suffix.
    assert SUFFIX_LENGTH == 5 : SUFFIX;
    
    String temp = System.getProperty(ENVIRONMENT);
    if (temp != null && !temp.isEmpty()) {
      LOGGER.info("using " + ENVIRONMENT + " (prop): {}", temp);
      DIRECTORY = new File(temp);
    }
    else {
      
      temp = System.getenv(ENVIRONMENT);
      if (temp != null && !temp.isEmpty()) {
        LOGGER.info("using " + ENVIRONMENT + " (env): {}", temp);
        DIRECTORY = new File(temp);
      }
      else {
        LOGGER.info("No " + ENVIRONMENT + " defined, using default");
        DIRECTORY = null;
      }
    }
  }
  
  private final ResourceLocator locator;
  private final PathInfoCompiler compiler;
  private final ValidatorConverter validatorConverter;
  
  /**
   * After construction this map is replaced, not mutated: each change fills a fresh HashMap and
   * assigns it here, so a reader holding the old reference sees a map nobody writes to any more.
   */
  private volatile Map<String, EntityInfo> cache;
  
  public ConfigurationImpl(PathInfoCompiler compiler, ValidatorConverter validatorConverter) {
    super();
    
    // Without a directory, resources resolve relative to this class and this constructor registers
    // no watcher.
    if (DIRECTORY == null) {
      locator = new ResourceLocatorClassImpl(ConfigurationImpl.class);
    }
    else {
      locator = new ResourceLocatorFileImpl(DIRECTORY);
      // From here on, file events in DIRECTORY reach onDelete and onUpdate on this instance.
      FileSystemObserver.watch(DIRECTORY.toPath(), this);
    }
    
    this.compiler = compiler;
    this.validatorConverter = validatorConverter;
    
    cache = new HashMap<>();
  }
  
  @Override
  public boolean accepts(String entity, String method) {
    EntityInfo info = get(entity);
    return info != null && info.accepts(method);
  }
  
  @Override
  public InputValidator inputValidator(String entity, String method) {
    return get(entity).getValidatorConverter(method);
  }
  
  @Override
  public ContextValidator contextValidator(String entity, String method) {
    return get(entity).getContextValidator();
  }
  
  @Override
  public ContextProcessor contextProcessor(String entity, String method) {
    return get(entity).getContextProcessor();
  }
  
  @Override
  public OutputFormater outputFormater(String entity, String method) {
    return get(entity).getOutputFormater();
  }
  
  @Override
  public Map<String, FieldType> outputFields(String entity, String method) {
    // Output field types are grouped by method; a method with no output fields yields null.
    return get(entity).getOutputFields().get(method);
  }
  
  EntityInfo get(String entity) {
    // Fast path: a hit needs no lock because the volatile map is never modified after publication.
    EntityInfo info = cache.get(entity);
    if (info == null) {
      synchronized (this) {
        // Re-reading under the lock means two threads missing the same entity compile it only
        // once.
        info = cache.get(entity); // double checked!!!
        if (info == null) {
          String resource = entity.concat(SUFFIX);
          info = load0(resource);
          // A missing resource is not cached, so each later lookup for that entity asks the
          // locator again and logs another warning.
          if (info != null) {
            LOGGER.trace("original: {}", cache);
            // Copy, add, then publish, leaving the old map untouched for readers still using it.
            final Map<String, EntityInfo> temp = new HashMap<>(cache);
            temp.put(entity, info);
            LOGGER.trace("new: {}", temp);
            cache = temp;
          }
        }
      }
    }
    
    return info;
  }
  
  /**
   * Returns null when the locator finds nothing; otherwise decodes the stream as UTF-8 JSON and
   * compiles it. An IOException from opening or decoding becomes an IllegalStateException, while a
   * failure on close is only logged, so an already decoded document is still compiled.
   */
  EntityInfo load0(String file) {
    try {
      InputStream inputStream = locator.open(file);
      EntityInfo info;
      if (inputStream == null) {
        LOGGER.warn("Not Found: {}", file);
        info = null;
      }
      else {
        Map<String, Object> data;
        try {
          data = CodecCoupling.jsonCodecBridge().decodeMap(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }
        finally {
          try {
            inputStream.close();
          }
          catch (IOException e) {
            LOGGER.warn("when closing a resource", e);
          }
        }
        LOGGER.trace("decoded: {}", data);
        info = compiler.compile(validatorConverter, data);
      }
      return info;
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
  
  @Override
  public String[] methods(String entity) {
    return get(entity).methods();
  }
  
  @Override
  public ResourceLocator getLocator() {
    return locator;
  }
  
  @Override
  public void onDelete(Path directory, Path deleted) {
    String file = deleted.toString();
    if (file.endsWith(SUFFIX)) {
      String name = removeSufix(file);
      synchronized (this) {
        if (cache.containsKey(name)) {
          final Map<String, EntityInfo> temp = new HashMap<>(cache);
          temp.remove(name);
          cache = temp;
        }
      }
    }
    else {
      LOGGER.debug("ignore deleted file: {}", deleted);
    }
  }
  
  @Override
  public void onUpdate(Path directory, Path updated) {
    String file = updated.toString();
    if (file.endsWith(SUFFIX)) {
      String name = removeSufix(file);
      synchronized (this) {
        if (cache.containsKey(name)) {
          final Map<String, EntityInfo> temp = new HashMap<>(cache);
          temp.put(name, load0(file));
          cache = temp;
        }
      }
    }
    else {
      LOGGER.debug("ignore updated file: {}", updated);
    }
  }
  
  /**
   * Expects a name ending in SUFFIX: "user.json" (9 chars) becomes substring(0, 4) = "user".
   */
  String removeSufix(String name) {
    return name.substring(0, name.length() - SUFFIX_LENGTH);
  }
  
}
