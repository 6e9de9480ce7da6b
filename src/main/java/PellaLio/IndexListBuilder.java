package PellaLio;

import java.util.ArrayList;

/** Collects the index entries of a listing. */
public class IndexListBuilder extends ArrayList<IndexInfo> {
    public IndexInfo[] build() {
        return toArray(new IndexInfo[0]);
    }
}
