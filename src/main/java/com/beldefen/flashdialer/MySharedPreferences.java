/*
 * Saves phone pad entries as JSON strings in a private SharedPreferences file named by the caller,
 * with one key per slot in the form "phonepad_<page>_<seq>". Gson turns each entry map into JSON
 * on write and back into a map on read. Every write, removal and clear uses commit, so the change
 * is stored before the call returns.
 */
package com.beldefen.flashdialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MySharedPreferences {

	private static final Boolean DEBUG = false;
	private static final String TAG = "MyApp:";
	
	public static final String KEY_PREFIX  = "phonepad";	
	public static final String KEY_PAGE  = "page";	
	public static final String KEY_SEQ   = "seq";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_NAME = "name";
	public static final String KEY_PHOTO = "photo";
	
  protected SharedPreferences mSharedPreferences;
  
  public MySharedPreferences(Context context, String appName) {
  	mSharedPreferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
  }
  
  /**
   * A null map writes nothing; the empty value only appears in the debug log.
   */
  public void write(String key, Map map) {
  	
  	String value = "";
    if (map != null) {
      Gson gson = new Gson();
      value = gson.toJson(map);
      mSharedPreferences.edit().putString(key,value).commit();
    }
    
    if (DEBUG) {
  		Log.d(TAG, "Add Data to Preference "
  				+ "key:" + key + "value:" + value+"");
  	}
    
  }
	
  public void write(int page, int seq, String phone, String name, String photo) {
  	
  	// Entries with a page of zero or below are dropped without notice; seq is not checked. For
  	// example, write(2, 4, …) stores under "phonepad_2_4".
  	if (page > 0) {
	    String key = KEY_PREFIX + "_" + page + "_" + seq;
	    Map m = new HashMap();
	    m.put(KEY_PAGE,String.valueOf(page));
	    m.put(KEY_SEQ,String.valueOf(seq));
	    m.put(KEY_PHONE,phone);
	    m.put(KEY_NAME,name);
	    m.put(KEY_PHOTO,photo);
	    write(key, m);
  	}
  }
  
	public Map <String,String> read(int page, int seq) {
		
		Map <String,String> map = null;
		String key = KEY_PREFIX + "_" + page + "_" + seq;
    if (mSharedPreferences != null) {
      // A missing key yields "", so this method returns null rather than an empty map, and callers
      // must check for null.
      String value = mSharedPreferences.getString(key, "");
      if (!value.equals("")) {
        Gson gson = new Gson();
        // By default Gson leaves out null fields when it writes JSON, so a field written as null
        // is absent from the returned map.
        map = gson.fromJson(value, Map.class);
      } 
    }
    
    return map;
		
	}
	
	// 	移除 SharedPreference 中的一筆資料
	protected void remove(String key) {
		
		if (mSharedPreferences != null) {
			mSharedPreferences.edit().remove(key).commit();			
			if (DEBUG) {
				Log.d(TAG, "Remove from Preference "
						+ "key : " + key);
			}
		}
		
	}
	
	protected void remove(int page, int seq) {
		
	  String key = KEY_PREFIX + "_" + page + "_" + seq;
	  remove(key);
	  
	}

	// 	清空 SharedPreference
	protected void clear() {
		
		// Removes every key in this preferences file, not only the phonepad entries.
		if (mSharedPreferences != null) {
			mSharedPreferences.edit().clear().commit();						
		}
		
		if (DEBUG) {
			Log.d(TAG, "Clear all Preference ");
		}
		
	}
	
  // 測試資料
  protected void addTestingRecords() {
  
    // Clears the file first, so only these page 1 slots, 0 through 9, remain afterwards.
    this.clear();
    
  	this.write(1, 0, "0200000000", "家裡電話", "");	
  	this.write(1, 1, "0900000001", "李大同", "");
  	this.write(1, 2, "0900000002", "周美華", "");
	  this.write(1, 3, "0900000003", "吳淑芬", "");
	  this.write(1, 4, "0200000004", "黃志明", "");
	  this.write(1, 5, "4444444444", "", "");    
	  this.write(1, 6, "3333333333", "", "");
	  this.write(1, 7, "0900000007", "許家豪", "");
	  this.write(1, 8, "0200000008", "蔡文雄", "");
	  this.write(1, 9, "0900000009", "鄭建國", "");
	  
  }
	
}
