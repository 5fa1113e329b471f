package cn.alrolin.remoteinput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import www.baidu.com.R;

/**
 * Leads the user to make EditorIME the default input method: first to the input method settings
 * when it is not enabled, then to the system's input method picker. Closes once it is the default,
 * or after the picker.
 */
public class IMEChecking extends Activity {
    /** 0 nothing asked yet, 1 sent to the settings, 2 picker asked for, 3 picker on screen. */
    public int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.ime_checking_title);
        setContentView(textView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String id = getPackageName() + "/" + EditorIME.class.getName();
        if (id.equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
            finish();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean enabled = false;
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (id.equals(info.getId())) enabled = true;
        }
        if (!enabled && step == 0) {
            step = 1;
            Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (enabled && step < 2) {
            step = 2;
            imm.showInputMethodPicker();
        } else {
            // Back from the settings without enabling it, or the picker was already shown.
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The picker takes the focus (step 3) and gives it back when it closes.
        if (!hasFocus && step == 2) step = 3;
        else if (hasFocus && step == 3) finish();
    }
}
