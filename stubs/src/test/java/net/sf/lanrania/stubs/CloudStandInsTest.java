package net.sf.lanrania.stubs;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.configuration.compiler.ConfigurationCompilerImpl;
import net.sf.lanrania.function.FunctionContextServlet;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CloudStandInsTest {

    @Test
    public void cloudFunctionsReachTheStandIns() throws Exception {
        final Path folder = Files.createTempDirectory("cloud");
        // FolderCloudStorage and FolderCloudMessaging read these only in their constructors, so
        // the values must be in place before those objects are created.
        System.setProperty("DIRECTORY_STORAGE", folder.resolve("storage").toString());
        System.setProperty("DIRECTORY_MESSAGING", folder.resolve("messaging").toString());
        // Single quotes become double quotes to make JSON. The chain: l puts "docs" into store, w
        // saves t ("hi") as docs/note, r reads store/s back into back, and m sends back on topic
        // s.
        final Configuration configuration = new ConfigurationCompilerImpl().compile(CodecCoupling.jsonCodecBridge().decodeMap(new StringReader((
                "{'fields': {}, 'validations': [{'type': 'CONNECTOR_CALL', 'name': 'c', 'methods': ['PUT'], 'connectorName': 'echo', 'parameters': ['s'], 'outputName': 'answer'}],"
                + " 'sentences': [{'type': 'LITERAL_STRING', 'name': 'l', 'methods': ['PUT'], 'value': 'docs', 'outputName': 'store'},"
                + " {'type': 'STORAGE_CLOUD_SAVE', 'name': 'w', 'methods': ['PUT'], 'storage': 'docs', 'required': ['s', 't']},"
                + " {'type': 'STORAGE_CLOUD_GET', 'name': 'r', 'methods': ['PUT'], 'required': ['store', 's'], 'outputName': 'back'},"
                + " {'type': 'MESAGGING_CLOUD_SEND', 'name': 'm', 'methods': ['PUT'], 'required': ['s', 'back']}]}").replace('\'', '"'))));
        // A mutable map, because validation and processing add answer and back to it.
        final Map<String, Object> context = new java.util.HashMap<>(Map.of("s", "note", "t", "hi"));
        final FunctionContextServlet functionContext = new FunctionContextServlet(configuration, "PUT", new MockHttpServletRequest(), new MockHttpServletResponse());
        // Validation runs before processing; the CONNECTOR_CALL validation is what puts answer
        // into the context.
        configuration.getContextValidator().validate(functionContext, "PUT", context);
        configuration.getContextProcessor().process(functionContext, "PUT", context, null);
        // Only s is passed because the call's parameters list only s; names come sorted and
        // comma-joined from the echo.
        assertEquals("{connector=echo, parameters={s=note}, names=s}", context.get("answer").toString());
        assertEquals("hi", context.get("back"));
        // Each message is one line, so a single send leaves "hi" plus the line separator in
        // note.log.
        assertEquals("hi" + System.lineSeparator(), new String(Files.readAllBytes(folder.resolve("messaging/note.log")), StandardCharsets.UTF_8));
    }

}
