package PellaLio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves one TDS client of the remoting daemon: PRELOGIN (TLS inside PRELOGIN packets when both
 * sides want it), LOGIN7, then SQL batches answered as COLMETADATA/ROW/DONE with text columns.
 */
final class TdsProtocol {
    /** What the daemon does for its TDS clients. */
    interface Backend {
        /** Checks user, password and database (empty: the user's); returns the database, or throws the refusal. */
        String login(String user, String password, String database) throws Exception;

        /** Runs SQL on the database: a query fills rows, column names first; returns the row count. */
        long query(String database, String sql, List<String[]> rows) throws Exception;

        /** The value of a setting asked for as SELECT @@name, or null. */
        Object variable(String name);
    }

    private static final int PRELOGIN = 0x12, LOGIN7 = 0x10, SQL_BATCH = 0x01;
    private static final int ENCRYPT_ON = 1, ENCRYPT_NOT_SUP = 2;
    /** The statements a driver sends for its session: a batch of these is answered a line at a time. */
    private static final Pattern SESSION = Pattern.compile("(?i)SET\\s.*|SELECT\\s+@@(\\w+)");

    private final TlsConfig tls;
    private final String serverName;
    private final Backend backend;
    private DataInputStream in;
    private OutputStream out;
    private int packetSize = 4096;
    private boolean tds72;
    private int type;

    /** tls is null, or has no certificate, when the daemon offers no TLS. */
    TdsProtocol(TlsConfig tls, String serverName, Backend backend) {
        this.tls = tls;
        this.serverName = serverName;
        this.backend = backend;
    }

    void serve(InputStream rawIn, OutputStream rawOut, String connectionId) throws IOException {
        in = new DataInputStream(rawIn);
        out = rawOut;
        TlsChannel channel = null;
        try {
            byte[] message = readMessage();
            int encrypt = ENCRYPT_NOT_SUP;
            if (message != null && type == PRELOGIN) {
                for (int i = 0; message[i] != (byte) 0xFF; i += 5) {
                    if (message[i] == 1)
                        encrypt = message[ByteBuffer.wrap(message).getShort(i + 1)];
                }
                // with a certificate, TLS for all that follows unless the client cannot (no login-only TLS)
                if (tls == null || tls.getCertificateInfo() == null)
                    encrypt = ENCRYPT_NOT_SUP;
                else if (encrypt != ENCRYPT_NOT_SUP)
                    encrypt = ENCRYPT_ON;
                writeMessage(new byte[]{0, 0, 11, 0, 6, 1, 0, 17, 0, 1, -1, 15, 0, 7, -48, 0, 0, (byte) encrypt});
                if (encrypt != ENCRYPT_NOT_SUP) {
                    channel = new TlsChannel(tls, connectionId, new PreloginInput(rawIn), new PreloginOutput(rawOut));
                    channel.startTls();
                    in = new DataInputStream(channel.in);
                    out = channel.out;
                }
                message = readMessage();
            }
            if (message == null || type != LOGIN7)
                return;
            ByteBuffer login = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
            int version = login.getInt(4);
            tds72 = version >= 0x72000000;
            if (login.getInt(8) >= 512 && login.getInt(8) <= 32767)
                packetSize = login.getInt(8);
            byte[] password = bytes(login, 44);
            for (int i = 0; i < password.length; i++) {
                int b = (password[i] & 0xFF) ^ 0xA5;
                password[i] = (byte) (b >> 4 | (b & 0x0F) << 4);
            }
            String database;
            Tokens reply = new Tokens();
            try {
                database = backend.login(text(login, 40), new String(password, StandardCharsets.UTF_16LE), text(login, 68));
            } catch (Exception e) {
                writeMessage(reply.error(18456, 14, e.getMessage()).done(0x02, 0, 0).toByteArray());
                return;
            }
            Tokens env = new Tokens();
            env.write(1);
            env.ucs2(database, 1, 1);
            env.write(0);
            Tokens collation = new Tokens();
            collation.write(new byte[]{7, 5, 0x09, 0x04, -48, 0x00, 0x34, 0}, 0, 8);
            Tokens ack = new Tokens();
            ack.write(1);
            ack.le(Integer.reverseBytes(version), 4);
            ack.ucs2(serverName, 1, 1);
            ack.le(1, 4);
            writeMessage(reply.token(0xE3, env).token(0xE3, collation).token(0xAD, ack).done(0, 0, 0).toByteArray());

            for (byte[] batch; (batch = readMessage()) != null; ) {
                Tokens answer = new Tokens();
                if (type != SQL_BATCH) {
                    answer.error(50000, 16, Messages.format("The TDS message type {0} is not supported.",
                            new Object[]{type})).done(0x02, 0, 0);
                } else {
                    int start = tds72 ? ByteBuffer.wrap(batch).order(ByteOrder.LITTLE_ENDIAN).getInt(0) : 0;
                    String sql = new String(batch, start, batch.length - start, StandardCharsets.UTF_16LE);
                    String[] lines = sql.trim().split("\\s*\\n\\s*");
                    boolean session = Arrays.stream(lines).allMatch(line -> SESSION.matcher(line).matches());
                    for (int i = 0; i < (session ? lines.length : 1); i++) {
                        int more = session && i < lines.length - 1 ? 1 : 0;
                        Matcher m = SESSION.matcher(lines[i]);
                        if (session && m.matches() && m.group(1) == null)
                            answer.done(more, 0, 0);
                        else
                            statement(answer, database, session ? m.group(1) : sql, session, more);
                    }
                }
                writeMessage(answer.toByteArray());
            }
        } finally {
            if (channel != null)
                channel.close();
        }
    }

