/*
 * Shows a short toast message on every click; ConfigView sets it on the mask view when the form is
 * not editable.
 */
package cn.alrolin.automationlib;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class MaskClickListener implements View.OnClickListener {

    public final Context context;

    public MaskClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(context, "任务运行中,不允许修改", Toast.LENGTH_SHORT).show();
    }
}
