package com.soldatia.hkholidays;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class Accessibility {

  public static boolean highContrastText(Context context) {
    Boolean isHighTextContrastEnabled = false;
    final Context appContext = context;
    AccessibilityManager am = (AccessibilityManager)
        appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
    Class amc = am.getClass();

    Method myMethod = null;
    try {
      myMethod = amc.getMethod("isHighTextContrastEnabled");
    } catch (NoSuchMethodException e) {}
    try {
      Object result = myMethod.invoke(am);
      if (result != null && result instanceof Boolean) isHighTextContrastEnabled = (Boolean) result;

    } catch (Exception e) {}
    return isHighTextContrastEnabled;
  }
}
