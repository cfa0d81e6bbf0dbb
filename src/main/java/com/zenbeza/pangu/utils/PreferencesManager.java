package com.zenbeza.pangu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Key-value settings in one SharedPreferences file. Booleans, ints and strings are stored as
 * such; any other value is stored as its fastjson text.
 */
public class PreferencesManager
{
    private static PreferencesManager instance;

    private final SharedPreferences preferences;

    private PreferencesManager(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context)
    {
        if (instance == null)
            instance = new PreferencesManager(context);
        return instance;
    }

    public String get(String key)
    {
        return preferences.getString(key, null);
    }

    public boolean get(String key, boolean defValue)
    {
        return preferences.getBoolean(key, defValue);
    }

    public int get(String key, int defValue)
    {
        return preferences.getInt(key, defValue);
    }

    /**
     * Reads the object that put(Object) stored under the class's simple name, or null.
     */
    public <T> T get(Class<T> cls)
    {
        return JSON.parseObject(get(cls.getSimpleName()), cls);
    }

    public void put(String key, Object value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
        else
            editor.putString(key, JSON.toJSONString(value));
        editor.apply();
    }

    /**
     * Stores obj as JSON under its class's simple name.
     */
    public void put(Object obj)
    {
        put(obj.getClass().getSimpleName(), JSON.toJSONString(obj));
    }

    public void remove(String key)
    {
        preferences.edit().remove(key).apply();
    }
}
