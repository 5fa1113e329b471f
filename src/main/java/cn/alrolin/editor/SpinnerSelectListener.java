/*
 * Stores the spinner's selected item text in a map under a fixed key each time an item is
 * selected. A null map is skipped, and clearing the selection leaves the map unchanged.
 */
package cn.alrolin.editor;

import android.view.View;
import android.widget.AdapterView;

import cn.alrolin.ltlibrary.SpinnerView;

import java.util.Map;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
   public final Map map;
   public final String key;
   public final SpinnerView spinner;

   @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      if(this.map == null) {
         return;
      }

      if(map.containsKey(key)) {
         map.remove(key);
      }

      // The text is read from the spinner field, not from the position argument.
      map.put(key, this.spinner.getSelectedItem().toString());
   }

   @Override
    public final void onNothingSelected(AdapterView<?> parent) {
   }

   public SpinnerSelectListener(Map map, String key, SpinnerView spinner) {
      this.map = map;
      this.key = key;
      this.spinner = spinner;
   }
}
