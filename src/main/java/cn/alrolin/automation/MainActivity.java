/*
 * Adds nothing to AutomationActivity: onCreate only calls through, so all of its behavior is
 * inherited.
 */
package cn.alrolin.automation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.alrolin.automationlib.AutomationActivity;

public class MainActivity extends AutomationActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
