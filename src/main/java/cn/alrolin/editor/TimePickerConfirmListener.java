/*
 * When the dialog's confirm button is clicked, writes the picker's hour and minute into the text
 * view, with the seconds fixed at zero.
 */
package cn.alrolin.editor;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.TimePicker;

public final class TimePickerConfirmListener implements DialogInterface.OnClickListener {
   public final TextView display;
   public final TimePicker picker;

   public TimePickerConfirmListener(TextView display, TimePicker picker) {
      this.display = display;
      this.picker = picker;
   }

   @Override
public final void onClick(DialogInterface dialogInterface, int which) {
      // For example, 9:05 becomes "09:05:00", the same HH:mm:ss form the dialog opener parses
      // back.
      display.setText(String.format("%02d:%02d:00", picker.getHour(), picker.getMinute()));
   }
}
