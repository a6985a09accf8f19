/*
 * Handles every HTTP request for a configured entity: init logs the artifact version and starts
 * the internal scheduler, destroy stops it, and service routes each request. service loads the
 * entity's Configuration and checks that the method, or its "0" variant for an id-less request, is
 * accepted. It also checks that a body is present or absent as the method requires, and parses any
 * body into a map. Each validate overload turns its input into an InputValidationResponse for
 * processInput, which runs the configuration's context validator and then its context processor,
 * or writes a 400 error body. The 404, 405, 406 and 500 statuses are set in service with no body,
 * and OPTIONS gets 204 with an Allow header.
 */
package net.sf.lanrania;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.configuration.ConfigurationCoupling;
import net.sf.lanrania.context.ContextValidationResult;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionContextServlet;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.http.HttpBodyBuilerCoupling;
import net.sf.lanrania.http.HttpBodyParserCoupling;
import net.sf.lanrania.http.HttpMethods;
import net.sf.lanrania.scheduler.InternalSchedulerCoupling;
import net.sf.lanrania.util.meta.Meta;
import net.sf.lanrania.util.meta.MetaCoupling;
import net.sf.lanrania.util.servlet.ServletUtil;
import net.sf.lanrania.validator.InputValidationResponse;
import net.sf.lanrania.validator.ValidationConversionResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AguacateServlet extends HttpServlet {

   private static final long serialVersionUID = 6335723473241984651L;

   private static final Logger LOGGER = LogManager.getLogger(AguacateServlet.class);
   /**
    * Named loggers, so that startup and per-request logging can be routed or silenced by name
    * apart from the class logger.
    */
   private static final Logger LOGGER_INIT = LogManager.getLogger("aguacate.init");
   private static final Logger LOGGER_REQUEST = LogManager.getLogger("aguacate.request");

   @Override
   public void init() throws ServletException {

      super.init();

      final String group = "net.sf.lanrania";
      final String artifact = "aguacate-servlet";

      final Meta meta = MetaCoupling.get(AguacateServlet.class, group, artifact);
      final String message = group + " & " + artifact + " & " + meta.getVersion();

      this.log(message);
      LOGGER_INIT.info(message);
      
      // The scheduler is started once per servlet instance, after the version is logged, and
      // destroy stops it.
      InternalSchedulerCoupling.start();

   }

   @Override
   public void destroy() {
      super.destroy();
      InternalSchedulerCoupling.stop();
   }

   @Override
   protected void service(final HttpServletRequest request, final HttpServletResponse response) {

      // The guard skips reading the path parts when info logging is off.
      if (LOGGER_REQUEST.isInfoEnabled()) {
         final String servletPath = request.getServletPath();
         final String pathInfo = request.getPathInfo();
         LOGGER_REQUEST.info("request for: {} ~ {}", servletPath, pathInfo);
      }

      final String entity = ServletUtil.getEntity(request);
      final String method = request.getMethod();

      try {

         // A null configuration means the entity could not be resolved: either no resource exists
         // or its name normalizes outside the configuration base. That gives 404. A resource that
         // fails to load or compile throws instead and ends in the catch as 500.
         Configuration configuration = ConfigurationCoupling.load(entity);
         if (configuration == null) {

            response.setStatus(HttpServletResponse.SC_NOT_FOUND);

         } else {

            // Methods that accept path parameters branch on whether an id was found in the path.
            if (HttpMethods.acceptsPathParameters(method)) {
               final String id = ServletUtil.getId(request);

               if (id == null) {

                  // Without an id, only methods whose path parameter is optional go on, and they
                  // are looked up under the method name plus '0'. For example "GET" becomes
                  // "GET0", so the configuration enables the id-less form under its own key.
                  if (HttpMethods.optionalPathParameters(method)) {
                     String method0 = method + '0';

                     if (configuration.accepts(method0)) {

                        final String contentType = request.getContentType();
                        if (HttpMethods.acceptsBodyRequest(method0)) {

                           // A body method needs both a non-empty content type and a positive
                           // length. getContentLengthLong returns -1 when the length is unknown,
                           // so such a request is also refused with 406.
                           if (contentType == null || contentType.isEmpty() || request.getContentLengthLong() <= 0) {
                              response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                           } else {

                              Map<String, Object> body = HttpBodyParserCoupling.defaultInstance().parse(request);
                              // A null result from the parser means the body could not be turned
                              // into a map, and that is also 406.
                              if (body == null) {
                                 response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                              } else {
                                 // The null id selects the six-argument overload, so the validator
                                 // still receives the body.
                                 validate(configuration, method0, request, response, null, body);
                              }

                           }

                        } else {
                           // A method without a body must send no content type and no content. It
                           // then goes to the four-argument overload, which does not call the
                           // validator converter.
                           if ((contentType == null || contentType.isEmpty()) && request.getContentLengthLong() <= 0) {
                              validate(configuration, method0, request, response);
                           } else {
                              response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                           }
                        }

                     } else {
                        // OPTIONS is answered here only when it is not itself configured for the
                        // entity; any other unconfigured method gets 405.
                        if ("OPTIONS".equals(method)) {
                           response.setHeader("Allow", toHeaderValue(configuration));
                           response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                        } else {
                           response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                        }

                     }

                  } else {
                     // A method that accepts path parameters but does not allow leaving them out
                     // cannot be served without an id, and that gives 500.
                     response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                  }

               } else {
                  
                  // With an id present, the method is looked up under its plain name.
                  if (configuration.accepts(method)) {

                     final String contentType = request.getContentType();
                     if (HttpMethods.acceptsBodyRequest(method)) {

                        // On this path only the content type is required; the content length is
                        // left to the parser.
                        if (contentType == null || contentType.isEmpty()) {
                           response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                        } else {

                           Map<String, Object> body = HttpBodyParserCoupling.defaultInstance().parse(request);
                           if (body == null) {
                              response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                           } else {
                              validate(configuration, method, request, response, id, body);
                           }

                        }

                     } else {
                        if ((contentType == null || contentType.isEmpty()) && request.getContentLengthLong() <= 0) {
                           // The String overload passes the id with an empty body map to the
                           // validator.
                           validate(configuration, method, request, response, id);
                        } else {
                           response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                        }
                     }

                  } else {
                     if ("OPTIONS".equals(method)) {
                        response.setHeader("Allow", toHeaderValue(configuration));
                        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                     } else {
                        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                     }
                  }

               }

            } else {
               // Methods that never take path parameters are looked up under their plain name.
               if (configuration.accepts(method)) {

                  if (HttpMethods.acceptsBodyRequest(method)) {

                     String contentType = request.getContentType();
                     if (contentType == null || contentType.isEmpty() || request.getContentLengthLong() <= 0) {
                        response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                     } else {

                        Map<String, Object> body = HttpBodyParserCoupling.defaultInstance().parse(request);
                        if (body == null) {
                           response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
                        } else {
                           validate(configuration, method, request, response, body);
                        }

                     }

                  } else {
                     // A method without a body goes straight to the four-argument overload here,
                     // with no check of content type or length.
                     validate(configuration, method, request, response);
                  }

               } else {
                  if ("OPTIONS".equals(method)) {
                     response.setHeader("Allow", toHeaderValue(configuration));
                     response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                  } else {
                     response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                  }

               }

            }

         }

      } catch (RuntimeException | IOException e) {
         // Failures from loading, parsing, validating or processing all end here as 500. If the
         // response was already committed, the container ignores the new status.
         LOGGER.error("{}, {}", entity, method, e);
         response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }

   }

   /**
    * Builds the Allow value: OPTIONS first, then each configured method in order, with "GET0" and
    * "GET" folded into a single "GET". For example, methods GET0, GET and POST give "OPTIONS, GET,
    * POST".
    */
   String toHeaderValue(Configuration configuration) {
      final String[] allowed = configuration.methods();
      final StringBuilder builder = new StringBuilder("OPTIONS");
      boolean get = false;
      for (String current : allowed) {
         // The flag keeps GET from being listed twice when both "GET" and "GET0" are configured.
         if ("GET0".equals(current)) {
            if (!get) {
               get = true;
               builder.append(", ");
               builder.append("GET");
            }
         } else if ("GET".equals(current)) {
            if (!get) {
               get = true;
               builder.append(", "); builder.append(current);
            }
         } else {
            // Any other name, including other "0" variants, is appended as it stands.
            builder.append(", "); builder.append(current);
         }
      }
      
      return builder.toString();
   }
   
   /**
    * Builds the InputValidationResponse directly from a new empty HashMap and null, without
    * calling the method's validator converter. processInput then starts from an empty, mutable
    * context.
    */
   void validate(final Configuration configuration, final String method, HttpServletRequest request, HttpServletResponse response) throws IOException {
      LOGGER.info("GET0: {}", method);
      processInput(configuration, method, new InputValidationResponse(new HashMap<>(), null), request, response);
   }

   void validate(final Configuration configuration, final String method, HttpServletRequest request, HttpServletResponse response, final String id) throws IOException {
      LOGGER.info("GET, DELETE: {}", method);
      // Collections.emptyMap() stands in for the body, so the validator sees only the id.
      processInput(configuration, method, configuration.getValidatorConverter(method).validate(id, Collections.emptyMap()), request, response);
   }

   void validate(final Configuration configuration, final String method, HttpServletRequest request, HttpServletResponse response, final String id, final Map<String, Object> body) throws IOException {
      LOGGER.info("PUT, DELETE: {}, {}", method, id);
      processInput(configuration, method, configuration.getValidatorConverter(method).validate(id, body), request, response);
   }
   
   void validate(final Configuration configuration, final String method, HttpServletRequest request, HttpServletResponse response, final Map<String, Object> body) throws IOException {
      LOGGER.info("POST: {}", method);
      // The one-argument validator form receives only the body, since these methods carry no id.
      processInput(configuration, method, configuration.getValidatorConverter(method).validate(body), request, response);
   }
   
   /**
    * Turns a validation result into a response. On success the context validator runs and then the
    * context processor, which is given the method's output fields. On failure a JSON-like map is
    * built and written with status 400.
    */
   void processInput(final Configuration configuration, final String method, final InputValidationResponse validationResponse, HttpServletRequest request, HttpServletResponse response) throws IOException {
      if (validationResponse.isSuccess()) {
         final Map<String, Object> context = validationResponse.getContext();

         LOGGER.trace("initial context: {}", context);

         // The function context wraps configuration, method, request and response for the
         // validator and processor. It is closed in the finally block on both branches, and a
         // close failure is only logged, so it never replaces the outcome.
         final FunctionContext functionContext = new FunctionContextServlet(configuration, method, request, response);
         try {
            final ContextValidationResult result = configuration.getContextValidator().validate(functionContext, method, context);
            if (result.isSuccess()) {
               configuration.getContextProcessor().process(functionContext, method, context, configuration.getOutputFields(method));
            } else {
               // The status is set before the body is built, because once the body is written the
               // response may be committed. For two failed rules the body is
               // {"type":"RULE","rules":[m1,m2]}, with messages in the order of the errors.
               response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
               final Map<String, Object> map = new HashMap<>();
               map.put("type", "RULE");

               final List<String> rules = new ArrayList<>();
               final List<FunctionEvalResult> errors = result.getErrors();
               LOGGER.trace("errors: {}", errors);
               for (final FunctionEvalResult error : errors) {
                  rules.add(error.getMessage());
               }

               map.put("rules", rules);
               HttpBodyBuilerCoupling.defaultInstance().build(response, map);
            }
         } finally {
            try {
               functionContext.close();
            } catch (IOException e) {
               LOGGER.error("al cerrar los recursos", e);
            }
         }

      } else {
         // The field failures are reported with the same status but a different type. For example,
         // a failing "email" entry gives {"type":"VALIDATION","validations":{"email":message}},
         // one entry per key of the failures map.
         response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
         final Map<String, Object> map = new HashMap<>();
         map.put("type", "VALIDATION");

         final Map<String, Object> validations = new HashMap<>();
         final Map<String, ValidationConversionResult> failures = validationResponse.getFailures();
         LOGGER.trace("failures: {}", failures);
         for (final Map.Entry<String, ValidationConversionResult> entry : failures.entrySet()) {
            validations.put(entry.getKey(), entry.getValue().getMessage());
         }

         map.put("validations", validations);
         HttpBodyBuilerCoupling.defaultInstance().build(response, map);
      }
   }

}
