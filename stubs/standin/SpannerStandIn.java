package standin;

import com.google.longrunning.*;
import com.google.protobuf.*;
import com.google.protobuf.Struct;
import com.google.protobuf.Timestamp;
import com.google.spanner.admin.database.v1.*;
import com.google.spanner.v1.*;
import com.google.spanner.v1.Type;
import io.grpc.*;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * A stand-in for Google Cloud Spanner over PostgreSQL: a plaintext HTTP/2 gRPC server on 127.0.0.1
 * serving the Spanner, DatabaseAdmin and Operations calls the driver makes, each Spanner database a
 * PostgreSQL database of its name, answered as a PostgreSQL-dialect database. Spanner's
 * information_schema views live in the schema spanner_catalog, and "information_schema." in incoming
 * SQL is read as "spanner_catalog.".
 */
public class SpannerStandIn extends SpannerGrpc.SpannerImplBase implements AutoCloseable, ServerInterceptor {
    interface Work<T> {
        T run(Connection c) throws Exception;
    }

    /** A transaction; a read-write one holds a PostgreSQL transaction from its first statement to Commit. */
    record Tx(String db, boolean readOnly, Connection[] connection) {
    }

    /** Values of a PartialResultSet stop near this many bytes; a longer string value goes in chunks. */
    static final int CHUNK = 32 * 1024;
    static final String QUOTED = "'(?:[^']++|'')*+'|\"[^\"]*\"";
    static final Pattern PATH = Pattern.compile("projects/[^/]+/instances/[^/]+/databases/([^/]+)"),
            PARAM = Pattern.compile(QUOTED + "|(?<![\\w$])\\$(\\d+)"),
            NOT_ROOT_PARTITIONABLE = Pattern.compile("\\b(ORDER\\s+BY|GROUP\\s+BY|LIMIT|OFFSET|FETCH|HAVING|DISTINCT|"
                    + "(COUNT|SUM|AVG|MIN|MAX|ARRAY_AGG|STRING_AGG|BOOL_AND|BOOL_OR)\\s*[({])");

    final String url, user, password;
    final Set<String> databases;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<ByteString, Tx> transactions = new ConcurrentHashMap<>();
    final Map<String, Operation> operations = new ConcurrentHashMap<>();
    final ExecutorService ddl = Executors.newSingleThreadExecutor();
    final Server server;

