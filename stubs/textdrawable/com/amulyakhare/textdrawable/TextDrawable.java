// Stand-in for the TextDrawable library (not served by any registry here): only the members this
// app calls. It draws a text centred on a filled rectangle or circle, with an optional border.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int borderThickness;

    private TextDrawable(Shape shape, String text, int color, int borderThickness) {
        super(shape);
        this.text = text;
        this.borderThickness = borderThickness;
        // No intrinsic size of its own, so an ImageView stretches it over its bounds.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        getPaint().setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setColor(Color.rgb(Color.red(color) * 9 / 10, Color.green(color) * 9 / 10,
                Color.blue(color) * 9 / 10));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        if (borderThickness > 0) {
            // The border is stroked along the shape's own outline over the full bounds, so half of
            // its width falls outside them; the TextDrawable library insets that outline by half
            // the thickness before drawing it.
            getShape().draw(canvas, borderPaint);
        }
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    public interface IConfigBuilder {
        IConfigBuilder withBorder(int thickness);

        Builder endConfig();
    }

    public static class Builder implements IConfigBuilder {
        private int borderThickness;

        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        @Override
        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(new RectShape(), text, color, borderThickness);
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color, borderThickness);
        }
    }
}
