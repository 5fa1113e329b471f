/*
 * A one-line, centred label that toggles its checked state when clicked. It draws a rounded fill
 * under the text, then a rounded frame and an optional corner symbol over it. setChecked is the
 * only method that recolors the paints and the text; onMeasure sizes the shapes and the symbol,
 * and onDraw paints them shifted by inset. An attached checked listener must be a
 * ListSelectionCallback, and every setChecked call rewrites its items and map.
 */
package cn.alrolin.ltlibrary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;
import java.util.Map;

import cn.alrolin.editor.ChoiceListUtils;
import cn.alrolin.editor.ListSelectionCallback;
import www.baidu.com.R;

public final class CheckLabelView extends AppCompatTextView {
	public final Paint framePaint;
	public final Paint fillPaint;
	public final float inset;
	public final float symbolSize;
	public final float symbolInset;
	public int textCheckedColor;
	public int frameCheckedColor;
	public int frameUncheckedColor;
	public int checkedBackgroundColor;
	public CharSequence labelText;
	public CharSequence checkedText;
	/**
	 * Null until the constructor's setChecked call, so that first call always applies colors and
	 * text; isChecked reads null as false.
	 */
	public Boolean checked = null;
	public RoundRectShape frameShape;
	public RoundRectShape labelShape;
	/**
	 * Static, so all instances share these corner radii, and setLabelRadius on any label rewrites
	 * them.
	 */
	public static final float[] frameRadii = new float[8];
	public static final float[] labelRadii = new float[8];
	public float labelRadius;
	public BitmapDrawable symbolDrawable;
	public int symbolGravity;
	public OnCheckedChangeListener onCheckedListener;
	public View.OnClickListener onLabelClickListener;
	public boolean radioMode = false;
	public boolean symbolStayed;
	public int textColor;