    /** Serves on 127.0.0.1:port (0: a free one), creating each PostgreSQL database if missing. */
    SpannerStandIn(int port, String pgHostPort, String user, String password, String... databases) throws Exception {
        this.url = "jdbc:postgresql://" + pgHostPort + "/";
        this.user = user;
        this.password = password;
        this.databases = Set.of(databases);
        for (String db : databases) {
            try (Connection c = DriverManager.getConnection(url + "postgres", user, password)) {
                c.createStatement().execute("CREATE DATABASE \"" + db + "\"");
            } catch (SQLException e) { // 42P04: it exists; 23505: another stand-in made it just now
                if (!e.getSQLState().matches("42P04|23505"))
                    throw e;
            }
            run(db, TransactionSelector.getDefaultInstance(),
                    c -> c.createStatement().execute("SELECT pg_advisory_xact_lock(7339);" + VIEWS));
        }
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port)).addService(this)
                .addService(new Admin()).addService(new Operations()).intercept(this).build().start();
    }

    public static SpannerStandIn start(String pgHostPort, String user, String password, String... databases)
            throws Exception {
        return new SpannerStandIn(0, pgHostPort, user, password, databases);
    }

    /** Usage: standin.SpannerStandIn PORT PG_HOST:PORT PG_USER PG_PASSWORD DATABASE... */
    public static void main(String[] args) throws Exception {
        SpannerStandIn s = new SpannerStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3],
                Arrays.copyOfRange(args, 4, args.length));
        System.out.println("Spanner stand-in on 127.0.0.1:" + s.port() + " over PostgreSQL at " + args[1]);
        s.server.awaitTermination();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() {
        server.shutdownNow();
        ddl.shutdownNow();
    }

    Connection open(String db) throws SQLException {
        Connection c = DriverManager.getConnection(url + db, user, password);
        c.setAutoCommit(false);
        return c;
    }

    /** Runs work in the selected read-write transaction, or on a connection of its own, committed. */
    <T> T run(String db, TransactionSelector selector, Work<T> work) throws Exception {
        Tx tx = transactions.get(selector.getId());
        if (selector.hasId() && (tx == null || !tx.db.equals(db)))
            throw error(Status.NOT_FOUND, "Transaction not found");
        if (tx != null && !tx.readOnly) {
            synchronized (tx) {
                if (tx.connection[0] == null)
                    tx.connection[0] = open(db);
                return work.run(tx.connection[0]);
            }
        }
        try (Connection c = open(db)) {
            T result = work.run(c);
            c.commit();
            return result;
        }
    }

    String database(String path) {
        Matcher m = PATH.matcher(path);
        if (!m.matches() || !databases.contains(m.group(1)))
            throw error(Status.NOT_FOUND, "Database not found: " + path);
        return m.group(1);
    }

    String session(String name) {
        return Optional.ofNullable(sessions.get(name))
                .orElseThrow(() -> error(Status.NOT_FOUND, "Session not found: " + name));
    }

    static StatusRuntimeException error(Status status, String message) {
        return status.withDescription(message).asRuntimeException();
    }

    /** PostgreSQL errors map by SQLSTATE (duplicates ALREADY_EXISTS); anything else is INVALID_ARGUMENT. */
    static Status status(Exception e) {
        if (e instanceof StatusRuntimeException s)
            return s.getStatus();
        String state = String.valueOf(e instanceof SQLException q ? q.getSQLState() : null);
        String message = e instanceof org.postgresql.util.PSQLException p && p.getServerErrorMessage() != null
                ? p.getServerErrorMessage().getMessage() : String.valueOf(e.getMessage());
        return (state.matches("23505|42P07|42701|42710") ? Status.ALREADY_EXISTS
                : state.startsWith("23") ? Status.FAILED_PRECONDITION : Status.INVALID_ARGUMENT)
                .withDescription(message);
    }

    static com.google.rpc.Status rpcStatus(Exception e) {
        Status s = status(e);
        return com.google.rpc.Status.newBuilder().setCode(s.getCode().value()).setMessage(s.getDescription()).build();
    }

    static <T> void answer(StreamObserver<T> o, Callable<T> call) {
        try {
            o.onNext(call.call());
            o.onCompleted();
        } catch (Exception e) {
            o.onError(status(e).asRuntimeException());
        }
    }

    @Override
    public void createSession(CreateSessionRequest r, StreamObserver<Session> o) {
        answer(o, () -> {
            String name = r.getDatabase() + "/sessions/" + UUID.randomUUID();
            sessions.put(name, database(r.getDatabase()));
            return Session.newBuilder().setName(name).build();
        });
    }

    @Override
    public void beginTransaction(BeginTransactionRequest r, StreamObserver<Transaction> o) {
        answer(o, () -> {
            ByteString id = ByteString.copyFromUtf8(UUID.randomUUID().toString());
            transactions.put(id, new Tx(session(r.getSession()), r.getOptions().hasReadOnly(), new Connection[1]));
            return Transaction.newBuilder().setId(id).build();
        });
    }

    @Override
    public void commit(CommitRequest r, StreamObserver<CommitResponse> o) {
        answer(o, () -> {
            session(r.getSession());
            Tx tx = transactions.remove(r.getTransactionId());
            if (tx == null)
                throw error(Status.NOT_FOUND, "Transaction not found");
            synchronized (tx) {
                try (Connection c = tx.connection[0]) {
                    if (c != null)
                        c.commit();
                }
            }
            return CommitResponse.newBuilder().setCommitTimestamp(Timestamp.newBuilder()
                    .setSeconds(System.currentTimeMillis() / 1000)).build();
        });
    }

    @Override
    public void executeStreamingSql(ExecuteSqlRequest r, StreamObserver<PartialResultSet> o) {
        try {
            String sql = r.getSql().trim().replaceAll(";+$", "");
            if (!r.getPartitionToken().isEmpty()) { // partition k/n: the rows whose text hashes to k mod n
                String[] kn = r.getPartitionToken().toStringUtf8().split("/");
                sql = "SELECT q.* FROM (" + sql + ") q WHERE mod(abs(hashtext(q::text)::bigint), "
                        + Long.parseLong(kn[1]) + ") = " + Long.parseLong(kn[0]);
            }
            String text = sql;
            run(session(r.getSession()), r.getTransaction(), c -> {
                try (PreparedStatement ps = prepare(c, text, r.getParams(), r.getParamTypesMap())) {
                    if (ps.execute())
                        stream(ps.getResultSet(), o);
                    else
                        o.onNext(PartialResultSet.newBuilder().setMetadata(ResultSetMetadata.newBuilder())
                                .setStats(ResultSetStats.newBuilder().setRowCountExact(ps.getUpdateCount())).build());
                }
                return null;
            });
            o.onCompleted();
        } catch (Exception e) {
            o.onError(status(e).asRuntimeException());
        }
    }

    /** Three partitions (or max_partitions if fewer) for a query with no ordering, grouping or limit at its root. */
    @Override
    public void partitionQuery(PartitionQueryRequest r, StreamObserver<PartitionResponse> o) {
        answer(o, () -> {
            session(r.getSession());
            String s = r.getSql().replaceAll(QUOTED, "''");
            for (String t = null; !s.equals(t); s = s.replaceAll("\\([^()]*\\)", "{}"))
                t = s;
            s = s.trim().toUpperCase();
            if (!s.startsWith("SELECT") || NOT_ROOT_PARTITIONABLE.matcher(s).find())
                throw error(Status.INVALID_ARGUMENT, "Query is not root partitionable since it does not have a "
                        + "DistributedUnion at the root. Please check the conditions for a query to be root-partitionable.");
            long max = r.getPartitionOptions().getMaxPartitions(), n = max > 0 && max < 3 ? max : 3;
            PartitionResponse.Builder b = PartitionResponse.newBuilder();
            for (long k = 0; k < n; k++)
                b.addPartitionsBuilder().setPartitionToken(ByteString.copyFromUtf8(k + "/" + n));
            return b.build();
        });
    }

    @Override
    public void executeBatchDml(ExecuteBatchDmlRequest r, StreamObserver<ExecuteBatchDmlResponse> o) {
        answer(o, () -> run(session(r.getSession()), r.getTransaction(), c -> {
            ExecuteBatchDmlResponse.Builder b = ExecuteBatchDmlResponse.newBuilder();
            for (ExecuteBatchDmlRequest.Statement s : r.getStatementsList()) {
                try (PreparedStatement ps = prepare(c, s.getSql(), s.getParams(), s.getParamTypesMap())) {
                    long count = ps.executeUpdate();
                    b.addResultSetsBuilder().getStatsBuilder().setRowCountExact(count);
                } catch (Exception e) { // the first that fails stops the batch and gives the status
                    return b.setStatus(rpcStatus(e)).build();
                }
            }
            return b.build();
        }));
    }

    /** "information_schema." reads as "spanner_catalog."; $1, $2 … take params p1, p2 … as param_types say. */
    static PreparedStatement prepare(Connection c, String sql, Struct params, Map<String, Type> types)
            throws SQLException {
        List<String> names = new ArrayList<>();
        StringBuilder out = new StringBuilder();
        Matcher m = PARAM.matcher(sql);
        while (m.find()) {
            String p = m.group(1) == null ? null : "p" + m.group(1);
            if (p != null && !params.containsFields(p))
                throw error(Status.INVALID_ARGUMENT, "No parameter found for binding: " + p);
            if (p != null)
                names.add(p);
            m.appendReplacement(out, p != null ? "?" : Matcher.quoteReplacement(m.group()));
        }
        PreparedStatement ps = c.prepareStatement(
                m.appendTail(out).toString().replaceAll("(?i)\\binformation_schema\\s*\\.", "spanner_catalog."));
        for (int i = 1; i <= names.size(); i++) {
            Value v = params.getFieldsOrThrow(names.get(i - 1));
            Type t = types.get(names.get(i - 1));
            String s = v.hasNumberValue() ? BigDecimal.valueOf(v.getNumberValue()).toPlainString()
                    : v.hasBoolValue() ? String.valueOf(v.getBoolValue()) : v.getStringValue();
            Object x = v.hasNullValue() ? null : switch (t == null ? TypeCode.STRING : t.getCode()) {
                case INT64 -> new BigDecimal(s).longValueExact();
                case FLOAT64, FLOAT32 -> Double.parseDouble(s);
                case NUMERIC -> new BigDecimal(s);
                case BOOL -> Boolean.parseBoolean(s);
                case BYTES -> Base64.getDecoder().decode(s);
                case DATE -> LocalDate.parse(s);
                case TIMESTAMP -> OffsetDateTime.parse(s);
                default -> s;
            };
            if (x == null || x instanceof String) // untyped: PostgreSQL types it from its use
                ps.setObject(i, x, Types.OTHER);
            else
                ps.setObject(i, x);
        }
        return ps;
    }

    /** Streams the metadata, then the values row after row; a string value past CHUNK goes in chunks. */
    static void stream(java.sql.ResultSet rs, StreamObserver<PartialResultSet> o) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        PartialResultSet.Builder b = PartialResultSet.newBuilder();
        StructType.Builder row = b.getMetadataBuilder().getRowTypeBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++)
            row.addFieldsBuilder().setName(md.getColumnLabel(i)).setType(type(md.getColumnTypeName(i)));
        int size = 0;
        while (rs.next()) {
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String pg = md.getColumnTypeName(i);
                Value v = value(pg.startsWith("_") ? (rs.getArray(i) == null ? null : rs.getArray(i).getArray())
                        : pg.equals("date") ? rs.getString(i)
                        : pg.equals("timestamptz") ? rs.getObject(i, OffsetDateTime.class)
                        : pg.equals("timestamp") ? rs.getObject(i, LocalDateTime.class) : rs.getObject(i));
                for (String s; v.hasStringValue() && size + (s = v.getStringValue()).length() > CHUNK; size = 0) {
                    int cut = CHUNK - size + (Character.isHighSurrogate(s.charAt(CHUNK - size - 1)) ? 1 : 0);
                    o.onNext(b.addValues(Value.newBuilder().setStringValue(s.substring(0, cut)))
                            .setChunkedValue(true).build());
                    b = PartialResultSet.newBuilder();
                    v = Value.newBuilder().setStringValue(s.substring(cut)).build();
                }
                b.addValues(v);
                if ((size += v.getSerializedSize()) >= CHUNK) {
                    o.onNext(b.build());
                    b = PartialResultSet.newBuilder();
                    size = 0;
                }
            }
        }
        if (b.hasMetadata() || b.getValuesCount() > 0)
            o.onNext(b.build());
    }

    /** The Spanner type of a PostgreSQL type name as JDBC gives it ("_" starts an array). */
    static Type type(String pg) {
        Type.Builder t = Type.newBuilder();
        if (pg.startsWith("_"))
            return t.setCode(TypeCode.ARRAY).setArrayElementType(type(pg.substring(1))).build();
        t.setCode(switch (pg) {
            case "int2", "int4", "int8", "oid", "serial", "bigserial" -> TypeCode.INT64;
            case "float4", "float8" -> TypeCode.FLOAT64;
            case "bool" -> TypeCode.BOOL;
            case "numeric" -> TypeCode.NUMERIC;
            case "bytea" -> TypeCode.BYTES;
            case "date" -> TypeCode.DATE;
            case "timestamp", "timestamptz" -> TypeCode.TIMESTAMP;
            default -> TypeCode.STRING;
        });
        return pg.equals("numeric") ? t.setTypeAnnotation(TypeAnnotationCode.PG_NUMERIC).build() : t.build();
    }

    /** Spanner's JSON-style value: INT64 and NUMERIC as strings, FLOAT64 a number, BYTES base64, times UTC. */
    static Value value(Object o) {
        Value.Builder v = Value.newBuilder();
        double d = o instanceof Double || o instanceof Float ? Double.parseDouble(o.toString()) : Double.NaN;
        return (o == null ? v.setNullValue(NullValue.NULL_VALUE)
                : o instanceof Object[] a ? v.setListValue(ListValue.newBuilder()
                        .addAllValues(Arrays.stream(a).map(SpannerStandIn::value).toList()))
                : o instanceof Boolean b ? v.setBoolValue(b)
                : Double.isFinite(d) ? v.setNumberValue(d)
                : v.setStringValue(o instanceof BigDecimal n ? n.toPlainString()
                : o instanceof byte[] b ? Base64.getEncoder().encodeToString(b)
                : o instanceof OffsetDateTime t ? t.toInstant().toString()
                : o instanceof LocalDateTime t ? t.toInstant(ZoneOffset.UTC).toString()
                : o instanceof java.sql.Timestamp t ? t.toInstant().toString() : o.toString())).build();
    }

    /** Refuses a call without a bearer token (any non-empty token passes). */
    @Override
    public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
            ServerCallHandler<Q, A> next) {
        if (String.valueOf(headers.get(Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)))
                .matches("(?i)bearer\\s+\\S+.*"))
            return next.startCall(call, headers);
        call.close(Status.UNAUTHENTICATED.withDescription("Request is missing a bearer token."), new Metadata());
        return new ServerCall.Listener<>() {
        };
    }

    /** GetDatabase (dialect POSTGRESQL) and UpdateDatabaseDdl, whose statements run in order on their own thread. */
    class Admin extends DatabaseAdminGrpc.DatabaseAdminImplBase {
        @Override
        public void getDatabase(GetDatabaseRequest r, StreamObserver<Database> o) {
            answer(o, () -> {
                database(r.getName());
                return Database.newBuilder().setName(r.getName()).setState(Database.State.READY)
                        .setDatabaseDialect(DatabaseDialect.POSTGRESQL).build();
            });
        }

        @Override
        public void updateDatabaseDdl(UpdateDatabaseDdlRequest r, StreamObserver<Operation> o) {
            answer(o, () -> {
                String db = database(r.getDatabase());
                Operation op = Operation.newBuilder().setName(r.getDatabase() + "/operations/_auto_" + UUID.randomUUID())
                        .setMetadata(Any.pack(UpdateDatabaseDdlMetadata.newBuilder().setDatabase(r.getDatabase())
                                .addAllStatements(r.getStatementsList()).build())).build();
                operations.put(op.getName(), op);
                ddl.execute(() -> {
                    Operation.Builder done = op.toBuilder().setDone(true);
                    try { // a failing statement stops the rest; the ones before it stay
                        for (String sql : r.getStatementsList())
                            run(db, TransactionSelector.getDefaultInstance(), c -> c.createStatement().execute(postgres(sql)));
                        done.setResponse(Any.pack(Empty.getDefaultInstance()));
                    } catch (Exception e) {
                        done.setError(rpcStatus(e));
                    }
                    operations.put(op.getName(), done.build());
                });
                return op;
            });
        }
    }

    static final Pattern ALTER = Pattern.compile("(?is)(ALTER\\s+TABLE\\s+(?:\"[^\"]*\"|\\S+)\\s+)(?:ADD(?:\\s+COLUMN)?\\s+"
            + "(?!CONSTRAINT\\b|FOREIGN\\b|PRIMARY\\b|UNIQUE\\b|CHECK\\b)(.*)|ALTER\\s+COLUMN\\s+(\"[^\"]*\"|\\S+)\\s+"
            + "(?!TYPE\\b|SET\\b|DROP\\b)(.*?)(\\s+NOT\\s+NULL)?)");

    /** Spanner's DDL as PostgreSQL takes it: its type names, ALTER COLUMN c type [NOT NULL], an ADD COLUMN a column. */
    static String postgres(String ddl) {
        ddl = ddl.replaceAll("(?i)\\bINT64\\b", "bigint").replaceAll("(?i)\\bFLOAT64\\b", "float8")
                .replaceAll("(?i)\\bSTRING\\s*\\((\\d+)\\)", "varchar($1)").replaceAll("(?i)\\bSTRING\\b(\\s*\\(MAX\\))?", "text")
                .replaceAll("(?i)\\bBYTES\\b(\\s*\\((\\d+|MAX)\\))?", "bytea");
        Matcher m = ALTER.matcher(ddl.trim());
        if (!m.matches())
            return ddl;
        if (m.group(2) == null)
            return m.group(1) + "ALTER COLUMN " + m.group(3) + " TYPE " + m.group(4) + ", ALTER COLUMN " + m.group(3)
                    + (m.group(5) == null ? " DROP" : " SET") + " NOT NULL";
        String columns = m.group(2).startsWith("(") ? m.group(2).substring(1, m.group(2).length() - 1) : m.group(2);
        return m.group(1) + "ADD COLUMN " + String.join(", ADD COLUMN ", columns.split(",(?![^(]*\\))"));
    }

    /** GetOperation of the operations UpdateDatabaseDdl started. */
    class Operations extends OperationsGrpc.OperationsImplBase {
        @Override
        public void getOperation(GetOperationRequest r, StreamObserver<Operation> o) {
            answer(o, () -> Optional.ofNullable(operations.get(r.getName()))
                    .orElseThrow(() -> error(Status.NOT_FOUND, "Operation not found: " + r.getName())));
        }
    }

    /** Spanner's information_schema over PostgreSQL's catalogs (the columns the driver reads): user schemas only, public as ''. */
    static final String VIEWS = """
DROP SCHEMA IF EXISTS spanner_catalog CASCADE; CREATE SCHEMA spanner_catalog;
CREATE VIEW spanner_catalog.schemata AS SELECT S(nspname) schema_name FROM pg_namespace WHERE U(nspname);
CREATE VIEW spanner_catalog.tables AS SELECT S(n.nspname) table_schema, relname::text table_name,
 CASE relkind WHEN 'v' THEN 'VIEW' ELSE 'BASE TABLE' END table_type
 FROM pg_class c JOIN pg_namespace n ON n.oid = relnamespace WHERE relkind IN ('r', 'p', 'v') AND U(n.nspname);
CREATE VIEW spanner_catalog.columns AS SELECT S(n.nspname) table_schema, relname::text table_name,
 attname::text column_name, row_number() OVER (PARTITION BY c.oid ORDER BY attnum) ordinal_position,
 CASE WHEN attnotnull THEN 'NO' ELSE 'YES' END is_nullable, format_type(atttypid, atttypmod) spanner_type
 FROM pg_attribute JOIN pg_class c ON c.oid = attrelid JOIN pg_namespace n ON n.oid = relnamespace
 WHERE attnum > 0 AND NOT attisdropped AND relkind IN ('r', 'p', 'v') AND U(n.nspname);
CREATE VIEW spanner_catalog.indexes AS SELECT S(n.nspname) table_schema, c.relname::text table_name,
 CASE WHEN indisprimary THEN 'PRIMARY_KEY' ELSE i.relname::text END index_name,
 CASE WHEN indisprimary THEN 'PRIMARY_KEY' ELSE 'INDEX' END index_type,
 CASE WHEN indisunique THEN 'YES' ELSE 'NO' END is_unique, indrelid, indkey, indoption, indnkeyatts
 FROM pg_index JOIN pg_class c ON c.oid = indrelid JOIN pg_class i ON i.oid = indexrelid
 JOIN pg_namespace n ON n.oid = c.relnamespace WHERE U(n.nspname);
CREATE VIEW spanner_catalog.index_columns AS SELECT table_schema, table_name, index_name, index_type, attname::text column_name,
 CASE WHEN ord <= indnkeyatts THEN ord END ordinal_position,
 CASE WHEN ord > indnkeyatts THEN NULL WHEN indoption[ord::int - 1] & 1 = 1 THEN 'DESC' ELSE 'ASC' END column_ordering
 FROM spanner_catalog.indexes CROSS JOIN unnest(indkey::int2[]) WITH ORDINALITY k(num, ord)
 JOIN pg_attribute ON attrelid = indrelid AND attnum = num;
CREATE VIEW spanner_catalog.table_constraints AS SELECT S(constraint_schema) constraint_schema, constraint_name::text,
 table_name::text, constraint_type::text FROM information_schema.table_constraints WHERE U(table_schema);
CREATE VIEW spanner_catalog.key_column_usage AS SELECT constraint_name::text, table_name::text, column_name::text,
 ordinal_position::bigint, position_in_unique_constraint::bigint FROM information_schema.key_column_usage WHERE U(table_schema);
CREATE VIEW spanner_catalog.referential_constraints AS SELECT S(constraint_schema) constraint_schema, constraint_name::text
 FROM information_schema.referential_constraints WHERE U(constraint_schema);
CREATE VIEW spanner_catalog.constraint_column_usage AS SELECT table_name::text, column_name::text, constraint_name::text
 FROM information_schema.constraint_column_usage WHERE U(table_schema);
""".replaceAll("\\bS\\(([\\w.]+)\\)", "CASE $1 WHEN 'public' THEN '' ELSE $1::text END")
            .replaceAll("\\bU\\(([\\w.]+)\\)", "$1::text !~ '^(pg_|information_schema\\$|spanner_catalog\\$)'");
}
