/*
 * Reports whether the system's high-contrast text setting is on, reading it through a reflective
 * call on the accessibility manager and falling back to false whenever the lookup or the call
 * fails.
 */
package com.soldatia.hkholidays;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class Accessibility {

  public static boolean highContrastText(Context context) {
    Boolean isHighTextContrastEnabled = false;
    AccessibilityManager am = (AccessibilityManager)
        context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    Class amc = am.getClass();

    Method isHighTextContrastEnabledMethod = null;
    try {
      isHighTextContrastEnabledMethod = amc.getMethod("isHighTextContrastEnabled");
    } catch (NoSuchMethodException e) {}
    try {
      // If the lookup failed, the method is still null, so invoke throws and the catch below
      // leaves the result false; a non-Boolean result also leaves it false.
      Object result = isHighTextContrastEnabledMethod.invoke(am);
      if (result != null && result instanceof Boolean) isHighTextContrastEnabled = (Boolean) result;

    } catch (Exception e) {}
    return isHighTextContrastEnabled;
  }
}
