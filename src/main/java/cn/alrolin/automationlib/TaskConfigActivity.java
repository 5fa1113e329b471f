/*
 * Screen that shows a ConfigView for one task, named by the "task_name" extra and editable unless
 * "editable" is false. launch starts it from AutomationActivity for a result, with a
 * shared-element transition on the task name view. When the config view reports a save, the
 * activity returns RESULT_OK with the task name and finishes. The up button leaves without setting
 * a result.
 */
package cn.alrolin.automationlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import cn.alrolin.editor.EditorScript;

import util.ImageUtils;

import www.baidu.com.R;

public class TaskConfigActivity extends AppCompatActivity implements ConfigView.OnSaveListener {
    public String taskName;
    public boolean editable;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskName = getIntent().getStringExtra("task_name");
        // Editing is allowed when the extra is absent.
        editable = getIntent().getBooleanExtra("editable", true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(taskName);
        setContentView(R.layout.ac_config);
        TextView nameView = findViewById(R.id.textView_taskname);
        String scriptFile = getIntent().getStringExtra("script");
        nameView.setText(taskName);
        // This must match the transition name given to makeSceneTransitionAnimation in launch, or
        // the shared-element animation will not connect.
        ViewCompat.setTransitionName(findViewById(R.id.layout_taskname), "task_name");
        EditorScript script;
        // A script cached under the task name is reused as is. Otherwise one is loaded from the
        // "script" extra, or without one (launch passes none) from the task's asset, and named
        // after the task.
        if (ConfigView.cache != null && ConfigView.cache.containsKey(taskName)) {
            script = ConfigView.cache.get(taskName);
        } else {
            script = scriptFile != null ? EditorScript.loadScript(this, scriptFile) : ImageUtils.loadScript(this, taskName);
            // Only a newly loaded script is renamed; a cached one keeps the name it already has.
            script.setName(taskName);
        }
        ConfigView configView = new ConfigView(this, script, editable);
        configView.saveListener = this;
        LinearLayout rootLayout = findViewById(R.id.root_layout);
        rootLayout.addView(configView.rootView);
        // Posting delays the runnable until the current UI work is done, after the name view has
        // been attached.
        nameView.post(new LayoutPostRunnable(nameView));
    }

    public static void launch(AutomationActivity activity, View view, String taskName, boolean editable) {
        Intent intent = new Intent(activity, TaskConfigActivity.class);
        intent.putExtra("task_name", taskName);
        intent.putExtra("editable", editable);
        intent.putExtra("script", (String) null);
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                view, "task_name");
        // The result comes back to AutomationActivity under REQUEST_TASK_CONFIG.
        ActivityCompat.startActivityForResult(activity, intent, AutomationActivity.REQUEST_TASK_CONFIG, compat.toBundle());
    }

    @Override
    public final void onSaved(String result) {
        Intent intent = new Intent();
        intent.putExtra("task_name", taskName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Back ends the screen without calling setResult, so the caller receives
            // RESULT_CANCELED.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
