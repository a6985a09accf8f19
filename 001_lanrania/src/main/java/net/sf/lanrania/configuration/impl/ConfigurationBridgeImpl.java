/*
 * Loads entity configurations from JSON resources named entity plus ".json", checks their specs
 * header, compiles them, and caches the compiled result per entity. The directory comes from the
 * DIRECTORY_CONFIGURATION system property, then the environment variable of the same name. Without
 * either, resources are read relative to the ConfigurationBridge class and no watcher is
 * registered. With a directory, the instance registers itself with FileSystemObserver, so onUpdate
 * and onDelete refresh or evict cached entries. The cache is copy-on-write: readers use the
 * volatile reference without locking, while writers copy, change and swap it under the instance
 * lock.
 */
package net.sf.lanrania.configuration.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.configuration.ConfigurationBridge;
import net.sf.lanrania.configuration.compiler.ConfigurationCompiler;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;
import net.sf.lanrania.util.filesystem.EventHandler;
import net.sf.lanrania.util.filesystem.FileSystemObserver;
import net.sf.lanrania.util.resource.ResourceLocator;
import net.sf.lanrania.util.resource.impl.ResourceLocatorClassImpl;
import net.sf.lanrania.util.resource.impl.ResourceLocatorFileImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationBridgeImpl implements ConfigurationBridge, EventHandler {

   private static final Logger LOGGER = LogManager.getLogger(ConfigurationBridgeImpl.class);
   private static final Logger LOGGER_FILE = LogManager.getLogger("aguacate.file.configuration");

   private static final String SUFFIX = ".json";
   private static final int SUFFIX_LENGTH = SUFFIX.length();

   private static File DIRECTORY;
   private static final String ENVIRONMENT = "DIRECTORY_CONFIGURATION";

   private static final Map<String, Object> SPECS;

   static {

      assert SUFFIX_LENGTH == SUFFIX.length();

      // The system property wins over the environment variable, and an empty value counts as
      // undefined.
      String temp = System.getProperty(ENVIRONMENT);
      if (temp == null || temp.isEmpty()) {

         temp = System.getenv(ENVIRONMENT);
         if (temp == null || temp.isEmpty()) {
            LOGGER.info("No " + ENVIRONMENT + " defined, using default");
            DIRECTORY = null;
         } else {
            LOGGER.info("using " + ENVIRONMENT + " (env): {}", temp);
            DIRECTORY = new File(temp);
         }

      } else {
         LOGGER.info("using " + ENVIRONMENT + " (prop): {}", temp);
         DIRECTORY = new File(temp);
      }

      // A resource is accepted only if its "specs" entry equals exactly this two-key map.
      final Map<String, Object> spec = new HashMap<>();
      spec.put("kind", "configuration");
      spec.put("format", "1.0");

      SPECS = spec;

   }

   private final ResourceLocator locator;

   private final ConfigurationCompiler compiler;
   /**
    * Volatile, so a map swapped in under the lock becomes visible to readers in get that do not
    * lock.
    */
   private volatile Map<String, Configuration> cache;

   public ConfigurationBridgeImpl(final ConfigurationCompiler compiler) {
      super();

      if (DIRECTORY == null) {
         this.locator = new ResourceLocatorClassImpl(ConfigurationBridge.class);
      } else {
         this.locator = new ResourceLocatorFileImpl(DIRECTORY);
         // File events arrive only in directory mode; class-path configurations are never
         // reloaded.
         FileSystemObserver.watch(DIRECTORY.toPath(), this);
      }

      this.compiler = compiler;
      this.cache = new HashMap<>();
   }

   @Override
   public Configuration load(final String entity) {
      return get(entity);
   }

   Configuration get(final String entity) {

      // The path check runs before the cache lookup. "orders" passes, while "../x" (as
      // "../x.json") and "/etc/x" are refused and answered with null. A null entity throws
      // NullPointerException here.
      if (!isWithinBase(entity.concat(SUFFIX))) {
         LOGGER.warn("Not Found: {}", entity);
         return null;
      }

      Configuration info = cache.get(entity);

      if (info == null) {
         // The second lookup under the lock means concurrent first requests compile an entity only
         // once. Null results are not cached, so a missing entity is looked up through the locator
         // on every request.
         synchronized (this) {
            info = cache.get(entity);
            if (info == null) {
               final String resource = entity.concat(SUFFIX);
               info = load0(resource);
               if (info != null) {
                  LOGGER.trace("original: {}", cache);
                  // Copying before the swap means a reader holding the old reference never sees a
                  // map mid-change.
                  final Map<String, Configuration> temp = new HashMap<>(cache);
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
    * Returns null when the locator has no such resource. Otherwise it decodes, checks specs and
    * compiles, and an IOException is rethrown as IllegalStateException, which the servlet's catch
    * turns into 500.
    */
   Configuration load0(final String file) {
      LOGGER_FILE.info("Loading configuration: {}", file);
      try {

         final InputStream inputStream = locator.open(file);

         final Configuration info;
         if (inputStream == null) {
            LOGGER.warn("Not Found: {}", file);
            info = null;
         } else {

            final Map<String, Object> data;
            try {
               data = checkSpecs(
                     CodecCoupling.jsonCodecBridge().decodeMap(new InputStreamReader(inputStream, StandardCharsets.UTF_8)));
            } finally {
               try {
                  // The stream is closed even when decoding or the specs check throws, and a close
                  // failure is only logged.
                  inputStream.close();
               } catch (IOException e) {
                  LOGGER.warn("when closing a resource", e);
               }
            }

            LOGGER.trace("decoded: {}", data);

            info = compiler.compile(data);

         }

         return info;

      } catch (IOException e) {
         throw new IllegalStateException(e);
      }
   }

   Map<String, Object> checkSpecs(Map<String, Object> data) {
      final Map<String, Object> specs = (Map<String, Object>) data.get("specs");
      // Comparison uses Map.equals, so a missing, extra or different key rejects the file. A
      // "specs" value that is not a map fails the cast with ClassCastException.
      if (specs == null) {
         throw new IllegalArgumentException("no specs");
      }

      if (SPECS.equals(specs)) {
         return data;
      } else {
         throw new IllegalArgumentException("unsupported specs: ".concat(CodecCoupling.jsonCodecBridge().encode(specs)));
      }
   }

   @Override
   public ResourceLocator getLocator() {
      return this.locator;
   }

   // ****************************************
   // interface EventHandler
   // ****************************************

   @Override
   public void onDelete(final Path directory, final Path deleted) {
      // The cache key is the event path's string minus ".json", so an entry is evicted only when
      // that string equals the cached entity name.
      final String file = deleted.toString();
      if (file.endsWith(SUFFIX)) {
         LOGGER_FILE.warn("Removing configuration definition: {}", deleted);
         final String name = removeSufix(file);
         synchronized (this) {
            if (cache.containsKey(name)) {
               final Map<String, Configuration> temp = new HashMap<>(cache);
               temp.remove(name);
               cache = temp;
            }
         }
      } else {
         LOGGER.debug("ignore deleted file: {}", deleted);
      }
   }

   @Override
   public void onUpdate(final Path directory, final Path updated) {
      final String file = updated.toString();
      if (file.endsWith(SUFFIX)) {
         LOGGER_FILE.info("Change detected on configuration: {}", updated);
         final String name = removeSufix(file);
         synchronized (this) {
            // Entries not yet cached are loaded lazily by get. If load0 throws, the copy is
            // discarded and the old entry stays. If it returns null, null is stored, and get
            // treats that as a miss and tries again.
            if (cache.containsKey(name)) { // if already loaded
               final Map<String, Configuration> temp = new HashMap<>(cache);
               temp.put(name, load0(file));
               cache = temp;
            }
         }
      } else {
         LOGGER_FILE.warn("Ignored : {}", updated);
         LOGGER.debug("ignore updated file: {}", updated);
      }
   }

   /**
    * Drops the last SUFFIX_LENGTH (5) characters, so "orders.json" becomes "orders". Callers check
    * endsWith first, so the name is never shorter than the suffix.
    */
   String removeSufix(final String name) {
      return name.substring(0, name.length() - SUFFIX_LENGTH);
   }

   /**
    * Path.startsWith compares whole name elements, so "..a.json" passes while "a/../../b.json",
    * which normalizes to "../b.json", is refused. A string the file system cannot parse as a path
    * is also refused.
    */
   private static boolean isWithinBase(final String resource) {
      try {
         final Path path = Paths.get(resource).normalize();
         return path.getRoot() == null && !path.startsWith("..");
      } catch (InvalidPathException e) {
         return false;
      }
   }
   
}
