/*
 * Local SQLite store, at version 1, holding per-user scores for chapters and per-user status for
 * lectures. onCreate builds both tables the first time the database is opened, and each update
 * method upserts one row.
 */
package com.solrifen.mooccloud.longzhi.phone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：各章的最高分与各小节的学习状态。
 */
public class DbManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "mooccloud.db";

	public DbManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are keyed by user and item, so a user has at most one row per chapter or
		// lecture, and different users on the device keep separate rows.
		db.execSQL("CREATE TABLE chapter (userId INTEGER, chapterId TEXT, score INTEGER, PRIMARY KEY (userId, chapterId))");
		db.execSQL("CREATE TABLE lecture (userId INTEGER, lectureId TEXT, status INTEGER, PRIMARY KEY (userId, lectureId))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void updateChapterScore(long userId, String chapterId, int score) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("chapterId", chapterId);
		values.put("score", score);
		// REPLACE removes any row with the same userId and chapterId before inserting. The stored
		// score is therefore whatever was passed last, with no comparison against the earlier
		// value.
		getWritableDatabase().insertWithOnConflict("chapter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateLectureStatus(long userId, String lectureId, int status) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("lectureId", lectureId);
		values.put("status", status);
		// The same upsert, applied to lecture status. getWritableDatabase creates the database on
		// first use, which runs onCreate.
		getWritableDatabase().insertWithOnConflict("lecture", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
