package com.jalvovo.ifindyou.commerce.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvovo.ifindyou.commerce.R;

/**
 * 圆形播放按钮：背景是播放/暂停图标，上面画一圈 progress/max 的进度。
 * 属性：max 最大值，fill 画扇形而不是圆环，Paint_Width 圆环宽度，Paint_Color 进度颜色，
 * Show_Bottom 画出整圈底色，Inside_Interval 圆与边缘的间距。
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max;
	private int progress = 0;
	private boolean fill;
	private float paintWidth;
	private int paintColor;
	private boolean showBottom;
	private float insideInterval;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		paintWidth = a.getDimension(R.styleable.RoundProgressBar_Paint_Width, 3 * density);
		paintColor = a.getColor(R.styleable.RoundProgressBar_Paint_Color, 0xFFF57C00);
		showBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, true);
		insideInterval = a.getDimension(R.styleable.RoundProgressBar_Inside_Interval, 0);
		a.recycle();
	}

	/** 可在任何线程调用 */
	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	/** 可在任何线程调用 */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = insideInterval + (fill ? 0 : paintWidth / 2);
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		paint.setStrokeWidth(paintWidth);
		if (showBottom) {
			paint.setColor(paintColor & 0x00FFFFFF | 0x40000000);
			canvas.drawOval(oval, paint);
		}
		if (max > 0 && progress > 0) {
			paint.setColor(paintColor);
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, fill, paint);
		}
	}
}
