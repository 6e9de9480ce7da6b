package PellaLio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SpannerStandIn;

/** The Spanner provider's jobs against the stand-in, on a database of two tables, a foreign key and an index. */
class SpannerDatabaseMetaDataTest {
    static SpannerStandIn standIn;
    static String base;
    static SpannerDatabaseMetaData provider;

    @BeforeAll
    static void start() throws Exception {
        standIn = SpannerStandIn.start("127.0.0.1:5432", "postgres", "postgres", "provider11");
        base = "Server=http://127.0.0.1:" + standIn.port() + "/;ProjectId=p;InstanceId=i;OAuthAccessToken=t;Database=";
        SpannerConnection c = new SpannerConnection(base + "provider11");
        for (String ddl : new String[] { "DROP TABLE IF EXISTS child, parent",
                "CREATE TABLE parent (id bigint PRIMARY KEY, name varchar(20) NOT NULL)",
                "CREATE TABLE child (id bigint PRIMARY KEY, parent_id bigint REFERENCES parent (id), note text)",
                "CREATE INDEX child_note ON child (note)", "INSERT INTO parent VALUES (1, 'one'), (2, 'two')" })
            new SpannerRpcClient(c).execute(new QueryRequest(c, ddl));
        provider = new SpannerDatabaseMetaData(c, null);
    }

    @AfterAll
    static void stop() {
        standIn.close();
    }

    @Test
    void scratch() throws Exception {
        for (SchemaInfo s : provider.getSchemas(null)) System.out.println("schema " + s.catalog + " " + s.schema);
        for (TableInfo t : provider.getTables(null, "GoogleSpanner", "%", null)) System.out.println("table " + t.schema + " " + t.name + " " + t.type);
        for (ColumnInfo t : provider.getColumns(null, null, "child", null)) System.out.println("col " + t.name + " " + t.typeName + " " + t.getSqlType() + " " + t.nullable + " " + t.key + " " + t.ordinal);
        for (PrimaryKeyInfo t : provider.getPrimaryKeys(null, null, "child")) System.out.println("pk " + t.keyName + " " + t.column + " " + t.keySeq);
        for (ForeignKeyInfo t : provider.getCrossReference(null, null, "child", 1)) System.out.println("fk " + t.pkTable + "." + t.pkColumn + " <- " + t.fkTable + "." + t.fkColumn + " " + t.pkName + " " + t.fkName + " " + t.keySeq);
        for (ForeignKeyInfo t : provider.getCrossReference(null, null, "parent", 0)) System.out.println("fk2 " + t.pkTable + "." + t.pkColumn + " <- " + t.fkTable + "." + t.fkColumn);
        for (IndexInfo t : provider.getIndexInfo(null, null, "child")) System.out.println("ix " + t.indexName + " " + t.column + " " + t.unique + " " + t.primaryKey + " " + t.sortOrder + " " + t.ordinal);
    }
}
