package PellaLio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipFile;

/**
 * One entry of a zip archive: its path, its zip extra field and its content.
 */
public class ArchiveEntry {
    String archive;
    String path;
    byte[] extraData;
    Charset charset;

    public String getPath() {
        return path;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    /** The entry's content read from the archive as text in the component's encoding. */
    public String getContent() throws ComponentException {
        try (ZipFile zip = new ZipFile(archive); InputStream in = zip.getInputStream(zip.getEntry(path))) {
            return new String(in.readAllBytes(), charset);
        } catch (IOException e) {
            throw new ComponentException("101", Messages.format("Archive error: {0}", new Object[] {e}));
        }
    }
}
