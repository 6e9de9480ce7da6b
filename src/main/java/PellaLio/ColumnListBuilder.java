package PellaLio;

import java.util.ArrayList;

/** Collects the column entries of a listing. */
public class ColumnListBuilder extends ArrayList<ColumnInfo> {
    public ColumnInfo[] build() {
        return toArray(new ColumnInfo[0]);
    }
}
