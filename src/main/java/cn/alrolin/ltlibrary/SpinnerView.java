/*
 * A dropdown-like control: a layout holding one text view that opens a popup menu built from a
 * list of texts when clicked. Picking an item goes through SpinnerMenuItemClickListener, which
 * updates selection and notifies the listener. setSelection changes the same state without
 * notifying.
 */
package cn.alrolin.ltlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import www.baidu.com.R;

public final class SpinnerView extends LinearLayout {
	public List<? extends CharSequence> textList;
	public CharSequence selection;
	public AdapterView.OnItemSelectedListener itemSelectedListener;
	public TextView textView;
	public PopupMenu popupMenu;

	public SpinnerView(Context context) {
		super(context);
		LayoutInflater.from(this.getContext()).inflate(R.layout.lt_spinner, this, true);
		setBackgroundResource(R.drawable.selector_round_rect_frame);
		this.textView = this.findViewById(R.id.text_selector);
		this.popupMenu = new PopupMenu(getContext(), this);
		this.popupMenu.setOnMenuItemClickListener(new SpinnerMenuItemClickListener(this));
		this.setOnClickListener(new SpinnerClickListener(this));
	}

	public Object getSelectedItem() {
		return this.selection;
	}

	public void setHint(CharSequence hint) {
		this.textView.setHint(hint);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.itemSelectedListener = listener;
	}

	/**
	 * Does not notify itemSelectedListener, and the value need not be one of the listed texts.
	 */
	public void setSelection(CharSequence selection) {
		this.selection = selection;
		this.textView.setText(selection);
	}

	public void setTextList(List<? extends CharSequence> textList) {
		this.textList = textList;
		// Old items are cleared so that repeated calls replace the menu rather than extend it.
		this.popupMenu.getMenu().clear();

		for (CharSequence text : textList) {
			this.popupMenu.getMenu().add(text);
		}
	}
}
