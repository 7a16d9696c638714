/*
 * Application subclass that serves static helpers: localized strings from UTF-8 ".strings" asset
 * tables, asset paths and streams that prefer a folder for the current language, resource strings
 * passed through the string table, and the app's shared preferences. onCreate must run before any
 * helper is used, since the helpers read the static _application or the TAG set there. Each table
 * is parsed on its first lookup and cached by name for the life of the process.
 */
package com.galvevik.app.celnav;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Application extends android.app.Application
{
    public void onCreate()
    {
        super.onCreate();
        TAG = getClass().getPackage().getName();
        _application = this;
    }
    
    /**
     * Set in onCreate to the package name; it serves as the log tag and as the name of the
     * preferences file.
     */
    public static String TAG =
        null;
    public static String getString(String string)
    {
        return getString("Localizable", string);
    }
    public static String getString(String table, String string)
    {
        // A table that fails to open or read is still cached with whatever entries were read
        // before the failure, so it is not loaded again.
        Map map = (Map)tableMap.get(table);
        if (null == map)
        {
            map = new HashMap();
            try
            {
                InputStream istream =
                    getAssetStream("strings", table + ".strings");
                if (null == istream)
                    throw new FileNotFoundException("cannot open " + table + ".strings file");
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(istream, "UTF-8"));
                try
                {
                    String line;
                    while (null != (line = reader.readLine()))
                    {
                        StringBuffer skey = new StringBuffer();
                        StringBuffer sval = new StringBuffer();
                        // The state starts over on every line, so an entry or a comment must fit
                        // on one line.
                        int states = '^';
                        int n = line.length();
                        for (int i = 0; n > i; i++)
                        {
                            char c = line.charAt(i);
                            switch (c)
                            {
                            case '"':
                                switch (states)
                                {
                                case '^':
                                    states = 'K';
                                    break;
                                case 'K':
                                    states = 'k';
                                    break;
                                case '=':
                                    states = 'V';
                                    break;
                                case 'V':
                                    states = 'v';
                                    break;
                                }
                                // quotes are never part of a key or value
                                continue;
                            // A semicolon ends the entry only after the closing quote of the
                            // value; inside quotes it is kept as text.
                            case ';':
                                switch (states)
                                {
                                case 'v':
                                    states = '$';
                                    break;
                                }
                                break;
                            case '=':
                                switch (states)
                                {
                                case 'k':
                                    states = '=';
                                    break;
                                }
                                break;
                            // Inside quotes a backslash takes the next character: \n and \t become
                            // newline and tab, any other character such as a quote is kept as it
                            // is, and a backslash at the end of the line is kept itself.
                            case '\\':
                                switch (states)
                                {
                                case 'K':
                                case 'V':
                                    if (n > i + 1)
                                        switch (c = line.charAt(++i))
                                        {
                                        case 'n':
                                            c = '\n';
                                            break;
                                        case 't':
                                            c = '\t';
                                            break;
                                        }
                                    break;
                                }
                                break;
                            // Comments open only outside quotes; a slash not followed by '*' is
                            // stepped back so the next character is handled normally.
                            case '/':
                                switch (states)
                                {
                                case '^':
                                case 'k':
                                case '=':
                                case 'v':
                                case '$':
                                    if (n > i + 1)
                                        switch (line.charAt(++i))
                                        {
                                        case '*':
                                            states |= 0x80;
                                            break;
                                        default:
                                            --i;
                                            break;
                                        }
                                    break;
                                }
                                break;
                            case '*':
                                // Clearing the bit returns to the state that was current before
                                // the comment opened.
                                if (0 != (states & 0x80) && n > i + 1 && '/' == line.charAt(i + 1))
                                {
                                    ++i;
                                    states &= ~0x80;
                                }
                                break;
                            }
                            if ('K' == states)
                                skey.append(c);
                            else
                            if ('V' == states)
                                sval.append(c);
                        }
                        // Lines with no key, such as blank or comment lines, add nothing; an empty
                        // value is stored.
                        if (0 < skey.length())
                            map.put(skey.toString(), sval.toString());
                    }
                }
                finally
                {
                    istream.close();
                }
            }
            catch (IOException ex)
            {
                Log.e(TAG, ex.toString());
            }
            tableMap.put(table, map);
        }
        String value = (String)map.get(string);
        // A missing entry returns the key itself, so untranslated text still shows.
        return null != value ? value : string;
    }
    public static String getAssetPath(String dir, String file)
    {
        Locale locale = Locale.getDefault();
        AssetManager assets = _application.getAssets();
        // For dir "html", file "X.html" and language "de", "html-de/X.html" is tried before
        // "html/X.html"; the first path that opens is returned, or null.
        String localefile = dir + "-" + locale.getLanguage() + "/" + file;
        String defaultfile = dir + "/" + file;
        String[] filearray = { localefile, defaultfile };
        for (int i = 0, n = filearray.length; n > i; i++)
        {
            String path = filearray[i];
            try
            {
                // The stream is opened and closed at once only to test that the path exists.
                assets.open(path).close();
                return path;
            }
            catch (IOException ex)
            {
            }
        }
        return null;
    }
    public static InputStream getAssetStream(String dir, String file)
    {
        Locale locale = Locale.getDefault();
        AssetManager assets = _application.getAssets();
        String localefile = dir + "-" + locale.getLanguage() + "/" + file;
        String defaultfile = dir + "/" + file;
        String[] filearray = { localefile, defaultfile };
        for (int i = 0, n = filearray.length; n > i; i++)
        {
            String path = filearray[i];
            try
            {
                // The caller must close the returned stream; null means neither folder has the
                // file.
                return assets.open(path);
            }
            catch (IOException ex)
            {
            }
        }
        return null;
    }
    public static String getResourceString(int id)
    {
        // The resource text is used as a key into the Localizable table and is returned as is if
        // absent.
        return getString(_application.getResources().getString(id));
    }
    public static String[] getResourceStringArray(int id)
    {
        String[] values = _application.getResources().getStringArray(id);
        // Each entry is replaced by its translation from the Localizable table.
        for (int i = 0; values.length > i; i++)
            values[i] = getString(values[i]);
        return values;
    }
    public static SharedPreferences getPreferences()
    {
        // Mode 0 is private mode, under a file named by TAG.
        return _application.getSharedPreferences(Application.TAG, 0);
    }
    public static Application getApplication()
    {
        return _application;
    }
    private static Application _application;
    /**
     * String tables keyed by table name; each value maps a key to its text.
     */
    private static Map tableMap = Collections.synchronizedMap(new HashMap());
}
