package PellaLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;
import java.util.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManifestAwareReaderTest {
    @TempDir
    Path dir;

    /** A jar made by the JDK's jar tool with a manifest and two files. */
    private Path makeJar() throws Exception {
        Path content = Files.createDirectories(dir.resolve("content/docs"));
        Files.writeString(content.resolve("b.txt"), "bee");
        Files.writeString(content.getParent().resolve("a.txt"), "ay");
        Path manifest = Files.writeString(dir.resolve("manifest.txt"), "Main-Class: demo.Main\n");
        Path jar = dir.resolve("demo.jar");
        int rc = ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err, "--create", "--file",
                jar.toString(), "--manifest", manifest.toString(), "-C", content.getParent().toString(), ".");
        assertEquals(0, rc);
        return jar;
    }

    @Test
    void readsTheManifestAndExtractsWithTheNewOne() throws Exception {
        Path jar = makeJar();
        ManifestAwareReader reader = new ManifestAwareReader(jar.toString(), null);
        reader.loadManifest();
        String stored = reader.getManifest();
        assertTrue(stored.contains("Main-Class: demo.Main"), stored);

        String text = "Manifest-Version: 1.0\nMain-Class: other.Main\n";
        reader.setManifest(text);
        Path out = dir.resolve("out");
        reader.extract(out.toString());
        assertEquals("ay", Files.readString(out.resolve("a.txt")));
        assertEquals("bee", Files.readString(out.resolve("docs/b.txt")));
        assertEquals(text, Files.readString(out.resolve("META-INF/MANIFEST.MF")));

        reader.setManifest("");
        Path asStored = dir.resolve("stored");
        reader.extract(asStored.toString());
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            byte[] bytes = zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes();
            assertArrayEquals(bytes, Files.readAllBytes(asStored.resolve("META-INF/MANIFEST.MF")));
        }
        assertEquals("bee", Files.readString(asStored.resolve("docs/b.txt")));
    }

    @Test
    void busyWhileExtractingAndResetClearsTheManifest() throws Exception {
        ManifestAwareReader reader = new ManifestAwareReader(makeJar(), null) {
            @Override
            protected void readEntry(int index) throws ComponentException {
                setManifest("changed");
            }
        };
        reader.loadManifest();
        ComponentException busy = assertThrows(ComponentException.class,
                () -> reader.extract(dir.resolve("out").toString()));
        assertEquals("125", busy.getCode());
        assertEquals("Component is busy.", busy.getMessage());
        assertTrue(reader.getManifest().contains("Main-Class: demo.Main"));

        // the failed extraction leaves the component idle
        reader.setManifest("Manifest-Version: 1.0\n");
        reader.reset();
        assertEquals("", reader.getManifest());
    }

    @Test
    void missingArchiveRaises() throws Exception {
        Path missing = dir.resolve("missing.jar");
        ComponentException error = assertThrows(ComponentException.class,
                () -> new ManifestAwareReader(missing.toString(), null).loadManifest());
        assertTrue(error.getMessage().contains("missing.jar"), error.getMessage());
    }
}
