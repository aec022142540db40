// Stand-in for bm-x's PhotoView (com.bm.library.PhotoView): a zoomable image view, carried here by
// chrisbanes' PhotoView (uk.co.senab.photoview).
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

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
}
