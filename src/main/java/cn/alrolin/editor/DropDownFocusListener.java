package cn.alrolin.editor;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.datepicker.DateSelector;

/**
 * One focus listener for two kinds of target. The target's runtime type must match the kind, or
 * the cast throws.
 */
public final class DropDownFocusListener implements View.OnFocusChangeListener {
   public final int kind;
   public final Object target;

   @Override
    public final void onFocusChange(View v, boolean hasFocus) {
      int focusKind = this.kind;
      Object focusTarget = this.target;
      // kind 0 shows the drop-down on focus; any other kind delegates to the date selector
      switch (focusKind) {
         case 0: {
            // Losing focus does nothing for this kind.
            if(hasFocus) {
               ((AutoCompleteTextView)focusTarget).showDropDown();
               return;
            }

            return;
         }
         default: {
            DateSelector.a(((EditText[])focusTarget), v, hasFocus);
            return;
         }
      }
   }

   public DropDownFocusListener(Object obj2, int focusKind) {
      this.kind = focusKind;
      this.target = obj2;
   }
}
