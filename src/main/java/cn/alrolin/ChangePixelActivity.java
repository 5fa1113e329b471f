/*
 * Lets the user try a new screen width, height and density by running "wm size" and "wm density"
 * shell commands on a background thread, and undo them with the matching reset commands. The
 * fields start from a "pixels" intent list when one is given, and are then read-only with tappable
 * presets. Otherwise they start from the display's current metrics. The static changed flag marks
 * a test that has been applied and not yet undone; while it is set, back, home and confirm go
 * through the exit dialog, and onCreate restarts the recovery countdown.
 */
package cn.alrolin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.alrolin.ltlibrary.RecyclerListHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import app.shell.RecoverCountdown;
import app.shell.ShellCommandCallable;

import www.baidu.com.R;

public class ChangePixelActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance: set by the test button, cleared by reset,
     * cancel and a confirmed exit.
     */
    public static boolean changed = false;
    /**
     * Created in onCreate on the main thread and used to post the recovery countdown one second
     * after a test.
     */
    public Handler handler;

    /**
     * Set false when a test is applied, and true on reset, cancel, a confirmed exit and destroy.
     */
    public boolean resetPending = false;

    public EditText widthInput;
    public EditText heightInput;
    public EditText dpiInput;
    public TextView resetView;
    public TextView cancelView;
    public TextView confirmView;
    public RecyclerView pixelListView;
    /**
     * Presets read from the "pixels" extra in the "WxH-dpi" form that fillSizeFields parses; null
     * when the extra is absent.
     */
    public ArrayList<String> pixelList;
    public RecyclerListHelper<String> pixelAdapter;

    /**
     * Runs cmd through ShellCommandCallable on the io scheduler and handles the result on the main
     * thread, so the toasts and the broadcast run on the UI thread.
     */
    @SuppressLint("AutoDispose")
    public final void runShellCommand(String cmd) {
        Context context = this;
        Single operation = Single.fromCallable(new ShellCommandCallable(cmd, 0)).subscribeOn(Schedulers.io());
        operation.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // The response is cast to String and parsed as JSON; a response that
                            // is not JSON lands in the catch below, where it is only printed, and
                            // no broadcast is sent.
                            JSONObject jsonObject = new JSONObject((String) response);
                            String error = jsonObject.optString("data");

                            Intent intent = new Intent();
                            intent.setAction("action_change_pixel");
                            // TaskService listens with a receiver that is not exported.
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);

                            // optString gives an empty string when "data" is missing, so no toast
                            // is shown in that case.
                            if (!TextUtils.isEmpty(error)) {
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only errors that carry a cause reach the user; an error without a cause
                        // is dropped silently.
                        if (e.getCause() != null) {
                            String error = e.getCause().getMessage();
                            Toast.makeText(ChangePixelActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("ChangePixelActivity " + "onCreate.....");
        getSupportActionBar().setTitle(R.string.change_pixel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // getStringArrayListExtra returns null when the extra is missing, which leads to the
        // current-metrics branch below.
        pixelList = intent.getStringArrayListExtra("pixels");

        // Must come before the findViewById calls, which return null until the layout is set.
        setContentView(R.layout.ac_change_pixel);

        View horizontalLine = findViewById(R.id.view_horizontal);
        View verticalLine = findViewById(R.id.view_vertical);
        View testView = findViewById(R.id.test_view);
        dpiInput = findViewById(R.id.editText_dpi);
        heightInput = findViewById(R.id.editText_height);
        widthInput = findViewById(R.id.editText_width);
        cancelView = findViewById(R.id.textView_cancel);
        resetView = findViewById(R.id.textView_reset);
        confirmView = findViewById(R.id.textView_confirm);
        pixelListView = findViewById(R.id.recyclerView);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Real metrics cover the whole display, including system bars; the density below always
        // comes from here, in both branches.
        mWm.getDefaultDisplay().getRealMetrics(dm);
        handler = new Handler();

        int screenWidth, screenHeight;
        // On API 30 and above the size comes from the current window bounds; older versions use
        // the real display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect rect = mWm.getCurrentWindowMetrics().getBounds();
            screenWidth = rect.width();
            screenHeight = rect.height();
        } else {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        int density = dm.densityDpi;

        // With presets, the inputs are locked so that only listed sizes can be tested, and the
        // first entry fills the fields.
        if (pixelList != null && pixelList.size() > 0) {
            dpiInput.setEnabled(false);
            heightInput.setEnabled(false);
            widthInput.setEnabled(false);
            fillSizeFields(pixelList.get(0));

            pixelAdapter = new RecyclerListHelper<>(this, pixelListView, R.layout.item_pixel, 1, RecyclerView.HORIZONTAL);
            pixelAdapter.setOnItemClickListener(new RecyclerListHelper.OnItemClickListener<String>() {

                @Override
                public void OnItemClick(String data, int pos) {
                    fillSizeFields(data);
                }
            });

            // The preset list is filled and shown only when there is a choice; a single preset is
            // already in the fields.
            if (pixelList.size() > 1) {
                pixelListView.setVisibility(View.VISIBLE);
                pixelAdapter.update(pixelList);
            }
        } else {
            // No presets: the fields show the current size, such as 1080, 2340 and 440, so a test
            // without edits reapplies that size.
            widthInput.setText(String.valueOf(screenWidth));
            heightInput.setText(String.valueOf(screenHeight));
            dpiInput.setText(String.valueOf(density));
        }

        testView.setOnTouchListener(new MarginTouchListener(verticalLine, horizontalLine));
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset and cancel send the same two reset commands; cancel also relabels itself
                // as recover.
                resetPending = true;
                // Each command runs in its own subscription, so each one broadcasts and reports
                // its errors separately.
                runShellCommand("wm size reset");
                runShellCommand("wm density reset");
                changed = false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelView.setText(R.string.recover);
                changed = false;
                resetPending = true;
                runShellCommand("wm size reset");
                runShellCommand("wm density reset");
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only has meaning after a test has been applied; before that it just
                // shows a toast.
                if (!changed) {
                    Toast.makeText(ChangePixelActivity.this, R.string.pixel_no_change, Toast.LENGTH_SHORT).show();
                    return;
                }
                showExitConfirmDialog();
            }
        });

        findViewById(R.id.textView_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newWidth = widthInput.getText().toString().trim();
                String newHeight = heightInput.getText().toString().trim();
                String newDpi = dpiInput.getText().toString().trim();
                // Empty values, signs and decimals fail isNumber, and the test is skipped without
                // any message.
                if (!isNumber(newWidth) || !isNumber(newHeight) || !isNumber(newDpi)) {
                    return;
                }

                // For example, 1080, 2340 and 440 become "wm size 1080x2340" and "wm density 440".
                String newResolution = newWidth + "x" + newHeight;
                String cmd = "wm size " + newResolution;
                runShellCommand(cmd);

                String cmd2 = "wm density " + newDpi;
                runShellCommand(cmd2);

                resetPending = false;
                changed = true;
                long startTimeMillis = System.currentTimeMillis();
                // The countdown gets the activity and the start time, and its first run comes one
                // second later.
                handler.postDelayed(new RecoverCountdown(ChangePixelActivity.this, startTimeMillis), 1000);
            }
        });

        // If the activity is created again while a test is still applied, the static flag is still
        // set, so the countdown restarts with a fresh start time.
        if (changed) {
            long startTimeMillis = System.currentTimeMillis();
            handler.postDelayed(new RecoverCountdown(ChangePixelActivity.this, startTimeMillis), 1000);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLogger.log("dispatchKeyEvent:" + event.getDeviceId());
        return super.dispatchKeyEvent(event);
    }

    /**
     * The isEmpty check is needed because isDigitsOnly returns true for an empty string.
     */
    private static boolean isNumber(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }

    /**
     * Uses the first "x" and the first "-": in "2160x3840-400" they sit at index 4 and index 9,
     * which gives substrings [0,4), [5,9) and from 10. An item that lacks either character makes
     * indexOf return -1 and substring throw.
     */
    public final void fillSizeFields(String item) {
        //2160x3840-400: width x height - dpi, as "wm size" takes them
        String width = item.substring(0, item.indexOf("x"));
        String height = item.substring(item.indexOf("x") + 1, item.indexOf("-"));
        String dpi = item.substring(item.indexOf("-") + 1);
        widthInput.setText(width);
        heightInput.setText(height);
        dpiInput.setText(dpi);
    }

    /**
     * Cancel only closes the dialog. Confirm clears the changed flag and finishes; the dialog
     * itself sends no reset command.
     */
    public final void showExitConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage(R.string.use_change_pixel)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPending = true;
                        changed = false;
                        cancelView.setText(R.string.recover);
                        finish();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back leaves directly only when no test is still applied.
        if (!changed) {
            super.onBackPressed();
        } else {
            showExitConfirmDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetPending = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same rule as back, and the event is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            AppLogger.log("onOptionsItemSelect schanged:" + changed);
            if (!changed) {
                finish();
            } else {
                showExitConfirmDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
