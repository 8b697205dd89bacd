/*
 * Stores user accounts in one SQLite table managed through SQLiteOpenHelper, which creates the
 * table on first open and rebuilds it when the version changes. Lookup, insert, update and delete
 * each open the helper's database when called. Rows are turned back into Account objects by
 * reading columns at fixed positions. Usernames are declared UNIQUE, so duplicates are rejected by
 * the database rather than checked here.
 */
package permissiondialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDatabase
        extends SQLiteOpenHelper {

    private static final String databaseName = "AccountManager.db";

    /**
     * Raising this value makes the helper call onUpgrade on the next open, and onUpgrade drops
     * every stored account.
     */
    private static final int databaseVersion = 1;

    public static final String tableName = "accounts";
    public static final String columnId        = "_id";
    public static final String columnUsername = "username";
    public static final String columnPassword     = "password";
    public static final String columnEmail        = "email";
    public static final String columnCreatedAt    = "created_at";


    /**
     * Column order here fixes the indexes that cursorToAccount reads: _id 0, username 1, password
     * 2, email 3, created_at 4. No method writes created_at, so SQLite fills it in when the row is
     * inserted.
     */
    private static final String createTableSql =
            "CREATE TABLE " + tableName + " (" +
                    columnId        + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    columnUsername + " TEXT UNIQUE NOT NULL, " +
                    columnPassword     + " TEXT NOT NULL, " +
                    columnEmail        + " TEXT, " +
                    columnCreatedAt    + " DATETIME DEFAULT CURRENT_TIMESTAMP" +
                    ")";

    public AccountDatabase(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and its rows before rebuilding it with the current schema, so no data is
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

    /**
     * Returns null when no row matches. The argument is trimmed before comparing, so " alice "
     * finds "alice", and a null name throws before the query runs.
     */
    public Account findByUsername(String userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Account account = null;

       String where = columnUsername + "=?";
        try (Cursor cursor = db.query(
                tableName,
                null,
                where,
                new String[]{userName.trim()},
                null,  // groupBy
                null,  // having
                null
        )) {
            if (cursor.moveToFirst()) {
                account = cursorToAccount(cursor);
            }
        }
        return account;
    }

    public long insertAccount(Account account) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(columnUsername, account.getUsername());
        values.put(columnPassword, account.getPassword());
        values.put(columnEmail, account.getEmail());

        // Returns the new row id, or -1 when the insert fails, for example when the username
        // already exists and breaks the UNIQUE constraint.
        return db.insert(tableName, null, values);
    }

    public int updateAccount(Account account) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put(columnUsername, account.getUsername());
        values.put(columnPassword, account.getPassword());
        values.put(columnEmail, account.getEmail());


        // Matches on the account's id only and rewrites username, password and email together. The
        // returned count is 0 when no row has that id.
        return db.update(tableName, values, "_id = ?",
                new String[]{String.valueOf(account.getId())});
    }

    public int deleteAccount(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The null projection in findByUsername returns all columns in schema order, which is what
     * makes these fixed indexes line up. created_at at index 4 is not copied.
     */
    private Account cursorToAccount(Cursor cursor) {
        Account account = new Account();
        account.setId(cursor.getLong(0));
        account.setUsername(cursor.getString(1));
        account.setPassword(cursor.getString(2));
        account.setEmail(cursor.getString(3));

        return account;
    }
}
