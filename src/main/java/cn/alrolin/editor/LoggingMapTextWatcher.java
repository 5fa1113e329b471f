/*
 * After each edit, stores the field's full text in a map under a fixed key and logs the new text
 * first. With a null map nothing is logged or stored. The before- and on-change callbacks do
 * nothing.
 */
package cn.alrolin.editor;

import android.text.Editable;
import android.text.TextWatcher;

import logging.AppLogger;

import java.util.Map;

public final class LoggingMapTextWatcher implements TextWatcher {
   public final Map map;
   public final String key;

   @Override
    public final void afterTextChanged(Editable s) {
      if(this.map == null) {
         return;
      }

      AppLogger.log("afterTextChanged....:" + s);
      // For an insertion-ordered LinkedHashMap, removing first moves the key to the end of
      // iteration order. For other maps the result is the same as a plain put.
      if(map.containsKey(this.key)) {
         map.remove(this.key);
      }

      map.put(this.key, s.toString());
   }

   @Override
    public final void beforeTextChanged(CharSequence s, int i1, int i2, int i3) {
   }

   @Override
    public final void onTextChanged(CharSequence s, int i1, int i2, int i3) {
   }

   public LoggingMapTextWatcher(String key, Map map) {
      this.map = map;
      this.key = key;
   }
}
