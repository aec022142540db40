// Stand-in for bm-x's PhotoView (com.bm.library.PhotoView): a zoomable image view, carried here by
// chrisbanes' PhotoView (uk.co.senab.photoview).
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    private OnLongClickListener longClickListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enable() {
        setZoomable(true);
    }

    @Override
    public void setMaxScale(float maxScale) {
        setMaximumScale(maxScale);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
        super.setOnLongClickListener(l);
    }

    // the zoom handler takes the touches and is made anew at each attach: hand it the long-click listener again,
    // and hand its tap on as the view's click
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        super.setOnLongClickListener(longClickListener);
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                performClick();
            }
        });
    }
}
