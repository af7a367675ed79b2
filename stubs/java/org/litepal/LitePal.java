// Stand-in for LitePal of the LitePal ORM (org.litepal, not served): holds the context and the
// database in use, opened with android.database.sqlite; tables are made from the model classes.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static LitePalDB litePalDB = LitePalDB.fromDefault("litepal");
    private static SQLiteDatabase database;
    private static final Set<String> createdTables = new HashSet<>();

    /** Starts on the default database of this context. */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        use(LitePalDB.fromDefault("litepal"));
    }

    /** Switches to the given database; the next operation opens it, creating it when missing. */
    public static synchronized void use(LitePalDB db) {
        litePalDB = db;
        if (database != null) {
            database.close();
            database = null;
        }
        createdTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase(litePalDB.getDbName() + ".db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    /** Creates the table once per opened database. */
    public static synchronized void ensureTable(String table, String createSql) {
        if (createdTables.add(table)) {
            getDatabase().execSQL(createSql);
        }
    }
}
