package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.ListValue;
import com.google.protobuf.NullValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Timestamp;
import com.google.protobuf.Value;
import com.google.spanner.v1.BeginTransactionRequest;
import com.google.spanner.v1.CommitRequest;
import com.google.spanner.v1.CommitResponse;
import com.google.spanner.v1.CreateSessionRequest;
import com.google.spanner.v1.ExecuteBatchDmlRequest;
import com.google.spanner.v1.ExecuteBatchDmlResponse;
import com.google.spanner.v1.ExecuteSqlRequest;
import com.google.spanner.v1.PartialResultSet;
import com.google.spanner.v1.Partition;
import com.google.spanner.v1.PartitionQueryRequest;
import com.google.spanner.v1.PartitionResponse;
import com.google.spanner.v1.ResultSetMetadata;
import com.google.spanner.v1.ResultSetStats;
import com.google.spanner.v1.Session;
import com.google.spanner.v1.SpannerGrpc;
import com.google.spanner.v1.StructType;
import com.google.spanner.v1.Transaction;
import com.google.spanner.v1.TransactionSelector;
import com.google.spanner.v1.Type;
import com.google.spanner.v1.TypeAnnotationCode;
import com.google.spanner.v1.TypeCode;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The stand-in's Spanner calls: sessions, transactions (a read-write one holds a PostgreSQL
 * transaction until Commit), queries streamed as PartialResultSets, partitions and batch DML.
 */
class SpannerService extends SpannerGrpc.SpannerImplBase {

    /** Values of a PartialResultSet stop near this many bytes; a longer string value is sent in chunks. */
    static final int CHUNK = 32 * 1024;
    private static final Pattern NOT_ROOT_PARTITIONABLE = Pattern.compile(
            "\\b(ORDER\\s+BY|GROUP\\s+BY|LIMIT|OFFSET|FETCH|HAVING|DISTINCT"
                    + "|(COUNT|SUM|AVG|MIN|MAX|ARRAY_AGG|STRING_AGG|BOOL_AND|BOOL_OR)\\s*[({])");

    /** A transaction: a read-write one takes its PostgreSQL connection at its first statement. */
    static class Tx {
        final String db;
        final boolean readOnly;
        Connection connection;

        Tx(String db, boolean readOnly) {
            this.db = db;
            this.readOnly = readOnly;
        }
    }

    private final SpannerStandIn standIn;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<ByteString, Tx> transactions = new ConcurrentHashMap<>();

    SpannerService(SpannerStandIn standIn) {
        this.standIn = standIn;
    }

    void close() {
        for (Tx tx : transactions.values())
            if (tx.connection != null)
                SpannerStandIn.quietClose(tx.connection);
    }

    private String session(String name) {
        String db = sessions.get(name);
        if (db == null)
            throw SpannerStandIn.error(Status.NOT_FOUND, "Session not found: " + name);
        return db;
    }

    private static Timestamp now() {
        Instant t = Instant.now();
        return Timestamp.newBuilder().setSeconds(t.getEpochSecond()).setNanos(t.getNano()).build();
    }

    @Override
    public void createSession(CreateSessionRequest request, StreamObserver<Session> observer) {
        SpannerStandIn.answer(observer, () -> {
            String db = standIn.database(request.getDatabase());
            String name = request.getDatabase() + "/sessions/" + UUID.randomUUID();
            sessions.put(name, db);
            return Session.newBuilder().setName(name).setCreateTime(now()).build();
        });
    }

    @Override
    public void beginTransaction(BeginTransactionRequest request, StreamObserver<Transaction> observer) {
        SpannerStandIn.answer(observer, () -> {
            ByteString id = ByteString.copyFromUtf8(UUID.randomUUID().toString());
            transactions.put(id, new Tx(session(request.getSession()), request.getOptions().hasReadOnly()));
            return Transaction.newBuilder().setId(id).build();
        });
    }

    @Override
    public void commit(CommitRequest request, StreamObserver<CommitResponse> observer) {
        SpannerStandIn.answer(observer, () -> {
            session(request.getSession());
            Tx tx = transactions.remove(request.getTransactionId());
            if (tx == null)
                throw SpannerStandIn.error(Status.NOT_FOUND, "Transaction not found");
            synchronized (tx) {
                if (tx.connection != null) {
                    try {
                        tx.connection.commit();
                    } finally {
                        standIn.release(tx.db, tx.connection);
                    }
                }
            }
            return CommitResponse.newBuilder().setCommitTimestamp(now()).build();
        });
    }