    /** Answers one statement, or the setting of that name; more is 1 when others follow. */
    private void statement(Tokens reply, String database, String sql, boolean variable, int more) {
        List<String[]> rows = new ArrayList<String[]>();
        long count = 1;
        try {
            if (!variable) {
                count = backend.query(database, sql, rows);
            } else if (backend.variable(sql) != null) {
                rows.add(new String[]{""});
                rows.add(new String[]{String.valueOf(backend.variable(sql))});
            } else {
                throw Messages.exception("TDS", "Unknown variable @@{0}.", new Object[]{sql});
            }
        } catch (Exception e) {
            reply.error(50000, 16, e.getMessage()).done(0x02 | more, 0, 0);
            return;
        }
        if (!rows.isEmpty()) {
            String[] names = rows.remove(0);
            reply.write(0x81);
            reply.le(names.length, 2);
            for (String name : names) {
                // user type, nullable, NVARCHAR(4000) with its collation
                reply.le(0, tds72 ? 4 : 2);
                reply.write(new byte[]{1, 0, -25, 0x40, 0x1F, 0x09, 0x04, -48, 0x00, 0x34}, 0, 10);
                reply.ucs2(name, 1, 1);
            }
            for (String[] row : rows) {
                reply.write(0xD1);
                for (String value : row) {
                    if (value == null)
                        reply.le(0xFFFF, 2);
                    else
                        reply.ucs2(value, 2, 2);
                }
            }
            count = rows.size();
        }
        reply.done(0x10 | more, rows.isEmpty() ? 0 : 0xC1, count);
    }

    /** Reads one message and its type; null at the end of the stream. */
    private byte[] readMessage() throws IOException {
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

    private void writeMessage(byte[] message) throws IOException {
        writePackets(out, 0x04, message, 0, message.length);
    }

    private void writePackets(OutputStream to, int type, byte[] data, int offset, int length) throws IOException {
        for (int id = 1; id == 1 || length > 0; id++) {
            int n = Math.min(length, packetSize - 8);
            byte[] packet = {(byte) type, (byte) (n == length ? 1 : 0), (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, (byte) id, 0};
            to.write(packet);
            to.write(data, offset, n);
            offset += n;
            length -= n;
        }
        to.flush();
    }

    private static byte[] bytes(ByteBuffer login, int at) {
        int offset = login.getShort(at) & 0xFFFF;
        return Arrays.copyOfRange(login.array(), offset, offset + 2 * (login.getShort(at + 2) & 0xFFFF));
    }

    private static String text(ByteBuffer login, int at) {
        return new String(bytes(login, at), StandardCharsets.UTF_16LE);
    }

    /** A token stream being written. */
    private final class Tokens extends ByteArrayOutputStream {
        void le(long value, int size) {
            for (int i = 0; i < size; i++)
                write((int) (value >> 8 * i));
        }

        /** Text in UTF-16LE after its length (in characters, unit 1, or bytes, unit 2) of prefix bytes. */
        void ucs2(String s, int prefix, int unit) {
            s = String.valueOf(s);
            s = s.substring(0, Math.min(s.length(), prefix == 1 ? 255 : 4000));
            le(s.length() * unit, prefix);
            writeBytes(s.getBytes(StandardCharsets.UTF_16LE));
        }

        Tokens token(int type, Tokens body) {
            write(type);
            le(body.size(), 2);
            writeBytes(body.toByteArray());
            return this;
        }

        Tokens error(int number, int severity, String message) {
            Tokens body = new Tokens();
            body.le(number, 4);
            body.write(1);
            body.write(severity);
            body.ucs2(message, 2, 1);
            body.ucs2(serverName, 1, 1);
            body.write(0);
            body.le(0, tds72 ? 4 : 2);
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
            super(in);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (!raw && left == 0) {
                byte[] header = new byte[8];
                new DataInputStream(in).readFully(header, 0, 1);
                if (header[0] != PRELOGIN) {
                    raw = true;
                    b[off] = header[0];
                    return 1;
                }
                new DataInputStream(in).readFully(header, 1, 7);
                left = ((header[2] & 0xFF) << 8 | header[3] & 0xFF) - 8;
            }
            int n = in.read(b, off, raw ? len : Math.min(len, left));
            left -= raw ? 0 : Math.max(n, 0);
            return n;
        }
    }

    /** The socket's output; TLS handshake records go out inside PRELOGIN packets. */
    private final class PreloginOutput extends FilterOutputStream {
        PreloginOutput(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (b[off] == 0x16 || b[off] == 0x14)
                writePackets(out, PRELOGIN, b, off, len);
            else
                out.write(b, off, len);
        }
    }
}
