/*
 * Keeps an item list, a target map and a key for use as a CheckLabelView check-change listener.
 * The shown code only stores these three references.
 */
package cn.alrolin.editor;

import java.util.List;
import java.util.Map;

import cn.alrolin.ltlibrary.CheckLabelView;

public final class ListSelectionCallback implements CheckLabelView.OnCheckedChangeListener {
   public final List items;
   public final Map map;
   public final String key;

   public ListSelectionCallback(List items, Map map, String key) {
      this.items = items;
      this.map = map;
      this.key = key;
   }
}
