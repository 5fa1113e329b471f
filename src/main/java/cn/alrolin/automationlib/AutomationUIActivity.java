package cn.alrolin.automationlib;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import www.baidu.com.R;

/**
 * Shows the HTML settings UI in place of the native auto_ui layout.
 */
public class AutomationUIActivity extends AutomationActivity {
  /** Kept so the page reads the licence days and run state as they change. */
  public AutomationHtmlUI uiHelper;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView view = findViewById(R.id.webView);
    view.setVisibility(View.VISIBLE);
    findViewById(R.id.auto_ui).setVisibility(View.GONE);
    // This load happens before the bridge is added. The later call to show() loads the page again,
    // and only that load exposes "auto".
    view.loadUrl("file:///android_asset/ui/index.html");
    uiHelper = new AutomationHtmlUI(this, view);
    uiHelper.setAddedList(addedTaskNames);
    uiHelper.setAlarmTaskList(alarmTasks);
    uiHelper.setEncryptKey(secretKey);
    uiHelper.setTaskList(taskNames);
    // The task state starts at 0; onStateChanged sets it once the service is bound.
    uiHelper.setTaskState(0);
    uiHelper.setRemainDays(remainDays);
    uiHelper.setUInfoJSON(taskInfo);
    uiHelper.show(new AutomationUiCallback(this));
  }

  @Override
  public void onStateChanged() {
    super.onStateChanged();
    if (uiHelper != null) {
      uiHelper.setRemainDays(remainDays);
      uiHelper.setTaskState(isTaskRunning() ? 1 : 0);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