    /** Runs work in the selected transaction, or on its own (autocommit) without one. */
    private <T> T run(String db, TransactionSelector selector, SpannerStandIn.Work<T> work) throws Exception {
        if (!selector.hasId())
            return standIn.withConnection(db, work);
        Tx tx = transactions.get(selector.getId());
        if (tx == null || !tx.db.equals(db))
            throw SpannerStandIn.error(Status.NOT_FOUND, "Transaction not found");
        if (tx.readOnly)
            return standIn.withConnection(db, work);
        synchronized (tx) {
            if (tx.connection == null) {
                tx.connection = standIn.borrow(db);
                tx.connection.setAutoCommit(false);
            }
            // A failed statement is undone alone, as Spanner keeps the transaction's earlier statements.
            java.sql.Savepoint savepoint = tx.connection.setSavepoint();
            try {
                return work.run(tx.connection);
            } catch (Exception e) {
                tx.connection.rollback(savepoint);
                throw e;
            }
        }
    }

    @Override
    public void executeStreamingSql(ExecuteSqlRequest request, StreamObserver<PartialResultSet> observer) {
        try {
            String db = session(request.getSession());
            String sql = request.getPartitionToken().isEmpty() ? request.getSql()
                    : partition(request.getSql(), request.getPartitionToken().toStringUtf8());
            run(db, request.getTransaction(), c -> {
                try (PreparedStatement ps = prepare(c, sql, request.getParams(), request.getParamTypesMap())) {
                    if (ps.execute())
                        stream(ps.getResultSet(), observer);
                    else
                        observer.onNext(PartialResultSet.newBuilder().setMetadata(ResultSetMetadata.newBuilder())
                                .setStats(ResultSetStats.newBuilder().setRowCountExact(ps.getUpdateCount())).build());
                }
                return null;
            });
        } catch (Exception e) {
            observer.onError(SpannerStandIn.status(e).asRuntimeException());
            return;
        }
        observer.onCompleted();
    }

    @Override
    public void partitionQuery(PartitionQueryRequest request, StreamObserver<PartitionResponse> observer) {
        SpannerStandIn.answer(observer, () -> {
            session(request.getSession());
            if (!rootPartitionable(request.getSql()))
                throw SpannerStandIn.error(Status.INVALID_ARGUMENT, "Query is not root partitionable since it "
                        + "does not have a DistributedUnion at the root. Please check the conditions for a "
                        + "query to be root-partitionable.");
            long max = request.getPartitionOptions().getMaxPartitions();
            long n = max > 0 && max < 3 ? max : 3;
            PartitionResponse.Builder b = PartitionResponse.newBuilder();
            for (long k = 0; k < n; k++)
                b.addPartitions(Partition.newBuilder().setPartitionToken(ByteString.copyFromUtf8(k + "/" + n)));
            return b.build();
        });
    }

    @Override
    public void executeBatchDml(ExecuteBatchDmlRequest request, StreamObserver<ExecuteBatchDmlResponse> observer) {
        SpannerStandIn.answer(observer, () -> {
            ExecuteBatchDmlResponse.Builder b = ExecuteBatchDmlResponse.newBuilder();
            run(session(request.getSession()), request.getTransaction(), c -> {
                for (ExecuteBatchDmlRequest.Statement s : request.getStatementsList()) {
                    java.sql.Savepoint savepoint = c.getAutoCommit() ? null : c.setSavepoint();
                    try (PreparedStatement ps = prepare(c, s.getSql(), s.getParams(), s.getParamTypesMap())) {
                        b.addResultSets(com.google.spanner.v1.ResultSet.newBuilder()
                                .setStats(ResultSetStats.newBuilder().setRowCountExact(ps.executeUpdate())));
                    } catch (Exception e) {
                        if (savepoint != null)
                            c.rollback(savepoint);
                        b.setStatus(SpannerStandIn.rpcStatus(e));
                        break;
                    }
                }
                return null;
            });
            return b.build();
        });
    }

