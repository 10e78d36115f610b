/*
 * Serves a bundled jokes database. On first use a single shared helper copies the asset into the
 * app's databases folder, opens it for writing and makes sure the jokes table exists. Each row
 * holds a Base64-encoded category, a Base64-encoded joke and an isFavorite flag. The query methods
 * encode their text arguments, run raw SQL on the one open database and decode the results. They
 * print and swallow any exception, so callers get an empty list or false. getInstance must run
 * before any other method, since it opens sqLiteDB.
 */
package com.fenrevan.tc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Opened once by createTable and reused by every query; stays null until getInstance has run.
	 */
	private SQLiteDatabase sqLiteDB = null;
	
	@SuppressLint("StaticFieldLeak")
    private static DbHelper dbHelper = null;

	/**
	 * The if-not-exists clause leaves a copied table untouched, so this only adds an empty table
	 * when the copied file has none.
	 */
	private static final String CREATE_TABLE_JOKES = "create table if not exists jokes(category "
			+ "text,jokes text, isFavorite integer)";
	
	/**
	 * Not final because getInstance overwrites it with the full path, or with null.
	 */
	private static String DATABASE_NAME = "jokes.db";
	
	
	private DbHelper(Context context) {
		// Version 1 with onUpgrade empty and onCreate only logging, so the schema comes from the
		// copied asset and CREATE_TABLE_JOKES.
		super(context, DATABASE_NAME, null,1);
	}

	/**
	 * Synchronized so two threads cannot both copy the asset and build helpers; only the first
	 * call's context is used, and later ones are ignored.
	 */
	public static synchronized DbHelper getInstance(Context context) {

		if (dbHelper == null) {
		    // Must run before the constructor and while DATABASE_NAME is still the bare file name,
		    // because getDBPath uses it for both the asset name and the target file. Afterwards
		    // the field holds the full path, which SQLiteOpenHelper then opens directly, or null
		    // when the copy failed.
		    DATABASE_NAME = getDBPath(context);
			dbHelper = new DbHelper(context);
			// createTable reads the static dbHelper, so it can only run after the assignment
			// above.
			dbHelper.createTable();
		}

		return dbHelper;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
		
		Log.d("DBHelper123", "onCreate");

	}
    
    

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
    private static String getDBPath(Context context){
        String dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        File file = new File(dbPath+DATABASE_NAME);
        try {
        // An existing file is never overwritten, so a changed asset is not picked up once a copy
        // is on disk.
        if(!file.exists()) {

            // mkdir creates only the last folder and its result is ignored; a failure shows up
            // when the output stream opens.
            new File(dbPath).mkdir();

            //---copy the db from the assets---
            InputStream input = context.getAssets().open(DATABASE_NAME);

            //---transfer bytestream to dbfile---
            OutputStream output = new FileOutputStream(dbPath+DATABASE_NAME);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in chunks of at most 1024 bytes; read returns -1 at end of stream, so the
            // loop stops on any value not above zero.
            while ((length = input.read(buffer))>0)
                output.write(buffer, 0, length);
            output.flush();

            //---close streams 
            output.close();
            input.close();
        }
        }catch (Throwable err){
            err.printStackTrace();
            // A failed copy is deleted and no path is given, so SQLiteOpenHelper opens an empty
            // in-memory database now and the next launch copies the asset again.
            file.delete();
            return null;
        }
        return dbPath+DATABASE_NAME;
    }
	
	// Categories and jokes are stored Base64-encoded in the database.
	public ArrayList<String> getJokes(String category){	
		
		ArrayList<String> array = new ArrayList<>();
		
		try {
			
		// Matches the encoded text, so the category must equal the stored one exactly, case
		// included.
		Cursor cursor = sqLiteDB.rawQuery("select jokes from jokes where category='"+Base64Coder.encodeString(category)+"'", null);
		
		if(cursor != null){
			
			if (cursor.moveToFirst()) {
	            while (cursor.isAfterLast() == false) {
	            	
	        		String value = Base64Coder.decodeString(cursor.getString(0));
	        		array.add(value);
	            	cursor.moveToNext();
	            }
	        }
			cursor.close();
		}
    } catch (Exception e) {
        e.printStackTrace();
    }
		
		return array;
	}
	
	private void createTable(){
		sqLiteDB = dbHelper.getWritableDatabase();
		sqLiteDB.execSQL(CREATE_TABLE_JOKES);
	}
	
	public boolean isFavorite(String joke){
		
		boolean favorite = false;
		
		try {
			
		// Only the first matching row is read; a joke not in the table, or with any flag other
		// than 1, counts as not favorite.
		Cursor cursor = sqLiteDB.rawQuery("select isFavorite from jokes where jokes='"+Base64Coder.encodeString(joke)+"'", null);
		
		if(cursor != null){
			
			if (cursor.moveToFirst()) {
				favorite = (cursor.getInt(0) == 1);
	        }
			cursor.close();
		}
    } catch (Exception e) {
        e.printStackTrace();
    }
		
		return favorite;
		
	}
	
	public void setFavorite(String joke){
		
		try {
			
		// Toggles the flag: isFavorite runs first and the update writes its opposite, so 1 becomes
		// 0. Every row with identical text gets the same value.
		sqLiteDB.execSQL("update jokes set isFavorite="+((isFavorite(joke))?"0":"1")+" where jokes='"+Base64Coder.encodeString(joke)+"'");
		
    } catch (Exception e) {
        e.printStackTrace();
    }
	}
	
	public ArrayList<String> getFavorites(){
		
		ArrayList<String> array = new ArrayList<>();
		
		try {
			
		Cursor cursor = sqLiteDB.rawQuery("select jokes from jokes where isFavorite=1", null);
		
		if(cursor != null){
			
			if (cursor.moveToFirst()) {
	            while (cursor.isAfterLast() == false) {
	    			
	            	String joke = Base64Coder.decodeString(cursor.getString(0));
	            	
	            	// Strips one leading and one trailing pair of line breaks, eight characters
	            	// each, so " <br><br>Hi<br><br>" becomes "Hi". Only the leading check trims
	            	// whitespace first.
	            	if(joke.trim().startsWith("<br><br>")){
	            		joke =  joke.trim().substring(8);
	            	}
	            	if(joke.endsWith("<br><br>")){
	            		joke =  joke.substring(0,joke.length()-8);
	            	}
	        		array.add(joke);
	            	cursor.moveToNext();
	            }
	        }
			cursor.close();
		}
    } catch (Exception e) {
        e.printStackTrace();
    }
		
		return array;
		
	}
	
	public ArrayList<String> getCategories(){
		
		ArrayList<String> array = new ArrayList<>();
		
		try {
			
		Cursor cursor = sqLiteDB.rawQuery("select DISTINCT category from jokes", null);
		
		if(cursor != null){
			
			if (cursor.moveToFirst()) {
	            while (cursor.isAfterLast() == false) {
	            	
	            	String category = Base64Coder.decodeString(cursor.getString(0));
	        		array.add(category);
	            	cursor.moveToNext();
	            }
	        }
			cursor.close();
		}
    } catch (Exception e) {
        e.printStackTrace();
    }
		
		return array;
		
	}
	
	
	public boolean hasFavorites(){
		boolean found = false;
		
		try {
		// Same query as getFavorites, but only the row count is read, so no text is decoded.
		Cursor cursor = sqLiteDB.rawQuery("select jokes from jokes where isFavorite=1", null);
		
		if(cursor != null){
			
			if (cursor.getCount() > 0) {
				found = true;
	        }
			cursor.close();
		}
    } catch (Exception e) {
        e.printStackTrace();
    }
		
		return found;
	}
	
}
