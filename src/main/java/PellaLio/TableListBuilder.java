package PellaLio;

import java.util.ArrayList;

/** Collects the table entries of a listing. */
public class TableListBuilder extends ArrayList<TableInfo> {
    public TableInfo[] build() {
        return toArray(new TableInfo[0]);
    }
}
