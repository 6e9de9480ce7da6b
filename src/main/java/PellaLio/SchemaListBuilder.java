package PellaLio;

import java.util.ArrayList;

/** Collects the schema entries of a listing. */
public class SchemaListBuilder extends ArrayList<SchemaInfo> {
    public SchemaInfo[] build() {
        return toArray(new SchemaInfo[0]);
    }
}
