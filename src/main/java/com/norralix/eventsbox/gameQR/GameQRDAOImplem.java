/*
 * Reads and writes GameQR rows in the game_qr table of an SQLCipher-encrypted database reached
 * through EventDatabase, which is opened with a fixed passphrase. Each public method checks the
 * Context first, loads the SQLCipher native libraries with it, then opens a readable or writable
 * handle. A null Context yields an empty list, a new empty GameQR or false, and the database is
 * not touched. List queries map each cursor row through parseObject, while the single-row lookups
 * copy the columns inline into one GameQR.
 */
package com.norralix.eventsbox.gameQR;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class GameQRDAOImplem {

	// Passphrase of the encrypted SQLCipher database
	private static final String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";

	/**
	 * Returns every row in the order the query yields; an empty table gives an empty list because
	 * moveToFirst returns false and the loop is skipped.
	 */
	public ArrayList<GameQR> select(EventDatabase sqLiteDatabase, Context context) {

		if(context == null) {
			return new ArrayList<>();
		}
		// loadLibs needs the Context and must run before any SQLCipher database is opened, which
		// is why the null check comes first.
		SQLiteDatabase.loadLibs(context);
		SQLiteDatabase db = sqLiteDatabase.getReadableDatabase(DATABASE_KEY);

		ArrayList<GameQR> gameQRArrayList = new ArrayList<>();

		Cursor cursor = db.rawQuery("SELECT * FROM game_qr", null);

		// A do-while after moveToFirst reads the first row before moveToNext advances.
		if (cursor.moveToFirst()) {
			do {
				GameQR gameQR = parseObject(cursor);

				gameQRArrayList.add(gameQR);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return gameQRArrayList;
	}

	public boolean insert(GameQR gameQR, EventDatabase sqLiteDatabase, Context context) {

		if(context == null) {
			return false;
		}
		SQLiteDatabase.loadLibs(context);
		// A null writable handle is reported as false and nothing is written.
		if(sqLiteDatabase.getWritableDatabase(DATABASE_KEY) != null){
			SQLiteDatabase db = sqLiteDatabase.getWritableDatabase(DATABASE_KEY);

			ContentValues contentValues = new ContentValues();

			// The keys must match the game_qr column names that parseObject reads back.
			contentValues.put("id", gameQR.getId());
			contentValues.put("title", gameQR.getTitle());
			contentValues.put("code", gameQR.getCode());
			contentValues.put("scanned", gameQR.getScanned());
			contentValues.put("url", gameQR.getUrl());

			// replace removes any row that conflicts on a unique constraint and inserts this one,
			// so writing an existing GameQR again updates it; its result is not checked, so true
			// means only that the handle opened.
			db.replace("game_qr",null,contentValues);

			return true;
		}else{
			return false;
		}
	}

	public boolean delete(EventDatabase sqLiteDatabase, Context context) {

		if(context == null) {
			return false;
		}
		SQLiteDatabase.loadLibs(context);
		if(sqLiteDatabase.getWritableDatabase(DATABASE_KEY) != null){
			// Removes all rows but keeps the table.
			sqLiteDatabase.getWritableDatabase(DATABASE_KEY).execSQL("DELETE FROM game_qr");
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Looks up by id, for example idQr 7 gives the query with id = '7'; with no match the fresh
	 * GameQR from the no-argument constructor is returned, not null, and if several rows match,
	 * the last one's values win.
	 */
	public GameQR selectIdGameQR(EventDatabase sqLiteDatabase, int idQr, Context context) {

		if(context == null) {
			return new GameQR();
		}
		SQLiteDatabase.loadLibs(context);
		SQLiteDatabase db = sqLiteDatabase.getReadableDatabase(DATABASE_KEY);

		String query = "SELECT * FROM game_qr WHERE id = '"+idQr+"'";

		GameQR gameQR = new GameQR();

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
				String url = cursor.getString(cursor.getColumnIndex("url"));

				gameQR.setId(id);
				gameQR.setTitle(title);
				gameQR.setCode(code);
				gameQR.setScanned(scanned);
				gameQR.setUrl(url);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return gameQR;
	}

	/**
	 * The code column is matched through a bound ? argument; String.valueOf turns a null qr into
	 * the text "null", so a null qr finds only a code stored as that text.
	 */
	public GameQR selectGameQR(EventDatabase sqLiteDatabase, String qr, Context context) {

		if(context == null) {
			return new GameQR();
		}
		SQLiteDatabase.loadLibs(context);
		SQLiteDatabase db = sqLiteDatabase.getReadableDatabase(DATABASE_KEY);

		String query = "SELECT * FROM game_qr WHERE code = ?";

		GameQR gameQR = new GameQR();

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(qr)});

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
				String url = cursor.getString(cursor.getColumnIndex("url"));

				gameQR.setId(id);
				gameQR.setTitle(title);
				gameQR.setCode(code);
				gameQR.setScanned(scanned);
				gameQR.setUrl(url);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return gameQR;
	}

	/**
	 * Same lookup by id as selectIdGameQR, with the same empty-object result when nothing matches.
	 */
	public GameQR selectGameQRID(EventDatabase sqLiteDatabase, int id_qr, Context context) {

		if(context == null) {
			return new GameQR();
		}
		SQLiteDatabase.loadLibs(context);
		SQLiteDatabase db = sqLiteDatabase.getReadableDatabase(DATABASE_KEY);

		String query = "SELECT * FROM game_qr WHERE id = '"+id_qr+"'";

		GameQR gameQR = new GameQR();

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
				String url = cursor.getString(cursor.getColumnIndex("url"));

				gameQR.setId(id);
				gameQR.setTitle(title);
				gameQR.setCode(code);
				gameQR.setScanned(scanned);
				gameQR.setUrl(url);

			} while (cursor.moveToNext());
		}

		cursor.close();

		return gameQR;
	}

	/**
	 * Only rows whose scanned is exactly 1 are returned, the same test the adapter uses to draw a
	 * row as done.
	 */
	public ArrayList<GameQR> selectCompleted(EventDatabase sqLiteDatabase, Context context) {

		if(context == null) {
			return new ArrayList<>();
		}
		SQLiteDatabase.loadLibs(context);
		SQLiteDatabase db = sqLiteDatabase.getReadableDatabase(DATABASE_KEY);

		ArrayList<GameQR> gameQRArrayList = new ArrayList<>();

		Cursor cursor = db.rawQuery("SELECT * FROM game_qr WHERE scanned = 1", null);

		if (cursor.moveToFirst()) {
			do {
				GameQR gameQR = parseObject(cursor);
				gameQRArrayList.add(gameQR);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return gameQRArrayList;
	}

	/**
	 * Reads the row the cursor is already on without moving it, so the caller positions the
	 * cursor; every column named here must be in the query's result.
	 */
	private GameQR parseObject(Cursor cursor) {

		GameQR gameQR = new GameQR();

		int id = cursor.getInt(cursor.getColumnIndex("id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String code = cursor.getString(cursor.getColumnIndex("code"));
		int scanned = cursor.getInt(cursor.getColumnIndex("scanned"));
		String url = cursor.getString(cursor.getColumnIndex("url"));

		gameQR.setId(id);
		gameQR.setTitle(title);
		gameQR.setCode(code);
		gameQR.setScanned(scanned);
		gameQR.setUrl(url);

		return gameQR;
	}
}
