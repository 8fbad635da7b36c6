package lhg.app.callrecorderpastmaster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lhg.lib.my.email.EmailOperator;

/**
 * SQLite store of the e-mail backup: the sender account, the destination mailboxes with their
 * auto backup state ("use"/"notUse"), and per destination and recording file whether the file is
 * queued (true) or already sent (false). MyApplication hands it its context; callers open and
 * close the shared database around each use.
 */
public class CallRecordDb extends SQLiteOpenHelper {
	final static String USER_TABLE = "EMAILUSER";
	final static String DES_TABLE = "DESMAIL";
	final static String RECORD_TABLE = "BACKUPRECORD";

	static Context appContext = null;
	static CallRecordDb helper = null;
	static int openCount = 0;

	public static class EmailAccount {
		private String address = "";
		private String password = "";
		private String name = "";

		EmailAccount(String address, String password, String name) {
			this.address = address;
			this.password = password;
			this.name = name;
		}

		public String getAddress() { return address; }
		public String getPassword() { return password; }
		public String getName() { return name; }

		/**
		 * A sender that can be used: an e-mail address and an authorization code.
		 */
		public boolean isValid() {
			return EmailOperator.isAnEmailAddress(address) && password != null && password.length() > 0;
		}
	}

	public static class BackupItem {
		private String mailAddress = "";
		private String autoBackup = "";

		BackupItem(String mailAddress, String autoBackup) {
			this.mailAddress = mailAddress;
			this.autoBackup = autoBackup;
		}

		public String getMailAddress() { return mailAddress; }

		/** True when auto backup is "use". */
		public boolean isEnabled() { return "use".equals(autoBackup); }

		/** The row text shown until the backup count is known. */
		public String getInfoText() {
			return appContext == null ? "" : appContext.getString(R.string.lhg_loading);
		}
	}

	CallRecordDb(Context context) {
		super(context, "LHGCALLRECORDBACKUP", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + USER_TABLE + " (ADDRESS varchar, PASSWORD varchar, NAME varchar)");
		db.execSQL("CREATE TABLE " + DES_TABLE + " (ADDRESS varchar PRIMARY KEY, AUTOBACKUP varchar)");
		db.execSQL("CREATE TABLE " + RECORD_TABLE + " (ADDRESS varchar, FILENAME varchar, QUEUED integer,"
				+ " PRIMARY KEY (ADDRESS, FILENAME))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
	}

	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		helper = new CallRecordDb(appContext);
		openCount = 0;
	}

	/**
	 * Opens the shared database; each open is paired with a closeDatabase, and the last close
	 * closes it.
	 */
	public static synchronized SQLiteDatabase openDatabase() {
		openCount++;
		return helper.getWritableDatabase();
	}

	public static synchronized void closeDatabase() {
		if (openCount > 0 && --openCount == 0) {
			helper.close();
		}
	}

	/** The sender account, or null when none is stored. */
	public static EmailAccount getEmailAccount(SQLiteDatabase db) {
		EmailAccount account = null;
		Cursor c = db.query(USER_TABLE, null, null, null, null, null, null);
		if (c.moveToFirst()) {
			account = new EmailAccount(c.getString(c.getColumnIndex("ADDRESS")),
					c.getString(c.getColumnIndex("PASSWORD")), c.getString(c.getColumnIndex("NAME")));
		}
		c.close();
		return account;
	}

	/** Stores the one sender account, replacing any earlier one. */
	public static void saveEmailUser(SQLiteDatabase db, String address, String password, String name) {
		db.delete(USER_TABLE, null, null);
		ContentValues values = new ContentValues();
		values.put("ADDRESS", address);
		values.put("PASSWORD", password);
		values.put("NAME", name);
		db.insert(USER_TABLE, null, values);
	}

	public static void deleteEmailUser(SQLiteDatabase db) {
		db.delete(USER_TABLE, null, null);
	}

	/** The destination mailboxes in the order they were added. */
	public static List<BackupItem> getBackupItems(SQLiteDatabase db) {
		List<BackupItem> items = new ArrayList<BackupItem>();
		Cursor c = db.query(DES_TABLE, null, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			items.add(new BackupItem(c.getString(c.getColumnIndex("ADDRESS")), c.getString(c.getColumnIndex("AUTOBACKUP"))));
		}
		c.close();
		return items;
	}

	/** "use" or "notUse"; null for an address that is not stored. */
	public static String getAutoBackupState(SQLiteDatabase db, String desMail) {
		String state = null;
		Cursor c = db.query(DES_TABLE, new String[]{"AUTOBACKUP"}, "ADDRESS=?", new String[]{"" + desMail}, null, null, null);
		if (c.moveToFirst()) {
			state = c.getString(0);
		}
		c.close();
		return state;
	}

	/** Adds the destination or sets its auto backup state; false when it could not be stored. */
	public static boolean saveDesMail(SQLiteDatabase db, String desMail, boolean autoBackup) {
		ContentValues values = new ContentValues();
		values.put("AUTOBACKUP", autoBackup ? "use" : "notUse");
		if (db.update(DES_TABLE, values, "ADDRESS=?", new String[]{"" + desMail}) > 0) {
			return true;
		}
		values.put("ADDRESS", desMail);
		return db.insert(DES_TABLE, null, values) != -1;
	}

	/** Removes the destination and what was queued or sent to it. */
	public static void deleteDesMail(SQLiteDatabase db, String desMail) {
		db.delete(DES_TABLE, "ADDRESS=?", new String[]{"" + desMail});
		db.delete(RECORD_TABLE, "ADDRESS=?", new String[]{"" + desMail});
	}

	/** Whether the file is queued (queued true) or already sent (queued false) for desMail. */
	public static boolean hasRecord(SQLiteDatabase db, boolean queued, String desMail, String fileName) {
		return DatabaseUtils.queryNumEntries(db, RECORD_TABLE, "ADDRESS=? AND FILENAME=? AND QUEUED=?",
				new String[]{"" + desMail, "" + fileName, queued ? "1" : "0"}) > 0;
	}

	/** Marks the file as queued (true) or sent (false) for desMail. */
	public static void insertRecord(SQLiteDatabase db, boolean queued, String desMail, String fileName) {
		ContentValues values = new ContentValues();
		values.put("ADDRESS", desMail);
		values.put("FILENAME", fileName);
		values.put("QUEUED", queued ? 1 : 0);
		db.insertWithOnConflict(RECORD_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** "alreadySend": destinations the file was sent to; "mailTotal": all destinations. */
	public static Map<String, String> getSendInfo(SQLiteDatabase db, String fileName) {
		Map<String, String> info = new HashMap<String, String>();
		long sent = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + RECORD_TABLE + " r JOIN " + DES_TABLE
				+ " d ON r.ADDRESS = d.ADDRESS WHERE r.FILENAME=? AND r.QUEUED=0", new String[]{"" + fileName});
		info.put("alreadySend", "" + sent);
		info.put("mailTotal", "" + DatabaseUtils.queryNumEntries(db, DES_TABLE));
		return info;
	}
}
