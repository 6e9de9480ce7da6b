package PellaLio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the zip archive named by its source (a path) and extracts its entries into a folder.
 */
public abstract class ArchiveComponent {
    public static final int MODE_FILE = 0;
    public static final int MODE_DIRECTORY = 1;

    protected ArchiveOwner owner;
    /** 0 idle, 2 an extraction is running. */
    protected int state;
    /** In raw mode every entry is extracted as stored. */
    protected boolean raw;
    protected Vector<ArchiveEntry> entries = new Vector<>();
    protected Targets targets = new Targets();
    private final Object source;
    private Charset encoding = StandardCharsets.UTF_8;
    private ZipFile zip;

    /** Where each entry is extracted: target i belongs to entry i. */
    protected static class Targets extends ArrayList<Target> {
        public Target getTarget(int index) {
            return get(index);
        }

        public String getTargetPath(int index) {
            return get(index).path;
        }
    }

    /** An entry's target path and whether it is a file or a directory. */
    protected record Target(String path, int mode) {
        public int getMode() {
            return mode;
        }
    }

    /** The source names the archive (a String, Path or File); this component reads no settings. */
    public ArchiveComponent(Object source, Object settings) {
        this.source = source;
    }

    /** Adds one ArchiveEntry to `entries`; loadManifest fills it in. */
    protected abstract void createEntry();

    public void setEncoding(String value) {
        encoding = Charset.forName(value);
    }

    /** Reads the archive's entry list. */
    public void loadManifest() throws ComponentException {
        entries.clear();
        try (ZipFile archive = new ZipFile(source.toString())) {
            for (ZipEntry zipEntry : Collections.list(archive.entries())) {
                createEntry();
                ArchiveEntry entry = entries.lastElement();
                entry.archive = source.toString();
                entry.path = zipEntry.getName();
                entry.extraData = zipEntry.getExtra();
                entry.charset = encoding;
            }
        } catch (IOException e) {
            reportError(e);
        }
    }

    /** Extracts every listed entry into the folder, each through readEntry. */
    public void extract(String folder) throws ComponentException {
        Path root = Path.of(folder).toAbsolutePath().normalize();
        targets.clear();
        for (ArchiveEntry entry : entries)
            targets.add(new Target(root.resolve(entry.getPath()).toString(),
                    entry.getPath().endsWith("/") ? MODE_DIRECTORY : MODE_FILE));
        state = 2;
        try (ZipFile archive = new ZipFile(source.toString())) {
            zip = archive;
            for (int index = 0; index < entries.size(); index++)
                readEntry(index);
        } catch (IOException e) {
            reportError(e);
        } finally {
            zip = null;
            state = 0;
        }
    }

    /** Copies entry `index` as stored to its target. */
    protected void readEntry(int index) throws ComponentException {
        try {
            Path target = createTarget(targets.getTargetPath(index), targets.getTarget(index).getMode());
            if (target != null) {
                try (InputStream in = zip.getInputStream(zip.getEntry(entries.elementAt(index).getPath()))) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            reportError(e);
        }
    }

    /** Writes `text` in the encoding to the target in place of the entry's stored content. */
    protected void extractEntry(String content, String text, String path, int mode, int index, byte[] extraData)
            throws IOException {
        Path target = createTarget(path, mode);
        if (target != null)
            Files.write(target, text.getBytes(encoding));
    }

    /** Creates a directory target and returns null, or the parent folder of a file target and the file. */
    private static Path createTarget(String path, int mode) throws IOException {
        Path target = Path.of(path);
        Files.createDirectories(mode == MODE_DIRECTORY ? target : target.getParent());
        return mode == MODE_DIRECTORY ? null : target;
    }

    public void reset() throws ComponentException {
        entries.clear();
        targets.clear();
    }

    protected void raiseError(int code, String message) throws ComponentException {
        throw new ComponentException(String.valueOf(code), Messages.get(message));
    }

    protected void reportError(IOException e) throws ComponentException {
        raiseError(101, Messages.format("Archive error: {0}", new Object[] {e}));
    }

    protected String prepareString(String value) {
        return value == null ? "" : value;
    }
}
