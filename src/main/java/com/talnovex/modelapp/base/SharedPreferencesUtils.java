/*
 * Keeps typed key-value pairs in one private SharedPreferences file, moter.xml. put picks the
 * setter from the value's runtime type and get picks the getter from the default's type, so writer
 * and reader must use the same type for a key. Every write goes through apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.talnovex.modelapp.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesUtils {


  public static void put(Context context, String key, Object object) {
    // A null value is ignored rather than clearing the key; use remove for that.
    if (object == null) {
      return;
    }

    SharedPreferences.Editor editor = context.getSharedPreferences("moter.xml", Context.MODE_PRIVATE).edit();

    if (object instanceof String) {
      editor.putString(key, (String) object);
    } else if (object instanceof Integer) {
      editor.putInt(key, (Integer) object);
    } else if (object instanceof Boolean) {
      editor.putBoolean(key, (Boolean) object);
    } else if (object instanceof Float) {
      editor.putFloat(key, (Float) object);
    } else if (object instanceof Long) {
      editor.putLong(key, (Long) object);
    } else {
      // Any other type is saved as text: a Double 1.5 becomes "1.5" and reads back only with a
      // String default.
      editor.putString(key, object.toString());
    }

    editor.apply();
  }

  /**
   * Reading a key stored with another type, such as an Integer read with a String default, throws
   * ClassCastException.
   */
  public static Object get(Context context, String key, Object defaultObject) {
    SharedPreferences sp = context.getSharedPreferences("moter.xml", Context.MODE_PRIVATE);

    if (defaultObject instanceof String) {
      return sp.getString(key, (String) defaultObject);
    } else if (defaultObject instanceof Integer) {
      return sp.getInt(key, (Integer) defaultObject);
    } else if (defaultObject instanceof Boolean) {
      return sp.getBoolean(key, (Boolean) defaultObject);
    } else if (defaultObject instanceof Float) {
      return sp.getFloat(key, (Float) defaultObject);
    } else if (defaultObject instanceof Long) {
      return sp.getLong(key, (Long) defaultObject);
    }

    // Reached for a null default or an unlisted type like Double, even when the key exists.
    return null;
  }

  public static void remove(Context context, String key) {
    SharedPreferences.Editor editor = context.getSharedPreferences("moter.xml", Context.MODE_PRIVATE).edit();
    editor.remove(key);
    editor.apply();
  }

  public static void clear(Context context) {
    SharedPreferences.Editor editor = context.getSharedPreferences("moter.xml", Context.MODE_PRIVATE).edit();
    editor.clear();
    editor.apply();
  }

  public static boolean contains(Context context, String key) {
    SharedPreferences sp = context.getSharedPreferences("moter.xml", Context.MODE_PRIVATE);
    return sp.contains(key);
  }

  public static Map<String, ?> getAll(Context context) {
    SharedPreferences sp = context.getSharedPreferences("moter.xml", Context.MODE_PRIVATE);
    return sp.getAll();
  }

}
