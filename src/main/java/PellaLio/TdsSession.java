package PellaLio;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One TDS client of the daemon: PRELOGIN (and TLS), LOGIN7, then SQL batches answered as token streams. */
class TdsSession {
    private static final int PRELOGIN = 0x12, LOGIN7 = 0x10, SQL_BATCH = 0x01, ENCRYPT_ON = 1, ENCRYPT_NOT_SUP = 2;
    /** What a driver sends for its session (SETs, SELECT @@name); a batch of these is answered a line at a time. */
    private static final Pattern SESSION = Pattern.compile("(?i)SET\\s.*|SELECT\\s+@@(\\w+)");
    /** User type (2 or 4 bytes) follows; nullable NVARCHAR(4000), Latin1_General collation; from TDS 7.2 NVARCHAR(MAX). */
    private static final byte[] NVARCHAR = {1, 0, -25, 0x40, 0x1F, 0x09, 0x04, -48, 0x00, 0x34},
            NVARCHAR_MAX = {1, 0, -25, -1, -1, 0x09, 0x04, -48, 0x00, 0x34};

    private final DaemonContext daemon;
    private final Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private int packetSize = 4096;
    private boolean tds72;
    private int type;
    private String database;
    private Object connection;

    TdsSession(DaemonContext daemon, Socket socket) {
        this.daemon = daemon;
        this.socket = socket;
    }

    void run() throws Exception {
        TlsChannel channel = null;
        try {
            socket.setSoTimeout(daemon.getSessionTimeout() * 1000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            byte[] message = read();
            if (message != null && type == PRELOGIN) {
                int encrypt = ENCRYPT_NOT_SUP;
                for (int i = 0; message[i] != -1; i += 5) {
                    if (message[i] == 1)
                        encrypt = message[ByteBuffer.wrap(message).getShort(i + 1)];
                }
                // with a certificate, all that follows goes over TLS unless the client cannot
                encrypt = daemon.getTls().getCertificateInfo() != null && encrypt != ENCRYPT_NOT_SUP
                        ? ENCRYPT_ON : ENCRYPT_NOT_SUP;
                write(new byte[]{0, 0, 11, 0, 6, 1, 0, 17, 0, 1, -1, 15, 0, 7, -48, 0, 0, (byte) encrypt});
                if (encrypt == ENCRYPT_ON) {
                    channel = new TlsChannel(daemon.getTls(), String.valueOf(socket.getRemoteSocketAddress()),
                            new PreloginInput(socket.getInputStream()), new PreloginOutput(socket.getOutputStream()));
                    in = new DataInputStream(channel.in);
                    out = new BufferedOutputStream(channel.out, 32768);
                }
                message = read();
            }
            if (message != null && type == LOGIN7 && login(ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN))) {
                socket.setSoTimeout(daemon.getClientTimeout() * 1000);
                while ((message = read()) != null)
                    write(batch(message).toByteArray());
            }
        } finally {
            if (channel != null)
                channel.close();
            daemon.disconnect(connection);
        }
    }

