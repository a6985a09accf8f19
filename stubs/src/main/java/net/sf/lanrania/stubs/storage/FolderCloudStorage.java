// Stand-in for a cloud storage, which these machines cannot reach. Keeps each text as a file
// <folder>/<storage>/<name>; the folder comes from DIRECTORY_STORAGE (system property, then
// environment variable), by default aguacate-storage under java.io.tmpdir.
package net.sf.lanrania.stubs.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sf.lanrania.service.storage.CloudStorage;

public class FolderCloudStorage implements CloudStorage {

    private final Path folder;

    public FolderCloudStorage() {
        String value = System.getProperty("DIRECTORY_STORAGE");
        if (value == null || value.isEmpty()) {
            value = System.getenv("DIRECTORY_STORAGE");
        }
        folder = value == null || value.isEmpty() ? Paths.get(System.getProperty("java.io.tmpdir"), "aguacate-storage") : Paths.get(value);
    }

    @Override
    public void save(String storage, String name, String content) {
        try {
            Path file = folder.resolve(storage).resolve(name);
            Files.createDirectories(file.getParent());
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String get(String storage, String name) {
        try {
            Path file = folder.resolve(storage).resolve(name);
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
