package PellaLio;

import com.google.spanner.admin.database.v1.Database;
import com.google.spanner.admin.database.v1.DatabaseDialect;
import com.google.spanner.admin.database.v1.GetDatabaseRequest;

/** isPostgreSqlDialect: the database is PostgreSQL-dialect (GetDatabase, asked once a connection). */
public class ServerVersion {
    public static final String CrossReferenceQuery = "SELECT * FROM (SELECT CAST(kcu.position_in_unique_constraint AS varchar) AS KEY_SEQ,"
            + " 'Acme' AS pkCatalogName, CASE WHEN rc.constraint_schema IS NULL OR rc.constraint_schema = '' THEN 'GoogleSpanner' ELSE rc.constraint_schema END AS pkschemaName,"
            + " ccu.table_name AS pktableName, ccu.column_name AS pkcolumnName, 'Acme' AS fkCatalogName,"
            + " CASE WHEN rc.constraint_schema IS NULL OR rc.constraint_schema = '' THEN 'GoogleSpanner' ELSE rc.constraint_schema END AS fkschemaName,"
            + " kcu.table_name AS fktableName, kcu.column_name AS fkcolumnName, tc.constraint_name AS pkName, rc.constraint_name AS fkName"
            + " FROM information_schema.referential_constraints rc"
            + " INNER JOIN information_schema.constraint_column_usage ccu ON rc.constraint_name = ccu.constraint_name"
            + " INNER JOIN information_schema.key_column_usage kcu ON rc.constraint_name = kcu.constraint_name"
            + " INNER JOIN information_schema.columns c ON ccu.table_name = c.table_name AND ccu.column_name = c.column_name"
            + " INNER JOIN information_schema.table_constraints tc ON kcu.table_name = tc.table_name AND tc.constraint_type = 'PRIMARY KEY'"
            + " WHERE kcu.position_in_unique_constraint = c.ordinal_position) metadata {0}";

    public static boolean isPostgreSqlDialect(SpannerConnection connection) throws OptionException {
        synchronized (connection) {
            if (connection.postgreSqlDialect == null) {
                byte[] payload = SpannerRequestHelper.frameMessage(GetDatabaseRequest.newBuilder()
                        .setName(SpannerRequestHelper.buildDatabasePath(connection)).build().toByteArray());
                SpannerResponse response = SpannerRpcClient.sendRequest(connection, SpannerRequestHelper.buildUrl(
                        connection, "google.spanner.admin.database.v1.DatabaseAdmin/GetDatabase"), payload);
                connection.postgreSqlDialect = response.getMessages().get(0).parse(Database.parser())
                        .getDatabaseDialect() == DatabaseDialect.POSTGRESQL;
            }
            return connection.postgreSqlDialect;
        }
    }
}