    private boolean login(ByteBuffer login) throws IOException {
        int version = login.getInt(4);
        tds72 = version >= 0x72000000;
        if (login.getInt(8) >= 512 && login.getInt(8) <= 32767)
            packetSize = login.getInt(8);
        byte[] password = loginField(login, 44);
        for (int i = 0; i < password.length; i++) {
            int b = (password[i] & 0xFF) ^ 0xA5;
            password[i] = (byte) (b >> 4 | (b & 0x0F) << 4);
        }
        String user = new String(loginField(login, 40), StandardCharsets.UTF_16LE);
        Tokens reply = new Tokens();
        try {
            if (!new String(password, StandardCharsets.UTF_16LE).equals(daemon.getPassword(user))) {
                daemon.logInfo(Messages.format("Access denied for user '{0}'.", new Object[]{user}));
                throw Messages.exception("18456", "Login failed for user '{0}'.", new Object[]{user});
            }
            database = daemon.resolveDatabase(user, new String(loginField(login, 68), StandardCharsets.UTF_16LE));
            connection = daemon.connect(database);
        } catch (Exception e) {
            write(reply.error(18456, 14, e.getMessage()).done(2, 0, 0).toByteArray());
            return false;
        }
        daemon.logInfo(Messages.format("User {0} logged in to {1}.", new Object[]{user, database}));
        // ENVCHANGE database, collation and the packet size now written, LOGINACK with the client's TDS version
        reply.env(1, database, "").write(new byte[]{-29, 8, 0, 7, 5, 0x09, 0x04, -48, 0x00, 0x34, 0}, 0, 11);
        reply.env(4, String.valueOf(packetSize), "4096");
        Tokens ack = new Tokens();
        ack.write(1);
        ack.le(Integer.reverseBytes(version), 4);
        ack.ucs2(daemon.getServerName(), 1, 1);
        ack.le(1, 4);
        write(reply.token(0xAD, ack).done(0, 0, 0).toByteArray());
        return true;
    }

