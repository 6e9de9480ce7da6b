package PellaLio;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One MySQL client of the daemon: handshake v10 with mysql_native_password, then its commands. */
class MysqlSession {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final String PLUGIN = "mysql_native_password";
    // long password, found rows, long flag, connect with db, protocol 41, transactions,
    // secure connection, multi results, plugin auth, length-encoded auth data
    private static final int CAPABILITIES = 0x1 | 0x2 | 0x4 | 0x8 | 0x200 | 0x2000 | 0x8000 | 0x20000 | 0x80000
            | 0x200000;
    // status: autocommit, no backslash escapes (a backslash in a string literal is a plain character)
    private static final int STATUS = 0x2 | 0x200;
    private static final Pattern VARIABLE = Pattern.compile(
            "@@(?:(?:session|global|local)\\.)?(\\w+)(?:\\s+(?:as\\s+)?(\\w+|`[^`]*`))?", Pattern.CASE_INSENSITIVE);

    private final DaemonContext daemon;
    private final Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private TlsChannel channel;
    private final boolean refuse;
    private int seq;
    private String user;
    private String database;
    private Object connection;

    MysqlSession(DaemonContext daemon, Socket socket, boolean refuse) throws IOException {
        this.daemon = daemon;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.refuse = refuse;
    }

    void run() throws Exception {
        try {
            if (refuse) {
                error(1040, "Too many connections");
                return;
            }
            socket.setSoTimeout(daemon.getSessionTimeout() * 1000);
            if (!login()) {
                return;
            }
            socket.setSoTimeout(daemon.getClientTimeout() * 1000);
            while (command(read())) {
                // one command a packet
            }
        } finally {
            if (channel != null) {
                channel.close();
            }
            daemon.disconnect(connection);
        }
    }

