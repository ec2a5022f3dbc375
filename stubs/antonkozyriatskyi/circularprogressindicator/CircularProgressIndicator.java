// Stand-in for antonKozyriatskyi's CircularProgressIndicator (JitPack, not served here): a ring
// that shows progress out of a maximum, optionally animating to a new value, and tells a listener
// each value it passes. Only the members the app calls.
package antonkozyriatskyi.circularprogressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {

    public interface OnProgressChangeListener {
        void onProgressChange(double progress, double maxProgress);
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double maxProgress = 100;
    private double progress;
    private boolean animationEnabled = true;
    private OnProgressChangeListener listener;
    private ValueAnimator animator;

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    /**
     * The stroke width and colours here are fixed, and no XML attribute is read. The library reads
     * its own attributes for these values. It also draws the progress as text in the centre, which
     * this stub's onDraw does not.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentProgress(double target) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animationEnabled) {
            apply(target);
            return;
        }
        animator = ValueAnimator.ofFloat((float) progress, (float) target);
        animator.setDuration(1000);
        animator.addUpdateListener(a -> apply(a.getAnimatedFraction() >= 1f ? target : (Float) a.getAnimatedValue()));
        animator.start();
    }

    private void apply(double value) {
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChange(progress, maxProgress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = track.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        float sweep = maxProgress <= 0 ? 0 : (float) (360 * progress / maxProgress);
        canvas.drawArc(bounds, -90, sweep, false, arc);
    }
}
