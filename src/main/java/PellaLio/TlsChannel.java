package PellaLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** A connection's streams as TLS records through its HandshakeSession. */
final class TlsChannel implements HandshakeListener {
    private final HandshakeSession session;
    private final TlsConfig config;
    private final String connectionId;
    private final InputStream rawIn;
    private byte[] data = new byte[17 * 1024];
    private int position;
    private int count;

    TlsChannel(TlsConfig config, String connectionId, InputStream rawIn, OutputStream rawOut) {
        this.config = config;
        this.connectionId = connectionId;
        this.rawIn = rawIn;
        config.register(connectionId, rawOut);
        session = new HandshakeSession(connectionId, config);
        session.setListener(this);
        session.start();
    }

    @Override
    public void onData(byte[] bytes, int offset, int length) {
        if (count + length > data.length)
            data = Arrays.copyOf(data, 2 * (count + length));
        System.arraycopy(bytes, offset, data, count, length);
        count += length;
    }

    void close() {
        config.unregister(connectionId);
    }

    final InputStream in = new InputStream() {
        private final byte[] buffer = new byte[17 * 1024];

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (position == count) {
                position = count = 0;
                int n = rawIn.read(buffer);
                if (n < 0)
                    return -1;
                session.receiveData(buffer, 0, n);
            }
            int n = Math.min(len, count - position);
            System.arraycopy(data, position, b, off, n);
            position += n;
            return n;
        }
    };

    final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            session.sendData(b, off, len);
        }
    };
}
