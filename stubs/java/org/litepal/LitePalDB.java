// Stand-in for LitePalDB of the LitePal ORM (not served): names a database file.
package org.litepal;

public class LitePalDB {
    private final String dbName;

    private LitePalDB(String dbName) {
        this.dbName = dbName;
    }

    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }

    public String getDbName() {
        return dbName;
    }
}
