package cn.alrolin.editor;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Focus listener that shows an AutoCompleteTextView's drop-down (kind 0) when it gains focus.
 */
public final class DropDownFocusListener implements View.OnFocusChangeListener {
   public final int kind;
   public final Object target;

   @Override
    public final void onFocusChange(View v, boolean hasFocus) {
      // kind 0 shows the drop-down on focus; it is the only kind the config page uses
      switch (kind) {
         case 0: {
            // Losing focus does nothing for this kind.
            if(hasFocus) {
               ((AutoCompleteTextView)target).showDropDown();
               return;
            }

            return;
         }
      }
   }

   public DropDownFocusListener(Object target, int focusKind) {
      this.kind = focusKind;
      this.target = target;
   }
}
