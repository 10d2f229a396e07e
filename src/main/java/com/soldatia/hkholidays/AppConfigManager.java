/*
 * Holds the app configuration as a process-wide singleton. init loads the cached JSON from
 * preferences, or seeds it from the bundled config.json on first run, parses it, then starts a
 * network fetch. A successful fetch replaces both the in-memory config and the cached JSON, so
 * later launches start from the newest copy.
 */
package com.soldatia.hkholidays;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldatia.hkholidays.dto.TAppConfig;
import com.soldatia.hkholidays.util.Util;

import java.io.UnsupportedEncodingException;

public class AppConfigManager {
  /**
   * Application context captured by init; apiAppConfig needs it, so init must run first.
   */
  private static Context mContext;
  private static TAppConfig mAppConfig;
  /**
   * Created on the first fetch and reused for later ones.
   */
  private static RequestQueue queue;

  private static AppConfigManager ourInstance = new AppConfigManager();

  public static AppConfigManager getInstance() {
    return ourInstance;
  }

  private AppConfigManager() {
  }

  public TAppConfig getAppConfig() {
    return mAppConfig;
  }

  public void init(Context context) {
    mContext = context.getApplicationContext();
    String json = Preferences.getConfigString(mContext, "APP_CONFIG");

    if (json == "") {
      json = Util.getStringFromAssets(mContext, "config.json");
      Preferences.setConfigString(mContext, "APP_CONFIG", json);
    }

    mAppConfig = (new Gson()).fromJson(json, TAppConfig.class);
    apiAppConfig();
  }

  public static void apiAppConfig() {

    if (queue == null) {
      queue = Volley.newRequestQueue(mContext);
    }

    // Request a string response from the provided URL.
    StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://app-config.example/holidays/config.json",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String configJson) {
            if (configJson == null) return;

            try {
              // Turns each character back into a single byte and decodes those bytes as UTF-8,
              // recovering multibyte text that was read one byte per character.
              configJson = new String(configJson.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }

            TAppConfig appConfig;

            try {
              appConfig = (new Gson()).fromJson(configJson, TAppConfig.class);
              // An empty or blank body parses to null; the current config is kept.
              if (appConfig == null) return;

              mAppConfig = appConfig;
              Preferences.setConfigString(mContext, "APP_CONFIG", configJson);
              // The server's last_update_time is stored alongside the config JSON.
              Preferences.setConfigString(mContext, "HOLIDAY_SERVER_TIMESTAMP", appConfig.last_update_time);
            } catch (JsonSyntaxException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      // Network failures are ignored; the config loaded by init stays in use.
      @Override
      public void onErrorResponse(VolleyError error) {
      }
    });
// Add the request to the RequestQueue.
    queue.add(stringRequest);
  }
}