    private Tokens batch(byte[] message) {
        Tokens reply = new Tokens();
        if (type != SQL_BATCH) {
            String text = Messages.format("The TDS message type {0} is not supported.", new Object[]{type});
            return reply.error(50000, 16, text).done(2, 0, 0);
        }
        // from TDS 7.2 the SQL text follows the ALL_HEADERS
        int start = tds72 ? ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN).getInt(0) : 0;
        String sql = new String(message, start, message.length - start, StandardCharsets.UTF_16LE);
        String[] lines = sql.trim().split("\\s*\\n\\s*");
        boolean session = Arrays.stream(lines).allMatch(line -> SESSION.matcher(line).matches());
        for (int i = 0; i < (session ? lines.length : 1); i++) {
            int more = session && i < lines.length - 1 ? 1 : 0;
            Matcher m = SESSION.matcher(lines[i]);
            try {
                DaemonContext.Result result = new DaemonContext.Result();
                if (!session) {
                    result = daemon.query(connection, sql);
                } else if (m.matches() && m.group(1) != null) {
                    result.columns = new String[]{""};
                    result.rows.add(new Object[]{daemon.variable(m.group(1))});
                }
                result(reply, result, more);
            } catch (Exception e) {
                reply.error(50000, 16, e.getMessage()).done(2 | more, 0, 0);
            }
        }
        return reply;
    }

    private void result(Tokens reply, DaemonContext.Result result, int more) {
        if (result.columns == null) {
            reply.done(0x10 | more, 0, result.affected);
            return;
        }
        reply.write(0x81);
        reply.le(result.columns.length, 2);
        for (String name : result.columns) {
            reply.le(0, tds72 ? 4 : 2);
            reply.writeBytes(tds72 ? NVARCHAR_MAX : NVARCHAR);
            reply.ucs2(name, 1, 1);
        }
        for (Object[] row : result.rows) {
            reply.write(0xD1);
            for (Object value : row) {
                if (tds72)
                    reply.plp(value == null ? null : String.valueOf(value).getBytes(StandardCharsets.UTF_16LE));
                else if (value == null)
                    reply.le(0xFFFF, 2);
                else
                    reply.ucs2(String.valueOf(value), 2, 2);
            }
        }
        reply.done(0x10 | more, 0xC1, result.rows.size());
    }

    /** Reads one message and its type; null at the end of the stream. */
    private byte[] read() throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        do {
            int first = in.read();
            if (first < 0)
                return null;
            header[0] = (byte) first;
            in.readFully(header, 1, 7);
            byte[] body = new byte[((header[2] & 0xFF) << 8 | header[3] & 0xFF) - 8];
            in.readFully(body);
            message.write(body, 0, body.length);
        } while ((header[1] & 1) == 0);
        type = header[0];
        return message.toByteArray();
    }

    private void write(byte[] message) throws IOException {
        packets(out, 0x04, message, 0, message.length);
    }

    private void packets(OutputStream to, int type, byte[] data, int offset, int length) throws IOException {
        for (int id = 1; id == 1 || length > 0; id++) {
            int n = Math.min(length, packetSize - 8);
            to.write(new byte[]{(byte) type, (byte) (n == length ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id, 0});
            to.write(data, offset, n);
            offset += n;
            length -= n;
        }
        to.flush();
    }

    /** A LOGIN7 text field, as its offset and length say. */
    private static byte[] loginField(ByteBuffer login, int at) {
        int offset = login.getShort(at) & 0xFFFF;
        return Arrays.copyOfRange(login.array(), offset, offset + 2 * (login.getShort(at + 2) & 0xFFFF));
    }

    /** A token stream being written. */
    private final class Tokens extends ByteArrayOutputStream {
        void le(long value, int size) {
            for (int i = 0; i < size; i++)
                write((int) (value >> 8 * i));
        }

        /** UTF-16LE text after its length (characters, unit 1, or bytes, unit 2) in prefix bytes. */
        void ucs2(String s, int prefix, int unit) {
            s = String.valueOf(s);
            s = s.substring(0, Math.min(s.length(), prefix == 1 ? 255 : 4000));
            le(s.length() * unit, prefix);
            writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
        }

        /** A PLP value: its length (all ones for NULL), the bytes as one chunk, and the terminator. */
        void plp(byte[] value) {
            le(value == null ? -1 : value.length, 8);
            if (value == null)
                return;
            if (value.length > 0) {
                le(value.length, 4);
                writeBytes(value);
            }
            le(0, 4);
        }

        Tokens token(int type, Tokens body) {
            write(type);
            le(body.size(), 2);
            writeBytes(body.toByteArray());
            return this;
        }

        /** An ENVCHANGE token: its type, the new and the old value as B_VARCHAR text. */
        Tokens env(int type, String value, String old) {
            Tokens body = new Tokens();
            body.write(type);
            body.ucs2(value, 1, 1);
            body.ucs2(old, 1, 1);
            return token(0xE3, body);
        }

        Tokens error(int number, int severity, String message) {
            Tokens body = new Tokens();
            body.le(number, 4);
            body.write(1);
            body.write(severity);
            body.ucs2(message, 2, 1);
            body.ucs2(daemon.getServerName(), 1, 1);
            body.le(0, tds72 ? 5 : 3);
            return token(0xAA, body);
        }

        Tokens done(int status, int command, long count) {
            write(0xFD);
            le(status, 2);
            le(command, 2);
            le(count, tds72 ? 8 : 4);
            return this;
        }
    }

    /** The socket's input; while TLS is negotiated its records come inside PRELOGIN packets. */
    private static final class PreloginInput extends FilterInputStream {
        private int left;
        private boolean raw;

        PreloginInput(InputStream in) {
            super(new DataInputStream(in));
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (!raw && left == 0) {
                byte[] header = new byte[8];
                ((DataInputStream) in).readFully(header, 0, 1);
                raw = header[0] != PRELOGIN;
                if (raw) {
                    b[off] = header[0];
                    return 1;
                }
                ((DataInputStream) in).readFully(header, 1, 7);
                left = ((header[2] & 0xFF) << 8 | header[3] & 0xFF) - 8;
            }
            int n = in.read(b, off, raw ? len : Math.min(len, left));
            left -= raw ? 0 : Math.max(n, 0);
            return n;
        }
    }

    /** The socket's output; TLS handshake records (and change cipher spec) go out inside PRELOGIN packets. */
    private final class PreloginOutput extends FilterOutputStream {
        PreloginOutput(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (b[off] == 0x16 || b[off] == 0x14)
                packets(out, PRELOGIN, b, off, len);
            else
                out.write(b, off, len);
        }
    }
}
