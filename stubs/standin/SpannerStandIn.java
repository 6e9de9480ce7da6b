package standin;

import com.google.longrunning.GetOperationRequest;
import com.google.longrunning.Operation;
import com.google.longrunning.OperationsGrpc;
import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.google.spanner.admin.database.v1.Database;
import com.google.spanner.admin.database.v1.DatabaseAdminGrpc;
import com.google.spanner.admin.database.v1.DatabaseDialect;
import com.google.spanner.admin.database.v1.GetDatabaseRequest;
import com.google.spanner.admin.database.v1.UpdateDatabaseDdlMetadata;
import com.google.spanner.admin.database.v1.UpdateDatabaseDdlRequest;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.postgresql.util.PSQLException;

/**
 * A stand-in for Google Cloud Spanner over PostgreSQL (not Spanner itself): a plaintext HTTP/2 gRPC
 * server on 127.0.0.1 serving the Spanner, DatabaseAdmin and Operations calls the driver makes. Each
 * Spanner database it serves is a PostgreSQL database of the same name, answered as a
 * PostgreSQL-dialect Spanner database; Spanner's information_schema views are views in the schema
 * spanner_catalog, and "information_schema." in incoming SQL is read as "spanner_catalog.".
 */
public class SpannerStandIn implements AutoCloseable {

    /** Work done on a PostgreSQL connection. */
    interface Work<T> {
        T run(Connection c) throws Exception;
    }

    /** A call's answer, or the exception that becomes its gRPC status. */
    interface Call<T> {
        T run() throws Exception;
    }

    private static final Pattern DATABASE = Pattern.compile("projects/[^/]+/instances/[^/]+/databases/([^/]+)");
    private static final Metadata.Key<String> AUTHORIZATION = Metadata.Key.of("authorization",
            Metadata.ASCII_STRING_MARSHALLER);

