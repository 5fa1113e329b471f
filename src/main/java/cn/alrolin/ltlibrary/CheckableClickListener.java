/*
 * Click handler for a CheckLabelView: it forwards to the label's own click listener when one is
 * set, and otherwise flips the checked state. In radio mode a checked label stays checked when
 * clicked.
 */
package cn.alrolin.ltlibrary;

import android.view.View;

public final class CheckableClickListener implements View.OnClickListener {
    public final CheckLabelView label;

    public CheckableClickListener(CheckLabelView label) {
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        if (label.onLabelClickListener != null) {
            label.onLabelClickListener.onClick(v);
        } else {
            if (label.radioMode && label.isChecked()) {
                return;
            }
            label.setChecked(!label.isChecked());
        }
    }
}
