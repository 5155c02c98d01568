/*
 * Exposes read-only lookups into nine reference tables of a local SQLite database through a
 * content provider. Each content URI path is matched to a code that is also the index of that
 * table's name in tableNames, so the order of the addURI calls and of the array must stay in step.
 * query reopens the database through DndDatabase, limits the where clause to three fixed forms and
 * always sorts by name. insert, update and delete do nothing.
 */
package com.jalridor.apps.ddcompletereference.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;

public class ItemProvider extends ContentProvider
	{
	public static String authority = "com.appmaker.apps.ddcompletereference.provider";
	public static Uri    contentUri = Uri.parse ("content://" +
													authority + "/item");
	
	public static final String TAG = "ItemProvider";
	
	private String[] tableNames;
	
	static public final UriMatcher uriMatcher;
	static
	{
		uriMatcher = new UriMatcher (UriMatcher.NO_MATCH);
		// Codes 0 to 8 double as indexes into the tableNames array set in onCreate.
		uriMatcher.addURI (authority, "item", 0);
		uriMatcher.addURI (authority, "monster", 1);
		uriMatcher.addURI (authority, "spell", 2);
		uriMatcher.addURI (authority, "power", 3);
		uriMatcher.addURI (authority, "feat", 4);
		uriMatcher.addURI (authority, "skill", 5);
		uriMatcher.addURI (authority, "equipment", 6);
		uriMatcher.addURI (authority, "class", 7);
		uriMatcher.addURI (authority, "race", 8);
	}	

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs)
		{
		//not allowed
		return 0;
		}

	@Override
	public String getType (Uri uri)
		{
		int uriType = uriMatcher.match (uri);
		// For example, a spell URI returns the authority followed by /spell.
		return authority + "/" + tableNames[uriType];
		}

	@Override
	public Uri insert (Uri uri, ContentValues values)
		{
		//not allowed
		return null;
		}

	private DndDatabase dbHelper;
	private SQLiteDatabase database;
	
	@Override
	public boolean onCreate ()
		{
		dbHelper = new DndDatabase(getContext());
		
		tableNames = new String[] {"item", "monster", "spell", "power", "feat", "skill", "equipment", "class", "race"};

		return true;
		}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection,
							String[] selectionArgs, String sortOrder)
		{

		int uriType = uriMatcher.match (uri);
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableNames[uriType]);
		
		// The helper is asked to reopen before every query, and the database it then returns is
		// the one queried.
		dbHelper.reopenDatabase();
		database = dbHelper.getDatabase();
		final String[] whereArray = {"id = ?", "name = ?", "name LIKE ?"};
		// Any selection other than the three allowed strings is replaced by "name LIKE ?". The
		// caller's selectionArgs are still bound, so they must fit the single placeholder.
		if (!Arrays.asList (whereArray).contains (selection))
			{
			selection = "name LIKE ?";
			}
		
		// Projection and sortOrder are ignored: every column is returned, sorted by name
		// ascending.
		Cursor cursor = qb.query(database, null, selection, selectionArgs, null, 
									null, "name ASC");

		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri (getContext ().getContentResolver (), uri);

  		return cursor;
		}

	@Override
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
		//not allowed
		return 0;
		}

	}
