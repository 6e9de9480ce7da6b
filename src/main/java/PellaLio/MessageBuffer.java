package PellaLio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Big-endian reads from a byte array, or writes to a growing one.
 */
class MessageBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteBuffer in;

    public MessageBuffer() {
        in = null;
    }

    public MessageBuffer(byte[] data) {
        in = ByteBuffer.wrap(data);
    }

    public void writeByte(int b) {
        out.write(b);
    }

    public void writeInt(int v) {
        writeBytes(ByteBuffer.allocate(4).putInt(v).array());
    }

    public void writeBytes(byte[] data) {
        out.writeBytes(data);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public int readByte() {
        return in.get() & 0xFF;
    }

    public int readInt() {
        return in.getInt();
    }

    public byte[] readBytes(int n) {
        byte[] b = new byte[n];
        in.get(b);
        return b;
    }
}
