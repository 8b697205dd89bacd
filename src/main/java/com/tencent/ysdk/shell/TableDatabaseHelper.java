/*
 * Base SQLite helper that builds, migrates and resets its schema from the DbTable classes returned
 * by getTableClasses, instantiating each class reflectively whenever it needs that table's SQL or
 * name. onCreate creates every table and then its indexes; onOpen compares the stored version with
 * getSchemaVersion, runs the step-by-step upgrade or the clear-and-recreate downgrade itself, then
 * stores the schema version. Each table class needs an accessible no-argument constructor; a class
 * that fails to instantiate is printed and skipped.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

public abstract class TableDatabaseHelper extends SQLiteOpenHelper {
	public abstract Class[] getTableClasses();
	public abstract int getSchemaVersion();

	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase d = super.getReadableDatabase();
		// Polls every 10 ms until no other thread holds the database lock; synchronized so only
		// one caller waits at a time.
		while (d.isDbLockedByOtherThreads())
			SystemClock.sleep(10);
		return d;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase d = super.getWritableDatabase();
		while (d.isDbLockedByOtherThreads())
			SystemClock.sleep(10);
		return d;
	}

	public TableDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTables(database);
		// Indexes are built only after every table exists, in a second pass over fresh instances.
		for (Class tableClass : getTableClasses()) {
			try {
				((DbTable)tableClass.newInstance()).createIndexes();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void createTables(SQLiteDatabase database) {
		for (Class tableClass : getTableClasses()) {
			String sql = null;
			try {
				sql = ((DbTable)tableClass.newInstance()).createTableSQL();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null or empty statement skips that table; an execSQL failure here is not caught.
			if (sql != null && sql.length() > 0)
				database.execSQL(sql);
		}
	}
	private void clearTables(SQLiteDatabase database) {
		for (Class tableClass : getTableClasses()) {
			try {
				DbTable table = (DbTable)tableClass.newInstance();
				database.delete(table.tableName(), null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
		int version = database.getVersion();
		// A stored version of 0 skips migration entirely.
		if (version != 0) {
			if (version < getSchemaVersion()) {
				onUpgrade(database, version, getSchemaVersion());
				database.setVersion(getSchemaVersion());
			} else if (version > getSchemaVersion()) {
				onDowngrade(database, version, getSchemaVersion());
				database.setVersion(getSchemaVersion());
			}
		}
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Migrates one version at a time: going from 2 to 4, each table gets step 2 to 3 and then
		// 3 to 4, each step running beforeTableAlter, its alter statements and afterTableAlter.
		for (int i = oldVersion; i < newVersion; i++) {
			for (Class tableClazz : getTableClasses()) {
				try {
					DbTable table = (DbTable) tableClazz.newInstance();
					table.beforeTableAlter(i, i + 1, database);

					String[] sqls = table.getAlterSQL(i, i + 1);
					if (sqls != null) {
						for (int j = 0; j < sqls.length; j++) {
							// A failing statement is printed and the rest of that step's
							// statements still run.
							try {
								database.execSQL(sqls[j]);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
					table.afterTableAlter(i, i + 1, database);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Rows are deleted, not tables dropped, so createTables runs again while the tables still
		// exist.
		clearTables(database);
		createTables(database);
	}

	
}
