/*
 * Keeps a camera-style texture preview at a set width-to-height ratio by recomputing its measured
 * height from the width the parent offers. setAspectRatio stores the ratio and asks for a new
 * layout, and onMeasure applies it on the next pass.
 */
package cc.teltedor.rps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context , attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Zero in either part is allowed and switches the ratio off, so the view takes the parent's
     * full size; only negative values are rejected.
     */
    public void setAspectRatio(int width, int height) {
        if(width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.ratioWidth = width;
        this.ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(this.ratioWidth == 0 || this.ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // The offered height is ignored here, and integer division truncates: a 4:3 ratio at
            // width 1080 gives 3 * 1080 / 4 = 810.
            setMeasuredDimension(width, this.ratioHeight * width / this.ratioWidth);
        }
    }
}
