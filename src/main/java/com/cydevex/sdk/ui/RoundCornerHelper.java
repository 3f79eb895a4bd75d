/*
 * Clips a view's drawing to rounded corners. The owning view passes its size to setSize, then
 * calls draw before its own content. draw opens a layer, paints a white rounded rectangle into it,
 * and opens a second layer whose SRC_IN paint keeps later pixels only where that rectangle was
 * drawn.
 */
package com.cydevex.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import cn.draritro.tools.DensityUtils;

public class RoundCornerHelper {
    private final RectF bounds = new RectF();
    /**
     * The radius is in dp and goes through DensityUtils.dip2px on every draw.
     */
    private float radius = 10.0f;

    private final Paint maskPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private View view;
    private Context context;

    public RoundCornerHelper(View view,Context context) {
        this.view = view;
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
    }

    public void setSize(int width, int height) {
        // bounds starts empty, so calling draw before setSize saves layers with zero size.
        bounds.set(0, 0, width, height);
    }

    public void draw(Canvas canvas) {

        canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawRoundRect(bounds,DensityUtils.dip2px(context,radius), DensityUtils.dip2px(context,radius), fillPaint);

        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
    }


}
