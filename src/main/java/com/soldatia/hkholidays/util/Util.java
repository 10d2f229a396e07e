/*
 * Provides two static helpers: one reads an asset file into a single string, and the other turns a
 * null string into an empty one.
 */
package com.soldatia.hkholidays.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Util {

    /**
     * Returns the whole asset as one string. It returns null when the asset manager is null or
     * when any Exception or Error is thrown while opening or reading; such failures are only
     * printed and never rethrown.
     */
    public static String getStringFromAssets(Context context, String filename) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        if (am != null) {
            try {
                is = am.open(filename);
                StringBuffer sb;
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bfr = new BufferedReader(inputStreamReader);
                sb = new StringBuffer();
                String line = "";
                // readLine drops line terminators and the loop adds none back, so an asset holding
                // "a", a newline and "b" comes back as "ab".
                while ((line = bfr.readLine()) != null) {
                    sb.append(line);
                }
                inputStreamReader.close();
                bfr.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String Null2Str(String s) {
        return (s == null) ? "" : s;
    }
}
