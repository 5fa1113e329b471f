/*
 * Settings screen for choosing local or remote OCR, with a remote server address that can be
 * tested before leaving. The stored "ocr_address" preference sets the starting state: empty means
 * local, otherwise remote with that address marked verified. The test link runs ServiceCheckTask
 * on an IO thread and hands the result to TestConnectionCallback on the main thread, while any
 * edit of the address clears the verified flag. On leaving by back or the up button, confirmExit
 * decides whether to return the chosen address at once, with empty standing for local mode, or to
 * show a warning dialog first.
 */
package cn.alrolin.automationlib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import www.baidu.com.R;

public class OcrServiceSetting extends AppCompatActivity {
    /**
     * The address loaded from preferences; confirmExit lets the screen close silently only while
     * the current text still equals it.
     */
    public String savedAddress;
    public EditText addressInput;
    public RadioGroup modeGroup;
    /**
     * True only while the shown address counts as checked; it is cleared by every edit and at the
     * start of every test.
     */
    public boolean addressVerified = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_ocr_mode);
        setContentView(R.layout.ac_ocrservice_setting);
        modeGroup = findViewById(R.id.radioGroup);
        View remoteLayout = findViewById(R.id.remote_server_layout);
        // Registered before check() below, so the initial choice already sets the remote section's
        // visibility.
        modeGroup.setOnCheckedChangeListener(new RemoteVisibilityListener(remoteLayout));
        addressInput = findViewById(R.id.editTextText);
        String address = AppPrefs.prefs.getString("ocr_address", "");
        if (address.isEmpty()) {
            modeGroup.check(R.id.radioButton_local);
        } else {
            addressVerified = true;
            savedAddress = address;
            modeGroup.check(R.id.radioButton_remote);
            addressInput.setText(address);
        }
        findViewById(R.id.textView_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = addressInput.getText().toString();
                if (address.isEmpty()) {
                    addressInput.setError(getString(R.string.address_is_null));
                } else {
                    // Cleared before the request, so an earlier pass cannot count for an address
                    // that is being retested.
                    addressVerified = false;
                    ServiceCheckTask ocrServiceCheckTask = new ServiceCheckTask(address);
                    Single<Object> source = Single.fromCallable(ocrServiceCheckTask)
                            .subscribeOn(Schedulers.io());
                    Scheduler uiThread = AndroidSchedulers.mainThread();
                    // The check runs on an IO thread and its result is delivered on the main
                    // thread, where the callback may touch views.
                    source.observeOn(uiThread).subscribe(new TestConnectionCallback(OcrServiceSetting.this, address));
                }
            }
        });
        // Added after the saved address is filled in, so that initial setText does not clear the
        // verified flag.
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addressVerified = false;
            }
        });
    }

    /**
     * Returns true when the screen may close at once: in local mode, or when the remote address is
     * verified and equals savedAddress. Otherwise it shows a dialog and returns false. For an
     * empty address the dialog only informs. For an unverified address, its confirm button returns
     * the address anyway and finishes.
     */
    public final boolean confirmExit() {
        if (modeGroup.getCheckedRadioButtonId() == R.id.radioButton_local) {
            return true;
        }
        String address = addressInput.getText().toString();
        AlertDialog.Builder builder;
        if (address.isEmpty()) {
            builder = new AlertDialog.Builder(this).setTitle(R.string.hint)
                    .setMessage(R.string.address_is_null)
                    .setPositiveButton(R.string.confirm, null);
        } else {
            if (addressVerified && address.equals(savedAddress)) {
                return true;
            }
            builder = new AlertDialog.Builder(this).setTitle(R.string.hint)
                    .setMessage(R.string.hint_address_not_passed)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // The mode is read again when the button is pressed, not when the
                            // dialog is built.
                            String address = modeGroup.getCheckedRadioButtonId() == R.id.radioButton_local ?
                                    "" : addressInput.getText().toString();
                            intent.putExtra("ocr_address", address);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
        }
        builder.show();
        return false;
    }

    @Override
    public void onBackPressed() {
        if (confirmExit()) {
            Intent intent = new Intent();
            // Local mode returns an empty string, the same value that selects local mode when the
            // preference is read in onCreate.
            String address = modeGroup.getCheckedRadioButtonId() == R.id.radioButton_local ?
                    "" : addressInput.getText().toString();
            intent.putExtra("ocr_address", address);
            setResult(RESULT_OK, intent);
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (confirmExit()) {
                Intent intent = new Intent();
                String address = modeGroup.getCheckedRadioButtonId() == R.id.radioButton_local ?
                        "" : addressInput.getText().toString();
                intent.putExtra("ocr_address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        // The superclass is reached in every case, including after finish and when the warning
        // dialog was shown instead.
        return super.onOptionsItemSelected(item);
    }
}
