/*
 * After each edit, stores the field's full text in a map under a fixed key, and does nothing when
 * the map is null. The before- and on-change callbacks do nothing.
 */
package cn.alrolin.editor;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Map;

public final class MapTextWatcher implements TextWatcher {
   public final Map map;
   public final String key;

   @Override
    public final void afterTextChanged(Editable s) {
      if(this.map == null) {
         return;
      }

      // Removing before putting moves the key to the end of an insertion-ordered LinkedHashMap;
      // otherwise it is the same as put alone.
      if(map.containsKey(key)) {
         map.remove(key);
      }

      map.put(key, s.toString());
   }

   @Override
    public final void beforeTextChanged(CharSequence s, int i1, int i2, int i3) {
   }

   @Override
    public final void onTextChanged(CharSequence s, int i1, int i2, int i3) {
   }

   public MapTextWatcher(String key, Map map) {
      this.map = map;
      this.key = key;
   }
}
