/*
 * Reads and writes single keys in one private SharedPreferences file. The file is opened lazily on
 * the first call, and the same preferences object and editor are reused afterwards.
 */
package com.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Thin wrapper over SharedPreferences opened in private mode.
 */
public final class PrefsStore {
	/**
	 * Set by whichever method runs first, using that call's profileName. Later calls reuse it, so
	 * their profileName has no effect.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	private Context context;
	
	public PrefsStore(Context context){
		this.context = context;
	}
	
	/**
	 * Returns every stored entry as a raw Map of key to value.
	 */
	public final Map getAll(String profileName){
		if (prefs == null) {
			prefs = context
					.getSharedPreferences(profileName, Context.MODE_PRIVATE);
		}
		return prefs.getAll();
	}
	
	public final void putBoolean(String key,Boolean value,String profileName) {		
		if (prefs == null) {
			prefs = context
					.getSharedPreferences(profileName, Context.MODE_PRIVATE);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putBoolean(key, value);
		// commit writes to storage synchronously, and its success flag is discarded.
		editor.commit();
		return;
	}
	
	public final void remove(String key,String profileName) {
		if (prefs == null) {
			prefs = context
					.getSharedPreferences(profileName, Context.MODE_PRIVATE);			
		}
		if (editor == null) {
			editor = prefs.edit();
		}

		editor.remove(key);
		editor.commit();
		return;
	}
	
	public final void putString(String key,String value,String profileName) {
		if (prefs == null) {
			prefs = context
					.getSharedPreferences(profileName, Context.MODE_PRIVATE);
		}
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putString(key, value);
		editor.commit();
	}
	
	public final String getString(String key,String profileName) {
		if (prefs == null) {
			prefs = context
					.getSharedPreferences(profileName, Context.MODE_PRIVATE);
		}
		// null is the default, returned when the key is absent.
		return prefs.getString(key, null);
	}

}