    private boolean login() throws Exception {
        byte[] seed = new byte[20];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < seed.length; i++) {
            seed[i] = (byte) (33 + random.nextInt(94));
        }
        // with a certificate the server offers TLS (CLIENT_SSL)
        int capabilities = CAPABILITIES | (daemon.getTls().getCertificateInfo() != null ? 0x800 : 0);
        Packet p = new Packet().b(10).z(String.valueOf(daemon.get("version"))).i4(IDS.incrementAndGet())
                .raw(Arrays.copyOf(seed, 8)).b(0).i2(capabilities).b(45).i2(STATUS).i2(capabilities >>> 16)
                .b(21).raw(new byte[10]).raw(Arrays.copyOfRange(seed, 8, 20)).b(0).z(PLUGIN);
        seq = 0;
        write(p);
        byte[] r = read();
        if (r.length == 32 && (int4(r, 0) & capabilities & 0x800) != 0) {
            // an SSLRequest: the handshake response follows over TLS
            channel = new TlsChannel(daemon.getTls(), String.valueOf(socket.getRemoteSocketAddress()),
                    socket.getInputStream(), socket.getOutputStream());
            in = new DataInputStream(channel.in);
            out = new BufferedOutputStream(channel.out, 16384);
            r = read();
        }
        int pos = 32;
        user = cString(r, pos);
        pos += user.getBytes(StandardCharsets.UTF_8).length + 1;
        // a one-byte length in both forms, as the token has 20 bytes
        int len = r[pos++] & 0xff;
        byte[] token = Arrays.copyOfRange(r, pos, pos + len);
        pos += len;
        String db = (int4(r, 0) & 0x8) != 0 && pos < r.length ? cString(r, pos) : null;
        String password = daemon.getPassword(user);
        if (password == null || !Arrays.equals(token, scramble(password, seed))) {
            daemon.logInfo(Messages.format("Access denied for user '{0}'.", new Object[]{user}));
            error(1045, Messages.format("Access denied for user '{0}'@'{1}' (using password: {2})",
                    new Object[]{user, socket.getInetAddress().getHostAddress(), token.length > 0 ? "YES" : "NO"}));
            return false;
        }
        try {
            useDatabase(db);
        } catch (Exception e) {
            fail(e);
            return false;
        }
        daemon.logInfo(Messages.format("User {0} logged in to {1}.", new Object[]{user, database}));
        ok(0);
        return true;
    }

    private void useDatabase(String db) throws Exception {
        String name = daemon.resolveDatabase(user, db);
        Object c = daemon.connect(name);
        daemon.disconnect(connection);
        connection = c;
        database = name;
    }

    /** Answers one command (COM_QUIT, COM_INIT_DB, COM_QUERY, COM_PING); false when the client quits. */
    private boolean command(byte[] packet) throws Exception {
        String arg = new String(packet, 1, packet.length - 1, StandardCharsets.UTF_8).trim();
        try {
            if (packet[0] == 1) {
                return false;
            } else if (packet[0] == 2) {
                useDatabase(arg);
                ok(0);
            } else if (packet[0] == 3) {
                query(arg.replaceAll("[;\\s]+$", ""));
            } else if (packet[0] == 14) {
                ok(0);
            } else {
                error(1047, "Unknown command");
            }
        } catch (Exception e) {
            fail(e);
        }
        return true;
    }

    private void query(String sql) throws Exception {
        sql = sql.replaceFirst("^(?s)(/\\*.*?\\*/\\s*)+", "");
        if (sql.regionMatches(true, 0, "set ", 0, 4)) {
            ok(0);
        } else if (Pattern.compile("(?is)select\\s+(@@|database\\(\\)|user\\(\\)).*").matcher(sql).matches()) {
            send(variables(sql));
        } else {
            send(daemon.query(connection, sql));
        }
    }

    /** The answer to SELECT @@name [AS alias], ... from the daemon's settings (DATABASE() and USER() the session's). */
    private DaemonContext.Result variables(String sql) throws OptionException {
        DaemonContext.Result result = new DaemonContext.Result();
        String[] items = sql.substring(6).replaceAll("(?is)\\s+limit\\s+\\d+$", "").split(",");
        result.columns = new String[items.length];
        Object[] row = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            if (items[i].trim().matches("(?i)(database|user)\\(\\)")) {
                result.columns[i] = items[i].trim();
                row[i] = result.columns[i].length() == 10 ? database
                        : user + "@" + socket.getInetAddress().getHostAddress();
                continue;
            }
            Matcher m = VARIABLE.matcher(items[i].trim());
            if (!m.matches()) {
                throw Messages.exception("1064", "Only variables can be selected here: {0}", new Object[]{items[i]});
            }
            row[i] = daemon.variable(m.group(1));
            result.columns[i] = m.group(2) != null ? m.group(2).replace("`", "") : items[i].trim();
        }
        result.rows.add(row);
        return result;
    }

    private void send(DaemonContext.Result result) throws IOException {
        if (result.columns == null) {
            ok(result.affected);
            return;
        }
        write(new Packet().len(result.columns.length));
        for (String c : result.columns) {
            write(new Packet().str("def").str(database).str("").str("").str(c).str(c).b(0x0c).i2(45)
                    .i4(1 << 24).b(0xfd).i2(0).b(0).i2(0));
        }
        eof();
        for (Object[] row : result.rows) {
            Packet p = new Packet();
            for (Object v : row) {
                if (v == null) {
                    p.b(0xfb);
                } else {
                    byte[] b = v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes(StandardCharsets.UTF_8);
                    p.len(b.length).raw(b);
                }
            }
            write(p);
        }
        eof();
    }

    private void fail(Exception e) throws IOException {
        String code = e instanceof OptionException ? ((OptionException) e).getCode() : null;
        error(code != null && code.matches("\\d{4}") ? Integer.parseInt(code) : 1105, StringUtils.describe(e));
    }

    private void ok(long affected) throws IOException {
        write(new Packet().b(0).len(affected).len(0).i2(STATUS).i2(0));
    }

    private void eof() throws IOException {
        write(new Packet().b(0xfe).i2(0).i2(STATUS));
    }

    private void error(int code, String message) throws IOException {
        write(new Packet().b(0xff).i2(code).raw("#HY000".getBytes(StandardCharsets.US_ASCII))
                .raw(message.getBytes(StandardCharsets.UTF_8)));
    }

    /** SHA1(password) XOR SHA1(seed + SHA1(SHA1(password))); empty for an empty password. */
    static byte[] scramble(String password, byte[] seed) throws Exception {
        if (password.isEmpty()) {
            return new byte[0];
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] stage1 = sha.digest(password.getBytes(StandardCharsets.UTF_8));
        byte[] stage2 = sha.digest(stage1);
        sha.update(seed);
        byte[] mix = sha.digest(stage2);
        for (int i = 0; i < mix.length; i++) {
            mix[i] ^= stage1[i];
        }
        return mix;
    }

    private byte[] read() throws IOException {
        byte[] h = new byte[4];
        in.readFully(h);
        seq = (h[3] & 0xff) + 1;
        byte[] b = new byte[(h[0] & 0xff) | (h[1] & 0xff) << 8 | (h[2] & 0xff) << 16];
        in.readFully(b);
        return b;
    }

    private void write(Packet p) throws IOException {
        byte[] b = p.toByteArray();
        out.write(new byte[]{(byte) b.length, (byte) (b.length >> 8), (byte) (b.length >> 16), (byte) seq++});
        out.write(b);
        out.flush();
    }

    private static int int4(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
    }

    private static String cString(byte[] b, int pos) {
        int end = pos;
        while (end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, pos, end - pos, StandardCharsets.UTF_8);
    }

    /** A packet's payload being written. */
    private static class Packet extends ByteArrayOutputStream {
        Packet b(int v) {
            write(v);
            return this;
        }

        Packet i2(int v) {
            return b(v).b(v >> 8);
        }

        Packet i4(int v) {
            return i2(v).i2(v >> 16);
        }

        Packet raw(byte[] bytes) {
            write(bytes, 0, bytes.length);
            return this;
        }

        Packet z(String s) {
            return raw(s.getBytes(StandardCharsets.UTF_8)).b(0);
        }

        Packet len(long v) {
            if (v < 251) {
                return b((int) v);
            } else if (v < 65536) {
                return b(0xfc).i2((int) v);
            } else if (v < 16777216) {
                return b(0xfd).i2((int) v).b((int) (v >> 16));
            }
            return b(0xfe).i4((int) v).i4((int) (v >> 32));
        }

        Packet str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
            return len(b.length).raw(b);
        }
    }
}