    private final String pgHostPort;
    private final String user;
    private final String password;
    private final Set<String> databases;
    private final Map<String, Queue<Connection>> idle = new ConcurrentHashMap<>();
    private final Map<String, Operation> operations = new ConcurrentHashMap<>();
    private final AtomicLong operationIds = new AtomicLong();
    private final ExecutorService ddl = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in ddl");
        t.setDaemon(true);
        return t;
    });
    final SpannerService spanner = new SpannerService(this);
    private Server server;

    private SpannerStandIn(String pgHostPort, String user, String password, String[] databases) {
        this.pgHostPort = pgHostPort;
        this.user = user;
        this.password = password;
        this.databases = Set.of(databases);
    }

    /** Starts a stand-in on a free port of 127.0.0.1 for the given databases, creating them if missing. */
    public static SpannerStandIn start(String pgHostPort, String user, String password, String... databases)
            throws Exception {
        return start(0, pgHostPort, user, password, databases);
    }

    public static SpannerStandIn start(int port, String pgHostPort, String user, String password,
            String... databases) throws Exception {
        SpannerStandIn s = new SpannerStandIn(pgHostPort, user, password, databases);
        for (String db : databases) {
            s.idle.put(db, new ConcurrentLinkedQueue<>());
            s.prepare(db);
        }
        s.server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(s.spanner).addService(s.new Admin()).addService(s.new Operations())
                .intercept(new BearerCheck()).build().start();
        return s;
    }

    /** Usage: SpannerStandIn PORT PG_HOST:PORT PG_USER PG_PASSWORD DATABASE... */
    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: standin.SpannerStandIn PORT PG_HOST:PORT PG_USER PG_PASSWORD DATABASE...");
            System.exit(2);
        }
        String[] dbs = java.util.Arrays.copyOfRange(args, 4, args.length);
        SpannerStandIn s = start(Integer.parseInt(args[0]), args[1], args[2], args[3], dbs);
        System.out.println("Spanner stand-in on 127.0.0.1:" + s.port() + " over PostgreSQL " + args[1]);
        s.server.awaitTermination();
    }

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() {
        server.shutdownNow();
        ddl.shutdownNow();
        spanner.close();
        for (Queue<Connection> q : idle.values())
            for (Connection c; (c = q.poll()) != null; )
                quietClose(c);
    }

    /** Creates the PostgreSQL database if missing and (re)creates the information_schema views in it. */
    private void prepare(String db) throws SQLException {
        try (Connection c = open("postgres"); Statement st = c.createStatement()) {
            st.execute("CREATE DATABASE \"" + db.replace("\"", "\"\"") + "\"");
        } catch (SQLException e) {
            if (!"42P04".equals(e.getSQLState()) && !"23505".equals(e.getSQLState()))
                throw e;
        }
        try (Connection c = open(db); Statement st = c.createStatement()) {
            c.setAutoCommit(false);
            st.execute("SELECT pg_advisory_xact_lock(7339)");
            st.execute(CatalogViews.sql());
            c.commit();
        }
    }

    private Connection open(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + pgHostPort + "/" + db, user, password);
    }

    Connection borrow(String db) throws SQLException {
        Connection c = idle.get(db).poll();
        return c != null ? c : open(db);
    }

    void release(String db, Connection c) {
        try {
            if (!c.getAutoCommit()) {
                c.rollback();
                c.setAutoCommit(true);
            }
            idle.get(db).offer(c);
        } catch (SQLException e) {
            quietClose(c);
        }
    }

    <T> T withConnection(String db, Work<T> work) throws Exception {
        Connection c = borrow(db);
        try {
            return work.run(c);
        } finally {
            release(db, c);
        }
    }

    static void quietClose(Connection c) {
        try {
            c.close();
        } catch (SQLException ignored) {
        }
    }

    /** The database name of a path projects/P/instances/I/databases/D, which must be served. */
    String database(String path) {
        Matcher m = DATABASE.matcher(path);
        if (!m.matches() || !databases.contains(m.group(1)))
            throw error(Status.NOT_FOUND, "Database not found: " + path);
        return m.group(1);
    }

    static StatusRuntimeException error(Status status, String message) {
        return status.withDescription(message).asRuntimeException();
    }

    /** The gRPC status of a failure: PostgreSQL errors map by SQLSTATE, anything else is a bad argument. */
    static Status status(Exception e) {
        if (e instanceof StatusRuntimeException s)
            return s.getStatus();
        if (e instanceof SQLException q) {
            String state = q.getSQLState() == null ? "" : q.getSQLState();
            String message = q instanceof PSQLException p && p.getServerErrorMessage() != null
                    ? p.getServerErrorMessage().getMessage() : q.getMessage();
            Status s = state.equals("23505") || state.equals("42P07") ? Status.ALREADY_EXISTS
                    : state.startsWith("23") ? Status.FAILED_PRECONDITION
                    : state.startsWith("08") ? Status.UNAVAILABLE : Status.INVALID_ARGUMENT;
            return s.withDescription(message);
        }
        return Status.INVALID_ARGUMENT.withDescription(String.valueOf(e.getMessage()));
    }

    static com.google.rpc.Status rpcStatus(Exception e) {
        Status s = status(e);
        return com.google.rpc.Status.newBuilder().setCode(s.getCode().value())
                .setMessage(String.valueOf(s.getDescription())).build();
    }

    static <T> void answer(StreamObserver<T> observer, Call<T> call) {
        T result;
        try {
            result = call.run();
        } catch (Exception e) {
            observer.onError(status(e).asRuntimeException());
            return;
        }
        observer.onNext(result);
        observer.onCompleted();
    }

    /** Refuses a call whose authorization header is not a bearer token (any non-empty token passes). */
    static class BearerCheck implements ServerInterceptor {
        @Override
        public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
                ServerCallHandler<Q, A> next) {
            String auth = headers.get(AUTHORIZATION);
            if (auth == null || !auth.matches("(?i)bearer\\s+\\S+.*")) {
                call.close(Status.UNAUTHENTICATED.withDescription(
                        "Request is missing required authentication credential: a bearer token."), new Metadata());
                return new ServerCall.Listener<Q>() {
                };
            }
            return next.startCall(call, headers);
        }
    }

    /** GetDatabase and UpdateDatabaseDdl; the DDL runs in order on its own thread, stopping at an error. */
    class Admin extends DatabaseAdminGrpc.DatabaseAdminImplBase {
        @Override
        public void getDatabase(GetDatabaseRequest request, StreamObserver<Database> observer) {
            answer(observer, () -> {
                database(request.getName());
                return Database.newBuilder().setName(request.getName()).setState(Database.State.READY)
                        .setDatabaseDialect(DatabaseDialect.POSTGRESQL).build();
            });
        }

        @Override
        public void updateDatabaseDdl(UpdateDatabaseDdlRequest request, StreamObserver<Operation> observer) {
            answer(observer, () -> {
                String db = database(request.getDatabase());
                String id = request.getOperationId().isEmpty() ? "_auto_" + operationIds.incrementAndGet()
                        : request.getOperationId();
                Operation op = Operation.newBuilder().setName(request.getDatabase() + "/operations/" + id)
                        .setMetadata(Any.pack(UpdateDatabaseDdlMetadata.newBuilder()
                                .setDatabase(request.getDatabase()).addAllStatements(request.getStatementsList())
                                .build()))
                        .build();
                operations.put(op.getName(), op);
                ddl.execute(() -> {
                    Operation.Builder done = op.toBuilder().setDone(true);
                    try {
                        withConnection(db, c -> {
                            try (Statement st = c.createStatement()) {
                                for (String sql : request.getStatementsList())
                                    st.execute(sql);
                            }
                            return null;
                        });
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

    /** GetOperation for the operations UpdateDatabaseDdl started. */
    class Operations extends OperationsGrpc.OperationsImplBase {
        @Override
        public void getOperation(GetOperationRequest request, StreamObserver<Operation> observer) {
            answer(observer, () -> {
                Operation op = operations.get(request.getName());
                if (op == null)
                    throw error(Status.NOT_FOUND, "Operation not found: " + request.getName());
                return op;
            });
        }
    }

    static ByteString id(String s) {
        return ByteString.copyFromUtf8(s);
    }
}
