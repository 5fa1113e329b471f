/*
 * When clicked, opens a 24-hour time-picker dialog for a text field. If the field already holds a
 * time, the picker starts at that time. Confirming hands the result to TimePickerConfirmListener,
 * which writes it back to the field. When the context is not an Activity, the dialog window is
 * given an overlay type before it is shown.
 */
package cn.alrolin.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import www.baidu.com.R;

public final class TimePickerDialogListener implements View.OnClickListener {
   public final Context context;
   public final TextView field;

   public TimePickerDialogListener(Context context, TextView field) {
      this.context = context;
      this.field = field;
   }

   @Override
public void onClick(View v) {
      // The inflated layout's root must be a TimePicker or the cast fails.
      TimePicker picker = (TimePicker)LayoutInflater.from(context).inflate(R.layout.spinner_timepicker, null);
      picker.setIs24HourView(true);
      DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
      // Text such as "07:30:00" sets hour 7 and minute 30. If parsing fails, the error is logged
      // and the picker keeps its starting time.
      if(!TextUtils.isEmpty(field.getText())) {
         try {
            Date date = dateFormat.parse(field.getText().toString());
            Calendar calendar = Calendar.getInstance();
            // The Calendar and the parser both use the default time zone, so the parsed hour and
            // minute come back unchanged.
            calendar.setTime(date);
            picker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            picker.setMinute(calendar.get(Calendar.MINUTE));
         }
         catch(ParseException e) {
            e.printStackTrace();
         }
      }

      // Cancel has no listener, so it closes the dialog without changing the field.
      Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.select_time).setView(picker).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new TimePickerConfirmListener(field, picker)).create();
      // outside an activity the dialog needs a system overlay window type
      if(!(context instanceof Activity)) {
         // Android O and later take TYPE_APPLICATION_OVERLAY; earlier versions use
         // TYPE_SYSTEM_ALERT with FLAG_LAYOUT_IN_SCREEN. Both window types need the app to hold
         // the overlay permission.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
         }
         else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
         }
      }

      dialog.show();
   }
}
