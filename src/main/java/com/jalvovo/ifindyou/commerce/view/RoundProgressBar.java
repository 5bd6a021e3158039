package com.jalvovo.ifindyou.commerce.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形播放按钮：背景是播放/暂停图标，上面画一圈淡色底环和 progress/max 的橙色进度圆弧。
 */
public class RoundProgressBar extends View {
	private static final int COLOR = 0xFFF57C00;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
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
		float inset = paint.getStrokeWidth() / 2;
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setColor(COLOR & 0x00FFFFFF | 0x40000000);
		canvas.drawOval(oval, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(COLOR);
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
