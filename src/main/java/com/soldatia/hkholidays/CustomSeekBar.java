/*
 * A settings slider for the calendar font size that keeps its value in FONT_SIZES_SLIDER, bounded
 * to 10 through 25 with 16 as the fallback. The constructor validates the stored value and uses it
 * as the default. Binding lays out a preview whose solar numbers and smaller lunar, event and
 * custom labels are sized from the current value. Dragging updates the preference value on every
 * step with a short vibration, and releasing the thumb saves the value and logs an analytics
 * event.
 */
package com.soldatia.hkholidays;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CustomSeekBar extends SeekBarPreference {
  /**
   * Both static fields are shared by all instances and reassigned by each constructor call.
   */
  private static Vibrator vibrator;

  private static FirebaseAnalytics mFirebaseAnalytics;

  private final int minValue = 10;
  private final int maxValue = 25;
  private final int defaultValue = 16;
  private int cellSize;
  private int solarSize;

  public CustomSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
// Get the Firebase Analytics instance.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    setLayoutResource(R.layout.pref_slider);

    vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

    int oriVal = Preferences.getConfigInt(getContext(), "FONT_SIZES_SLIDER");

    // A stored value outside 10 to 25, such as 30, is reset to 16 and written back before it
    // becomes the default.
    if (oriVal < minValue || oriVal > maxValue) {
      oriVal = defaultValue;
      Preferences.setConfigInt(getContext(), "FONT_SIZES_SLIDER", oriVal);
    }

    setDefaultValue(oriVal);
  }

  private void pfLog(String s) {
    Log.d("PFDEBUG", s);
  }

  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);

    SeekBar seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
    // The bar's range matches the allowed sizes, so its progress equals the font size directly.
    seekBar.setMax(maxValue);
    seekBar.setMin(minValue);

    getUpdatesContinuously();
    int oriVal = getValue();
    // Repeats the range check for the value held by the preference itself, putting 16 on both the
    // bar and the preference when the value is outside the range.
    if (oriVal < minValue || oriVal > maxValue) {
      oriVal = defaultValue;
      seekBar.setProgress(oriVal);
      setValue(oriVal);
    }

    // Initial Setup
    solarSize = oriVal + 10;
    cellSize = oriVal;

    TextView p02Solar = (TextView) holder.findViewById(R.id.p02Solar);
    TextView p03Solar = (TextView) holder.findViewById(R.id.p03Solar);
    TextView p04Solar = (TextView) holder.findViewById(R.id.p04Solar);
    TextView p05Solar = (TextView) holder.findViewById(R.id.p05Solar);
    TextView p06Solar = (TextView) holder.findViewById(R.id.p06Solar);

    TextView p02Lunar = (TextView) holder.findViewById(R.id.p02Lunar);
    TextView p03Lunar = (TextView) holder.findViewById(R.id.p03Lunar);
    TextView p04Lunar = (TextView) holder.findViewById(R.id.p04Lunar);
    TextView p05Lunar = (TextView) holder.findViewById(R.id.p05Lunar);
    TextView p06Lunar = (TextView) holder.findViewById(R.id.p06Lunar);
    TextView p02Event = (TextView) holder.findViewById(R.id.p02Event);
    TextView p05Event = (TextView) holder.findViewById(R.id.p05Event);

    TextView p02Custom = (TextView) holder.findViewById(R.id.p02Custom);
    TextView p03Custom = (TextView) holder.findViewById(R.id.p03Custom);
    TextView p05Custom = (TextView) holder.findViewById(R.id.p05Custom);
    TextView p06Custom = (TextView) holder.findViewById(R.id.p06Custom);

    p02Solar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, solarSize);
    p03Solar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, solarSize);
    p04Solar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, solarSize);
    p05Solar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, solarSize);
    p06Solar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, solarSize);

    p02Lunar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p03Lunar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p04Lunar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p05Lunar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p06Lunar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p02Event.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p05Event.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);

    p02Custom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p03Custom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p05Custom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);
    p06Custom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cellSize);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

        // Each step updates the preference's value; the FONT_SIZES_SLIDER config key is written
        // only when the drag ends.
        setValue(i);

        // Only user drags vibrate, for 10 ms, and only on devices that have a vibrator.
        if (fromUser) {
          if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(10);
          }
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        int oriVal = getValue();
        // Reads the value stored by the last progress change, which is the released position; a
        // value of 18 is logged as item setting_font_18.
        Preferences.setConfigInt(getContext(), "FONT_SIZES_SLIDER", oriVal);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interactive");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "setting");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting_font_" + oriVal);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
      }
    });
  }

  @Override
  public int getMax() {
    // Reports 25 so the preference's own maximum matches the bar.
    return maxValue;
  }
}
