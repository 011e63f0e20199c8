/*
 * Wraps a Context so SQLite databases opened through it live under the given directory, in a
 * subfolder named after the user id from DE. Both openOrCreateDatabase overloads resolve the file
 * through getDatabasePath, which builds dirPath/userId/name and creates missing parent folders
 * first.
 */
package com.talrilio.edu.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.talrilio.edu.engine.DE;

import java.io.File;

public class CustomPathDatabaseContext extends ContextWrapper {
	private String mDirPath;

	public CustomPathDatabaseContext(Context context, String dirPath) {
		super(context);
		mDirPath = dirPath;
	}

	@Override
	public File getDatabasePath(String name) {
		return getFile(name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name),
				factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name)
				.getAbsolutePath(), factory, errorHandler);
	}

	/**
	 * The user id is read on each call, so after DE.setUserId changes it, later lookups go to a
	 * different folder.
	 */
	private File getFile(String name) {
		File dbf = new File(mDirPath + File.separator + DE.getUserId()
				+ File.separator + name);
		if (!dbf.getParentFile().exists()) {
			dbf.getParentFile().mkdirs();
		}
		return dbf;
	}
}
