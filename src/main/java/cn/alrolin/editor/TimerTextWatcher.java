/*
 * Records a timer's delay and period in the map as "delay:period" after an edit. Each part comes
 * from its text field when the timer allows that part to be configured; otherwise it is the
 * timer's stored number formatted by IoUtils.formatNumber. A null map is skipped.
 */
package cn.alrolin.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import logging.AppLogger;
import cn.alrolin.ltlibrary.IoUtils;

import java.util.Map;

public final class TimerTextWatcher implements TextWatcher {
   public final EditorTimer timer;
   public final EditText delayText;
   public final EditText periodText;
   public final Map map;
   public final String key;

   @Override
    public final void afterTextChanged(Editable s) {
      if(this.map == null) {
         return;
      }

      AppLogger.log("afterTextChanged....:" + s);
      if(this.map.containsKey(this.key)) {
         this.map.remove(this.key);
      }

      // The changed Editable itself is not used: both fields are read again, so the result is the
      // same whichever field changed. For example, with delay text "5" and an unconfigurable
      // period of 2.0, the map gets "5:" followed by the formatted 2.0.
      String delay = this.timer.isConfigDelay() ? this.delayText.getText().toString() : IoUtils.formatNumber(this.timer.getDelay());
      String period = this.timer.isConfigPeriod() ? this.periodText.getText().toString() : IoUtils.formatNumber(this.timer.getPeriod());
      this.map.put(this.key, delay + ":" + period);
   }

   @Override
    public final void beforeTextChanged(CharSequence s, int i1, int i2, int i3) {
   }

   @Override
    public final void onTextChanged(CharSequence s, int i1, int i2, int i3) {
   }

   public TimerTextWatcher(EditorTimer timer, EditText delayText, EditText periodText, Map map, String key) {
      this.timer = timer;
      this.delayText = delayText;
      this.periodText = periodText;
      this.map = map;
      this.key = key;
   }
}
