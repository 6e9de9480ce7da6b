package PellaLio;

import java.util.ArrayList;

/** Collects the foreign key entries of a listing. */
public class ForeignKeyListBuilder extends ArrayList<ForeignKeyInfo> {
    public ForeignKeyInfo[] build() {
        return toArray(new ForeignKeyInfo[0]);
    }
}
