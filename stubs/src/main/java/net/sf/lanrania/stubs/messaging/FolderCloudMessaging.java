// Stand-in for a cloud messaging service, which these machines cannot reach. Appends each message
// as one line to <folder>/<topic>.log, where a run can read what was sent; the folder comes from
// DIRECTORY_MESSAGING (system property, then environment variable), by default
// aguacate-messaging under java.io.tmpdir.
package net.sf.lanrania.stubs.messaging;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import net.sf.lanrania.service.messaging.CloudMessaging;

public class FolderCloudMessaging implements CloudMessaging {

    private final Path folder;

    public FolderCloudMessaging() {
        String value = System.getProperty("DIRECTORY_MESSAGING");
        if (value == null || value.isEmpty()) {
            value = System.getenv("DIRECTORY_MESSAGING");
        }
        folder = value == null || value.isEmpty() ? Paths.get(System.getProperty("java.io.tmpdir"), "aguacate-messaging") : Paths.get(value);
    }

    @Override
    public synchronized void send(String topic, String message) {
        try {
            Files.createDirectories(folder);
            Files.write(folder.resolve(topic + ".log"), (message + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
