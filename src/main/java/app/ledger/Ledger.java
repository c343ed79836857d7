/*
 * Holds one raw list, created empty and handed out by reference for callers to fill.
 */
package app.ledger;

import java.util.ArrayList;

public class Ledger {
    private ArrayList entries = new ArrayList();

    public ArrayList getEntries() {
        return entries;
    }
}
