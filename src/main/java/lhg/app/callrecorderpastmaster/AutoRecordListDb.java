/*
 * Keeps name and number pairs in one SQLite table and answers lookups on them. Each public method
 * opens the writable database through the helper, runs one query or change, and then closes the
 * cursor and the database, so no connection is held between calls. addRecord and deleteRecord
 * match on both columns together, while hasNumber and getNameByNumber match on the number alone.
 * getAllRecords returns the rows as maps keyed "name" and "number", the keys RecordListAdapter
 * reads.
 */
package lhg.app.callrecorderpastmaster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoRecordListDb extends SQLiteOpenHelper{
	private Context context= null;
	final static String DATABASE_TABLE = "DBTABLE";
    final static String DATABASE_CREATE_NAME_FIELD = "NAME";
    final static String DATABASE_CREATE_TEL_FIELD = "NUMBER";
    /**
     * Both columns are varchar with a default of '0'. There is no key or unique constraint, so
     * keeping each pair unique is left to the check in addRecord.
     */
    final static String DATABASE_CREATE_SQL = "CREATE TABLE "+ 
       DATABASE_TABLE+" ( " + DATABASE_CREATE_NAME_FIELD+" varchar DEFAULT '0' , "+
	   DATABASE_CREATE_TEL_FIELD + " varchar DEFAULT '0'  ) ";
    
	static boolean initialized=false;
	
	public AutoRecordListDb(Context context){
		// Opens the database file "LHGAUTORECORDERLIST" at schema version 1. onCreate runs only
		// when that file does not exist yet, and a later version number would go to onUpgrade,
		// which leaves the table as it is.
		super(context, "LHGAUTORECORDERLIST", null, 1);
		this.context = context;
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{ 
           // An exception while creating the table is printed and not rethrown, so opening the
           // helper still succeeds.
           db.execSQL(DATABASE_CREATE_SQL); 
         }catch(Exception ex){ 
           ex.printStackTrace(); 
         } 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		
	}
	static void log(String message){
	}
	
	public void addRecord(String name,String number){
		SQLiteDatabase db = this.getWritableDatabase();
		 
        // Looks up the exact pair first so that an identical name and number is inserted only
        // once. For example, adding ("Ann","123") twice leaves one row, while ("Bob","123") adds a
        // second row.
        Cursor c = db.query(
            DATABASE_TABLE, 
            null, 
            DATABASE_CREATE_NAME_FIELD + " =? " + " AND " + DATABASE_CREATE_TEL_FIELD+ " =? ",
            new String[]{name,number}, 
            null,
            null,
            null);
        
        if(c.getCount()==0){
           ContentValues mNewValues = new ContentValues();
      
           mNewValues.put(DATABASE_CREATE_NAME_FIELD, name);
           mNewValues.put(DATABASE_CREATE_TEL_FIELD, number);
      
           db.insert(DATABASE_TABLE, null, mNewValues);
        }
        c.close();
        // Closes the connection opened by getWritableDatabase; the next call opens it again.
        db.close();
		
	}
	
	public List<Map<String, Object>> getAllRecords(){
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		 
        Cursor c = db.query(
            DATABASE_TABLE, 
            null, 
            null,
            null, 
            null,
            null,
            null);
            // No orderBy is given, so rows come back in whatever order SQLite returns them. Each
            // row becomes a new HashMap.
            if(c.getCount()!=0){
                while (c.moveToNext()) { 
                   String name = c.getString(c.getColumnIndex(DATABASE_CREATE_NAME_FIELD)); 
                   String number = c.getString(c.getColumnIndex(DATABASE_CREATE_TEL_FIELD));
                   log("name="+name);
                   log("number="+number);
                   Map<String, Object> map = new HashMap<String, Object>();
                   map.put("name", name);
                   map.put("number", number);
                   data.add(map);
                } 
            	
            }
            c.close();
            db.close();
            
            return data;
	}
	
	public void deleteRecord(String name,String number){
		SQLiteDatabase db = this.getWritableDatabase();
		
        Cursor c = db.query(
            DATABASE_TABLE, 
            null, 
            DATABASE_CREATE_NAME_FIELD + " =? " + " AND " + DATABASE_CREATE_TEL_FIELD+ " =? ",
            new String[]{name,number}, 
            null,
            null,
            null);
            // The query only tests whether a match exists. delete then removes every row holding
            // that exact pair.
            if(c.getCount()!=0){
               db.delete(DATABASE_TABLE, DATABASE_CREATE_NAME_FIELD + " =? " + " AND " + DATABASE_CREATE_TEL_FIELD+ " =? ", new String[]{name,number});
            }
            c.close();
            db.close();
	}
	
	public boolean hasNumber(String number){
		boolean mark;
		// A null or empty number returns false without opening the database.
		if(!TextUtils.isEmpty(number)){
		SQLiteDatabase db = this.getWritableDatabase();
		
        Cursor c = db.query(
            DATABASE_TABLE, 
            null, 
            DATABASE_CREATE_TEL_FIELD+ "=?",
            new String[]{number}, 
            null,
            null,
            null);
            // The number column must equal the argument exactly, with no normalization, so a
            // number stored with a prefix does not match the same digits without it.
            if(c.getCount()!=0){
            	mark = true;
            }else{
            	mark = false;
            }
            c.close();
            db.close();
            return mark;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns "" when no row has this number. String.valueOf turns a null argument into the text
	 * "null".
	 */
	public String getNameByNumber(String number){
        String name = "";
        SQLiteDatabase db = this.getWritableDatabase();
		 
        Cursor c = db.query(
            DATABASE_TABLE, 
            null, 
            DATABASE_CREATE_TEL_FIELD+ "=?",
            new String[]{String.valueOf(number)}, 
            null,
            null,
            null);
            if(c.getCount()!=0){
            	// When several rows share the number, the name from the first row of the cursor is
            	// returned.
            	c.moveToNext();
            	name = c.getString(c.getColumnIndex(DATABASE_CREATE_NAME_FIELD));
            }
            c.close();
            db.close();
            return name;
	}

}
