/*
 * Labels a switch from an option array, showing entry 0 when checked and entry 1 when unchecked,
 * and records that label in the map under a key.
 */
package cn.alrolin.editor;

import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.Map;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
   public final String[] options;
   public final Switch toggle;
   public final Map map;
   public final String key;

   @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // With options {"On", "Off"}, checking shows "On" and unchecking shows "Off". With {"Yes"},
      // unchecking shows "" and checking shows "Yes". With an empty array the label is always "".
      toggle.setText((isChecked || options.length < 2 ? "" : options[1]));
      if(isChecked && options.length >= 1) {
         toggle.setText(options[0]);
      }

      if(map == null) {
         return;
      }

      if(map.containsKey(key)) {
         map.remove(key);
      }

      // The map gets the label text shown, not a boolean.
      map.put(key, toggle.getText().toString());
   }

   public SwitchCheckedListener(String[] options, Switch toggle, Map map, String key) {
      this.options = options;
      this.toggle = toggle;
      this.map = map;
      this.key = key;
   }
}
