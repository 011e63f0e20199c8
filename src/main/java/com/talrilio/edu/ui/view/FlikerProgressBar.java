/*
 * Custom view that paints a background bar, a filled part for progress and centred status text.
 * Setters store state and call invalidate, and onDraw reads that state through getText and its own
 * width calculation.
 */
package com.talrilio.edu.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrilio.frame.utils.UIUtils;

/**
 * 可点击的下载进度条：显示百分比，失败时显示失败状态
 */
public class FlikerProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to 100, so progress can be given directly as a percentage.
     */
    private long maxProgress = 100;
    private long progress;
    private boolean fail;

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setTextSize(UIUtils.dip2Px(15));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        // Any new progress value clears a previous failure.
        this.fail = false;
        invalidate();
    }

    public void setFail(boolean fail) {
        this.fail = fail;
        invalidate();
    }

    /**
     * 进度条上的文字
     */
    public String getText() {
        if (fail) {
            return "下载失败，点击重试";
        }
        if (progress <= 0 || maxProgress <= 0) {
            return "立即更新";
        }
        // Integer percent capped at 100; for example 30 of 120 gives 3000 / 120 = 25%.
        return Math.min(100, progress * 100 / maxProgress) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.parseColor("#DDE8F5"));
        canvas.drawRect(0, 0, width, height, paint);
        // Scales progress to the view width, with progress above max counted as max; for example
        // 50 of 200 on a 400-pixel view gives 100.
        long done = maxProgress <= 0 ? 0 : Math.min(progress, maxProgress) * width / maxProgress;
        paint.setColor(fail ? Color.parseColor("#E53935") : Color.parseColor("#1E88E5"));
        // On failure, or before any progress, the whole bar is filled, so the failure or update
        // prompt spans the full width.
        canvas.drawRect(0, 0, fail || progress <= 0 ? width : done, height, paint);
        paint.setColor(Color.WHITE);
        // Subtracting half of descent plus ascent from the centre line places the text vertically
        // centred on its baseline.
        canvas.drawText(getText(), width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
