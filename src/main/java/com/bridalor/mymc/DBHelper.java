package com.bridalor.mymc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridalor.data.JournalDetail;
import com.bridalor.data.JournalDetailsMedia;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.repo.ORM.DatabaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	// Database fields
	private static final String TABLE_JOURNALDETAIL = "jdetail";
	private static final String TABLE_JOURNALDETAILMEDIA = "jdmedia";
	/**
	 * This must match the folder SQLiteOpenHelper uses for this package. Otherwise checkDataBase
	 * and copyDataBase touch a different file than the one getWritableDatabase opens.
	 */
	private static String DB_PATH = "/data/data/com.bridalor.mymc/databases/";
	private static String DATABASE_NAME = "mydatabase.db";
	private static int DATABASE_VERSION = 3;

	private final Context context;
	private SQLiteDatabase db;

	private JournalDetail journalDetails;
	private final DatabaseHelper dataHelper;

	public DBHelper(Context ctx) {
		this.context = ctx;
		// The app's ORM helper creates the database file with every table, the journal ones
		// included, before this helper opens the same file.
		DatabaseManager.getInstance(ctx).getHelper().getWritableDatabase();
		dataHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context myContext = null;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.myContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The schema comes from the ORM DatabaseHelper, which the constructor opens first
		}

		/**
		 * Only logs. No table is dropped or altered, so raising DATABASE_VERSION keeps every
		 * existing row.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logging.w("DBHelper - Depricated",
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
		}

		/**
		 * Check if the database already exist to avoid re-copying the file each
		 * time you open the application.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {
			// Only existence is checked. A leftover empty or partial file counts as present, so
			// the asset is not copied again.
			File f = new File(DB_PATH + DATABASE_NAME);

			return f.exists();

		}

		/**
		 * Copies your database from your local assets-folder to the just
		 * created empty database in the system folder, from where it can be
		 * accessed and handled. This is done by transfering bytestream.
		 * */
		private void copyDataBase() throws IOException {

			// Open your local db as the input stream
			InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

			// Path to the just created empty db
			String outFileName = DB_PATH + DATABASE_NAME;

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, and the loop also stops on 0. Each pass writes at
			// most 1024 bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

		}
	}

	/**
	 * Any failure, including a missing asset, is swallowed and this is still returned. db may stay
	 * null; the other methods then open it on first use.
	 */
	public DBHelper open() throws SQLException {
		try {
			boolean isExist = dataHelper.checkDataBase();

			// When the file is absent, getWritableDatabase runs first so SQLiteOpenHelper creates
			// the database file and its folder. The bundled asset is then copied over that file,
			// because onCreate adds no tables.
			if (isExist == false) {
				db = dataHelper.getWritableDatabase();
				dataHelper.copyDataBase();
			} else {
				db = dataHelper.getWritableDatabase();
			}
		} catch (Exception e) {
		}

		return this;
	}

	public boolean isDBExist() {
		return dataHelper.checkDataBase();
	}

	/**
	 * If open() never set db, the resulting exception is swallowed and nothing happens.
	 */
	public void close() {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	public List<JournalDetail> getAllJournalDetails() {
		Cursor c = null;
		List<JournalDetail> jList = new ArrayList<JournalDetail>();

		try {
			// Reopens after close(), or when open() failed, so callers need not call open() first.
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			c = db.rawQuery("select * from " + TABLE_JOURNALDETAIL, null);

			if (c != null && c.getCount() > 0) {
				for (int iCnt = 0; iCnt < c.getCount(); iCnt++) {
					c.moveToPosition(iCnt);

					// A new instance per row keeps the list entries distinct, even though they
					// share one field.
					journalDetails = new JournalDetail();
					// getColumnIndexOrThrow throws on a missing column. The catch then returns the
					// rows built before that row.
					journalDetails.setJournalId(c.getInt(c
							.getColumnIndexOrThrow("jid")));
					journalDetails.setJournalTitle(c.getString(c
							.getColumnIndexOrThrow("jtitle")));
					journalDetails.setJournalCategory(c.getString(c
							.getColumnIndexOrThrow("jcategory")));
					journalDetails.setJournalTimeStamp(c.getString(c
							.getColumnIndexOrThrow("jtime")));
					journalDetails.setJournalDesc(c.getString(c
							.getColumnIndexOrThrow("jdesc")));
					journalDetails.setJournalRate(c.getInt(c
							.getColumnIndexOrThrow("jrate")));
					journalDetails
							.setJournalVideoCount(c.getInt(c
									.getColumnIndexOrThrow("jvideonumber")));
					journalDetails
							.setJournalAudioCount(c.getInt(c
									.getColumnIndexOrThrow("jaudionumber")));
					journalDetails
							.setJournalImageCount(c.getInt(c
									.getColumnIndexOrThrow("jimagenumber")));
					journalDetails
							.setJournalMsgCount(c.getInt(c
									.getColumnIndexOrThrow("jmsgnumber")));

					jList.add(journalDetails);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return jList;
	}

	public List<JournalDetailsMedia> getAllJournalDetailsMedia() {
		Cursor c = null;
		List<JournalDetailsMedia> jMediaList = new ArrayList<JournalDetailsMedia>();

		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			c = db.rawQuery("select * from " + TABLE_JOURNALDETAILMEDIA, null);

			if (c != null && c.getCount() > 0) {
				for (int iCnt = 0; iCnt < c.getCount(); iCnt++) {
					c.moveToPosition(iCnt);

					jMediaList.add(new JournalDetailsMedia(c.getInt(c
							.getColumnIndexOrThrow("mediaid")), c
							.getString(c
									.getColumnIndexOrThrow("mediapath")), c
							.getString(c
									.getColumnIndexOrThrow("mediatype")), c
							.getInt(c
									.getColumnIndexOrThrow("detailid"))));
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return jMediaList;
	}

	public List<JournalDetailsMedia> getJournalDetailsMedia(int jDId) {
		Cursor c = null;
		List<JournalDetailsMedia> jMediaList = new ArrayList<JournalDetailsMedia>();

		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			// jDId is an int, so only digits and a sign reach the SQL text. SQLite reads a
			// double-quoted token that names no column as a string literal.
			c = db.rawQuery("select * from " + TABLE_JOURNALDETAILMEDIA
					+ " WHERE " + "detailid" + "=\"" + jDId
					+ "\"", null);
			if (c != null && c.getCount() > 0) {
				for (int iCnt = 0; iCnt < c.getCount(); iCnt++) {
					c.moveToPosition(iCnt);

					jMediaList.add(new JournalDetailsMedia(c.getInt(c
							.getColumnIndexOrThrow("mediaid")), c
							.getString(c
									.getColumnIndexOrThrow("mediapath")), c
							.getString(c
									.getColumnIndexOrThrow("mediatype")), c
							.getInt(c
									.getColumnIndexOrThrow("detailid"))));
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return jMediaList;
	}

	// insert a journal detail row into the database
	public void InsertJournalDetail(int jId, String jTitle, String jCategory,
			int jRate, String jTime, String jDesc, int jVNumber, int jINumber,
			int jANumber, int jMNumber) {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			ContentValues initialValues = new ContentValues();
			initialValues.put("jid", jId);
			initialValues.put("jtitle", jTitle);
			initialValues.put("jcategory", jCategory);
			initialValues.put("jrate", jRate);
			initialValues.put("jtime", jTime);
			initialValues.put("jdesc", jDesc);
			initialValues.put("jvideonumber", jVNumber);
			initialValues.put("jimagenumber", jINumber);
			initialValues.put("jaudionumber", jANumber);
			initialValues.put("jmsgnumber", jMNumber);

			db.insertOrThrow(TABLE_JOURNALDETAIL, null, initialValues);
		} catch (Exception e) {
			Logging.w("DBHelper", "Could not insert journal detail: " + e);
			throw new RuntimeException(e);
		}
	}

	// insert a media into the database
	public void InsertJournalMedia(int mId, String mediaPath, String mediaType) {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			ContentValues initialValues = new ContentValues();
			// mId is stored as detailid, the column getJournalDetailsMedia filters on. mediaid is
			// not set here.
			initialValues.put("detailid", mId);
			initialValues.put("mediapath", mediaPath);
			initialValues.put("mediatype", mediaType);

			db.insert(TABLE_JOURNALDETAILMEDIA, null, initialValues);
		} catch (Exception e) {
		}
	}

	// delete all JournalDetailMedia Table rows
	public void deleteJournalMedia() {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			// A null where-clause deletes every row in the table.
			db.delete(TABLE_JOURNALDETAILMEDIA, null, null);
		} catch (Exception e) {
		}
	}

	// delete a particular journal row
	public void deleteJournalDetailRow(int jId) {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			db.delete(TABLE_JOURNALDETAIL, "jid" + "=\"" + jId
					+ "\"", null);
		} catch (Exception e) {
		}
	}

	// delete a particular journal media row
	public void deleteJournalDetailMediaRow(int jMId) {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			db.delete(TABLE_JOURNALDETAILMEDIA, "mediaid"
					+ "=\"" + jMId + "\"", null);
		} catch (Exception e) {
		}
	}

	// update a DB journal row
	public void updateJournalDetailRow(int jId, String jTitle,
			String jCategory, int jRate, String jTime, String jDesc,
			int jVNumber, int jINumber, int jANumber, int jMNumber) {
		try {
			// jid is left out of the values, so a row's key never changes here.
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			ContentValues initialValues = new ContentValues();
			initialValues.put("jtitle", jTitle);
			initialValues.put("jcategory", jCategory);
			initialValues.put("jrate", jRate);
			initialValues.put("jtime", jTime);
			initialValues.put("jdesc", jDesc);
			initialValues.put("jvideonumber", jVNumber);
			initialValues.put("jimagenumber", jINumber);
			initialValues.put("jaudionumber", jANumber);
			initialValues.put("jmsgnumber", jMNumber);

			db.update(TABLE_JOURNALDETAIL, initialValues,
					"jid" + "=\"" + jId + "\"", null);
		} catch (Exception e) {
		}
	}

	// update a DB journal media row
	public void updateJournalMedia(int jMId, int mId, String mediaPath,
			String mediaType) {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			ContentValues initialValues = new ContentValues();
			// jMId picks the row by mediaid, and mId replaces its detailid.
			initialValues.put("detailid", mId);
			initialValues.put("mediapath", mediaPath);
			initialValues.put("mediatype", mediaType);

			db.update(TABLE_JOURNALDETAILMEDIA, initialValues,
					"mediaid" + "=\"" + jMId + "\"", null);
		} catch (Exception e) {
		}
	}

	// delete all JournalDetail Table rows
	public void deleteJournalDetail() {
		try {
			if (db == null || (db != null && !db.isOpen())) {
				db = dataHelper.getWritableDatabase();
			}

			// A null where-clause deletes every row in the table.
			db.delete(TABLE_JOURNALDETAIL, null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * The id for a new entry: the highest stored id plus one, so it never takes the id of an
	 * existing entry after a delete. An empty table or a failed read gives 1.
	 */
	public int getJournalDetailCount() {
		List<JournalDetail> jDetailList = new ArrayList<JournalDetail>();
		jDetailList = getAllJournalDetails();

		int maxId = 0;
		for (JournalDetail jDetail : jDetailList)
			maxId = Math.max(maxId, jDetail.getJournalId());
		return (maxId + 1);
	}

	/**
	 * With 2 media rows this returns 3. An empty table or a failed read gives 1.
	 */
	public int getJournalDetailMediaCount() {
		List<JournalDetailsMedia> jMediaList = new ArrayList<JournalDetailsMedia>();
		jMediaList = getAllJournalDetailsMedia();

		// row count plus one
		return (jMediaList.size() + 1);
	}
}
