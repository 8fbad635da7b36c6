package lhg.lib.my.global;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Static helpers that build and run SQL on a database the caller opened; none of them close it.
 */
public class GlobalDatabaseFun {
    /**
     * 执行建表sql语句
     * @param db
     * @param tableName tableName
     * @param colName colName
     * @param colType colType
     * @param includeID
     * @param noTableExists
     */
    public static void createMyTable(SQLiteDatabase db,String tableName, List<String> colName, List<String> colType,boolean includeID,boolean noTableExists) {
        // Example: tableName "t", columns [a, b], colType null, noTableExists true gives "create
        // table  if not exists t(a text  , b text  ) ".
        String sql = noTableExists?"create table "+" if not exists ":"create table ";
        sql +=tableName+"(";
        if(includeID)
            sql +="id integer primary key autoincrement , ";
        for(int i=0; i<colName.size(); i++){
            sql += colName.get(i);
            // A null colType makes every column text; otherwise colType needs at least
            // colName.size() entries.
            if(colType == null){
                sql += " text ";
            }else{
                sql += colType.get(i);
            }
            if(i!=colName.size()-1){
                sql += " , ";
            }
        }
        sql += " ) ";
        db.execSQL(sql);
    }
    /**
     * 根据列中某个值删除对应的那一行数据
     * @param db db
     * @param tableName tableName
     * @param colName colName
     * @param colContent colContent
     */
    public static void deleteByColName(SQLiteDatabase db, String tableName, String colName, String colContent) {
        // Only the value is bound as an argument; colName goes into the SQL as written. A null
        // colContent becomes the text "null".
        db.delete(tableName, colName+"=?", new String[] {colContent+""});
    }

    /**
     * 根据ColX的值找到某一行,取该行中的ColY所在列的值
     * @param db db
     * @param colNameX colNameX
     * @param colValueX colValueX
     * @param tableName tableName
     * @param colNameY colNameY
     * @return return
     */
    public static String getColByX(SQLiteDatabase db, String colNameX, String colValueX, String tableName, String colNameY) {
        // Returns "" when no row matches.
        String colY = "";
        Cursor cursor = db.query(tableName, null, colNameX+"=?", new String[] {colValueX+""}, null, null, null);
        if (cursor.getCount() != 0) {
            // Only the first matching row is read; a SQL NULL there yields null, not "".
            cursor.moveToNext();
            colY = cursor.getString(cursor.getColumnIndex(colNameY));
        }
        cursor.close();
        return colY;
    }
}