	public CheckLabelView(Context context) {
		super(context);
		framePaint = new Paint();
		fillPaint = new Paint();
		textCheckedColor = frameCheckedColor = Color.parseColor("#0387ff");
		frameUncheckedColor = getResources().getColor(R.color.c_gray);
		textColor = getResources().getColor(R.color.c_text_black);
		symbolGravity = 3;
		symbolSize = dpToPx(11);
		symbolInset = dpToPx(11);
		inset = 2;
		this.symbolDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_right_blue_symbol));
		setLabelRadius(2);
		// Runs while checked is still null, which copies the colors set above into the paints;
		// labelText is still null at this point.
		setChecked(false);
		framePaint.setAntiAlias(true);
		framePaint.setStrokeWidth(2);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setDither(true);
		fillPaint.setAntiAlias(true);
		frameShape = new RoundRectShape(frameRadii, null, null);
		labelShape = new RoundRectShape(labelRadii, null, null);
		setBackgroundColor(Color.TRANSPARENT);
		setWillNotDraw(false);
		setGravity(Gravity.CENTER);
		setLines(1);
		setEllipsize(TextUtils.TruncateAt.END);
		super.setOnClickListener(new CheckableClickListener(this));
		int padding = (int) dpToPx(5);
		int left = Math.max(padding, getPaddingLeft());
		int top = Math.max(padding, getPaddingTop());
		int right = Math.max(padding, getPaddingRight());
		int bottom = Math.max(padding, getPaddingBottom());
		// Inset is added only on the left and top, matching the shift in onDraw. At density 2.0
		// the 5 dp floor is 10 px, so zero padding becomes 12, 12, 10, 10.
		setPadding(Math.round(left + inset), Math.round(top + inset), right, bottom);
	}

	@UiThread
	public void setChecked(boolean checked) {
		if (this.checked == null || this.checked != checked) {
			this.checked = checked;
			framePaint.setColor(checked ? this.frameCheckedColor : this.frameUncheckedColor);
			fillPaint.setColor(checked ? checkedBackgroundColor : Color.TRANSPARENT);
			setText(checked && checkedText != null ? checkedText : labelText);
			setTextColor(checked ? textCheckedColor : textColor);
			postInvalidate();
		}
		// Runs on every call, even when the state did not change; the listener is detached during
		// the update and restored afterwards.
		if (this.onCheckedListener != null) {
			OnCheckedChangeListener listener = this.onCheckedListener;
			this.onCheckedListener = null;
			boolean isChecked = this.isChecked();
			// Keep the callback's selected values and its map entry in sync with the checked state
			ListSelectionCallback callback = (ListSelectionCallback) listener;
			// Uses the displayed text, so while checked with checkedText set, that text rather
			// than labelText enters the list; the contains check keeps it from being added twice.
			String text = getText().toString();
			List selectedValues = callback.items;
			if (isChecked) {
				if (!selectedValues.contains(text)) {
					selectedValues.add(text);
				}
			} else {
				selectedValues.remove(text);
			}
			Map valueMap = callback.map;
			String key = callback.key;
			valueMap.remove(key);
			valueMap.put(key, ChoiceListUtils.join(selectedValues));
			this.onCheckedListener = listener;
		}
	}

	/**
	 * Rewrites the eight shared radii only when the pixel value differs from this label's last
	 * one; 2 dp at density 2.0 gives 4 px.
	 */
	public void setLabelRadius(float dp) {
		float radius = dpToPx(dp);
		if (labelRadius != radius) {
			labelRadius = radius;
			for (int i = 0; i < frameRadii.length; i++) {
				frameRadii[i] = labelRadius;
				labelRadii[i] = labelRadius;
			}
		}
	}

	/**
	 * The symbol is right-aligned, symbolInset wide and symbolSize tall, in onDraw's shifted
	 * space. Gravity 2 or 3 puts its bottom compensation above the measured height: height 60,
	 * size 22 and compensation 4 give top 34 and bottom 56. Other gravity values put it at the
	 * top.
	 */
	public void updateSymbolBounds(float compensation) {
		if (this.symbolDrawable != null) {
			float top;
			switch (symbolGravity) {
				case 2:
				case 3:
					top = getMeasuredHeight() - symbolSize - compensation;
					break;
				default:
					top = 0;
					break;
			}
			symbolDrawable.setBounds((int) (getMeasuredWidth() - symbolInset), (int) top, getMeasuredWidth(), (int) (top + symbolSize));
		}

	}

	/**
	 * 获取尺寸补偿，用于绘制时尺寸补正
	 */
	private float getMeasureFact() {
		// Shapes shrink by one inset on each side: a 100 px wide view gets a 96 px frame, drawn
		// from 2 to 98.
		return inset * 2;
	}

	public float dpToPx(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}


	/**
	 * Has no methods; setChecked casts whatever listener is set to ListSelectionCallback.
	 */
	public interface OnCheckedChangeListener {
	}

	public void setFrameCheckedColor(int checkedColor) {
		this.frameCheckedColor = checkedColor;
	}

	/**
	 * One value colors the frame and the text, a second overrides the text, and a third sets the
	 * checked fill, which is transparent otherwise. As with setFrameCheckedColor and
	 * setTextCheckedColor, the paints pick these up only on setChecked's next state change.
	 */
	public void setLabelCheckedColor(Integer... colors) {
		if (colors != null && colors.length >= 1) {
			this.frameCheckedColor = colors[0];
			this.textCheckedColor = colors.length >= 2 ? colors[1] : colors[0];
			this.checkedBackgroundColor = colors.length >= 3 ? colors[2] : Color.TRANSPARENT;
		}
	}

	public void setLabelCheckedText(CharSequence checkedText) {
		this.checkedText = checkedText;
	}

	/**
	 * Sets the unchecked text and frame color at once and repaints; null changes nothing.
	 */
	public void setLabelColor(Integer labelColor) {
		if (labelColor != null) {
			this.textColor = this.frameUncheckedColor = labelColor;
			framePaint.setColor(isChecked() ? frameCheckedColor : frameUncheckedColor);
			setTextColor(textColor);
			postInvalidate();
		}
	}

	public void setLabelText(CharSequence text) {
		this.setText(this.labelText = text);
	}

	public void setOnCheckedListener(OnCheckedChangeListener onCheckedListener) {
		this.onCheckedListener = onCheckedListener;
	}

	/**
	 * Replacing the listener here drops the constructor's CheckableClickListener, so clicks stop
	 * toggling.
	 */
	@Override
	public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
		super.setOnClickListener(onClickListener);
	}

	public void setOnLabelClickListener(@Nullable OnClickListener onLabelClickListener) {
		this.onLabelClickListener = onLabelClickListener;
	}

	public void setRadioMode(boolean radioMode) {
		this.radioMode = radioMode;
	}

	/**
	 * Values outside 0 to 3 fall back to 3; the symbol bounds follow on the next measure.
	 */
	public void setSymbolGravity(int gravity) {
		if (gravity > 3 || gravity < 0) {
			gravity = 3;
		}
		if (symbolGravity != gravity) {
			this.symbolGravity = gravity;
			this.postInvalidate();
		}
	}

	/**
	 * 传入0表示清除符号，否则即按参数设置
	 */
	public void setSymbolRes(int symbolRes) {
		if (symbolRes == 0) {
			this.symbolDrawable = null;
		} else {
			this.symbolDrawable = new BitmapDrawable(this.getResources(), BitmapFactory.decodeResource(this.getResources(), symbolRes));
			updateSymbolBounds(getMeasureFact());
		}
	}

	public void setSymbolStateStayed(boolean stayed) {
		this.symbolStayed = stayed;
	}

	public void setTextCheckedColor(int textCheckedColor) {
		this.textCheckedColor = textCheckedColor;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The fill is drawn before super.onDraw so it lies under the text; the frame and symbol
		// are drawn after, on top.
		canvas.save();
		canvas.translate(this.inset, this.inset);
		labelShape.draw(canvas, this.fillPaint);
		canvas.restore();
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(inset, inset);
		this.frameShape.draw(canvas, this.framePaint);
		if (this.symbolDrawable != null && (this.symbolStayed || this.isChecked())) {
			this.symbolDrawable.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float compensation = this.getMeasureFact();
		this.updateSymbolBounds(compensation);
		this.frameShape.resize(this.getMeasuredWidth() - compensation, this.getMeasuredHeight() - compensation);
		this.labelShape.resize(this.getMeasuredWidth() - compensation, this.getMeasuredHeight() - compensation);
	}

	public boolean isChecked() {
		return this.checked == null ? false : this.checked;
	}
}
