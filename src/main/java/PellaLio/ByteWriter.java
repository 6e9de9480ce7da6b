package PellaLio;

import java.io.ByteArrayOutputStream;

/** Collects bytes; ints big-endian. */
public class ByteWriter extends ByteArrayOutputStream {
    public void writeByte(int value) {
        write(value);
    }

    public void writeInt(int value) {
        write(value >>> 24);
        write(value >>> 16);
        write(value >>> 8);
        write(value);
    }
}