    /** A query is root partitionable when its outermost level has no ordering, grouping, aggregate or limit. */
    static boolean rootPartitionable(String sql) {
        String s = sql.replaceAll("'([^']|'')*'|\"[^\"]*\"", "''");
        for (String t = null; !s.equals(t); ) {
            t = s;
            s = s.replaceAll("\\([^()]*\\)", "{}");
        }
        s = s.trim().toUpperCase();
        return s.startsWith("SELECT") && !NOT_ROOT_PARTITIONABLE.matcher(s).find();
    }

    /** Partition k of n is the query's rows whose row text hashes to k modulo n. */
    static String partition(String sql, String token) {
        String[] kn = token.split("/");
        String q = sql.trim().replaceAll(";+$", "");
        return "SELECT q.* FROM (" + q + ") q WHERE mod(abs(hashtext(q::text)::bigint), "
                + Long.parseLong(kn[1]) + ") = " + Long.parseLong(kn[0]);
    }

    /**
     * Prepares Spanner-PostgreSQL SQL: "information_schema." reads as "spanner_catalog.", and $1, $2 … take
     * the params p1, p2 … typed by param_types (untyped strings are left for PostgreSQL to type).
     */
    static PreparedStatement prepare(Connection c, String sql, Struct params, Map<String, Type> types)
            throws SQLException {
        List<String> names = new ArrayList<>();
        StringBuilder out = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (quote != 0) {
                if (ch == quote)
                    quote = 0;
            } else if (ch == '\'' || ch == '"') {
                quote = ch;
            } else if (ch == '$' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))
                    && (i == 0 || !Character.isJavaIdentifierPart(sql.charAt(i - 1)))) {
                int j = i + 1;
                while (j < sql.length() && Character.isDigit(sql.charAt(j)))
                    j++;
                names.add("p" + sql.substring(i + 1, j));
                out.append('?');
                i = j - 1;
                continue;
            }
            out.append(ch);
        }
        String text = out.toString().replaceAll("(?i)\\binformation_schema\\s*\\.", "spanner_catalog.");
        PreparedStatement ps = c.prepareStatement(text);
        for (int i = 0; i < names.size(); i++) {
            Value v = params.getFieldsMap().get(names.get(i));
            if (v == null) {
                ps.close();
                throw SpannerStandIn.error(Status.INVALID_ARGUMENT, "No parameter found for binding: " + names.get(i));
            }
            bind(ps, i + 1, v, types.get(names.get(i)));
        }
        return ps;
    }

    private static void bind(PreparedStatement ps, int i, Value v, Type type) throws SQLException {
        String s = v.getStringValue();
        switch (v.getKindCase() == Value.KindCase.NULL_VALUE ? TypeCode.TYPE_CODE_UNSPECIFIED
                : type == null ? TypeCode.STRING : type.getCode()) {
            case INT64 -> ps.setLong(i, v.hasNumberValue() ? (long) v.getNumberValue() : Long.parseLong(s));
            case FLOAT64, FLOAT32 -> ps.setDouble(i, v.hasNumberValue() ? v.getNumberValue() : Double.parseDouble(s));
            case NUMERIC -> ps.setBigDecimal(i, new BigDecimal(v.hasNumberValue() ? v.getNumberValue() + "" : s));
            case BYTES -> ps.setBytes(i, Base64.getDecoder().decode(s));
            case DATE -> ps.setObject(i, LocalDate.parse(s));
            case TIMESTAMP -> ps.setObject(i, OffsetDateTime.parse(s));
            case BOOL -> ps.setBoolean(i, v.getBoolValue());
            case TYPE_CODE_UNSPECIFIED -> ps.setNull(i, Types.NULL);
            default -> {
                if (v.hasBoolValue())
                    ps.setBoolean(i, v.getBoolValue());
                else if (v.hasNumberValue())
                    ps.setDouble(i, v.getNumberValue());
                else
                    ps.setObject(i, s, Types.OTHER);
            }
        }
    }

    /** Streams the rows: metadata first, then the values row after row in messages near CHUNK bytes. */
    private static void stream(ResultSet rs, StreamObserver<PartialResultSet> observer) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        Type[] types = new Type[n + 1];
        StructType.Builder row = StructType.newBuilder();
        for (int i = 1; i <= n; i++) {
            types[i] = type(md.getColumnTypeName(i));
            row.addFields(StructType.Field.newBuilder().setName(md.getColumnLabel(i)).setType(types[i]));
        }
        PartialResultSet.Builder b = PartialResultSet.newBuilder()
                .setMetadata(ResultSetMetadata.newBuilder().setRowType(row));
        int size = 0;
        while (rs.next()) {
            for (int i = 1; i <= n; i++) {
                Value v = value(read(rs, i, types[i].getCode(), md.getColumnTypeName(i)));
                while (v.hasStringValue() && size + v.getStringValue().length() > CHUNK) {
                    String s = v.getStringValue();
                    int cut = Math.max(1, CHUNK - size);
                    if (Character.isHighSurrogate(s.charAt(cut - 1)))
                        cut++;
                    observer.onNext(b.addValues(Value.newBuilder().setStringValue(s.substring(0, cut)))
                            .setChunkedValue(true).build());
                    b = PartialResultSet.newBuilder();
                    size = 0;
                    v = Value.newBuilder().setStringValue(s.substring(cut)).build();
                }
                b.addValues(v);
                size += v.getSerializedSize();
                if (size >= CHUNK) {
                    observer.onNext(b.build());
                    b = PartialResultSet.newBuilder();
                    size = 0;
                }
            }
        }
        if (b.hasMetadata() || b.getValuesCount() > 0)
            observer.onNext(b.build());
    }

    /** The Spanner type of a PostgreSQL type name as the JDBC metadata gives it ("_" starts an array). */
    static Type type(String pg) {
        if (pg.startsWith("_"))
            return Type.newBuilder().setCode(TypeCode.ARRAY).setArrayElementType(type(pg.substring(1))).build();
        TypeCode code = switch (pg) {
            case "int2", "int4", "int8", "oid", "serial", "bigserial", "smallserial" -> TypeCode.INT64;
            case "float4", "float8" -> TypeCode.FLOAT64;
            case "bool" -> TypeCode.BOOL;
            case "numeric" -> TypeCode.NUMERIC;
            case "bytea" -> TypeCode.BYTES;
            case "date" -> TypeCode.DATE;
            case "timestamp", "timestamptz" -> TypeCode.TIMESTAMP;
            default -> TypeCode.STRING;
        };
        Type.Builder t = Type.newBuilder().setCode(code);
        return code == TypeCode.NUMERIC ? t.setTypeAnnotation(TypeAnnotationCode.PG_NUMERIC).build() : t.build();
    }

    private static Object read(ResultSet rs, int i, TypeCode code, String pg) throws SQLException {
        return switch (code) {
            case ARRAY -> {
                Array a = rs.getArray(i);
                yield a == null ? null : a.getArray();
            }
            case DATE -> rs.getString(i);
            case TIMESTAMP -> pg.equals("timestamptz") ? rs.getObject(i, OffsetDateTime.class)
                    : rs.getObject(i, LocalDateTime.class);
            default -> rs.getObject(i);
        };
    }

    /** Spanner's JSON-style value: INT64 and NUMERIC as strings, FLOAT64 as numbers, BYTES in base64. */
    static Value value(Object o) {
        Value.Builder v = Value.newBuilder();
        if (o == null)
            return v.setNullValue(NullValue.NULL_VALUE).build();
        if (o instanceof Object[] a) {
            ListValue.Builder list = ListValue.newBuilder();
            for (Object e : a)
                list.addValues(value(e));
            return v.setListValue(list).build();
        }
        if (o instanceof Boolean b)
            return v.setBoolValue(b).build();
        if (o instanceof Double || o instanceof Float) {
            double d = Double.parseDouble(o.toString());
            return Double.isFinite(d) ? v.setNumberValue(d).build() : v.setStringValue(o.toString()).build();
        }
        String s = o instanceof BigDecimal d ? d.toPlainString()
                : o instanceof byte[] b ? Base64.getEncoder().encodeToString(b)
                : o instanceof OffsetDateTime t ? t.toInstant().toString()
                : o instanceof LocalDateTime t ? t.toInstant(ZoneOffset.UTC).toString()
                : o instanceof java.sql.Timestamp t ? t.toInstant().toString()
                : o.toString();
        return v.setStringValue(s).build();
    }
}
