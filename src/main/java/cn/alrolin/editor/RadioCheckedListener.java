/*
 * Makes a list of radio buttons act as a single choice and records the chosen button's text in a
 * map under a key. Each button is expected to carry its own listener that holds that button.
 */
package cn.alrolin.editor;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
   public final List buttons;
   public final RadioButton button;
   public final Map map;
   public final String key;

   @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // The stored text comes from this listener's own button, not from the buttonView passed in.
      RadioButton selected = this.button;
      if(isChecked) {
         buttonView.setChecked(true);
         // Unchecks only the first other checked button and then stops, so it assumes at most one
         // other button is checked. If that button carries this listener, its callback with false
         // changes nothing.
         Iterator iterator = this.buttons.iterator();
         while(true) {
            if(!iterator.hasNext()) {
               break;
            }

            RadioButton other = (RadioButton)iterator.next();
            if(other != selected && other.isChecked()) {
               other.setChecked(false);
               break;
            }
         }
      }

      if(map == null) {
         return;
      }

      // Unchecking stores nothing, so the map keeps the old entry until another button is checked.
      if(isChecked) {
         if(map.containsKey(key)) {
            map.remove(key);
         }

         map.put(key, selected.getText().toString());
      }
   }

   public RadioCheckedListener(List buttons, RadioButton button, Map map, String key) {
      this.buttons = buttons;
      this.button = button;
      this.map = map;
      this.key = key;
   }
}
