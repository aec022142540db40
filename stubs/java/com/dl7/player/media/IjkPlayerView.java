// Stand-in for long1tao's IjkPlayerView (com.dl7.player.media), an ijkplayer-based video player.
// Plain: no decoding; a TextView shows the title and the path it was given ("title\npath").
package com.dl7.player.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IjkPlayerView extends FrameLayout {
    private TextView textView;
    private String title = "";
    private String path = "";
    private boolean playing;

    public IjkPlayerView(Context context) {
        super(context);
        initView();
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IjkPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        textView = new TextView(getContext());
        addView(textView);
    }

    private void show() {
        textView.setText(title + "\n" + path);
    }

    public IjkPlayerView init() {
        playing = false;
        return this;
    }

    public IjkPlayerView setTitle(String title) {
        this.title = title == null ? "" : title;
        show();
        return this;
    }

    public IjkPlayerView setVideoPath(String path) {
        this.path = path == null ? "" : path;
        show();
        return this;
    }

    public IjkPlayerView setMediaQuality(int quality) {
        return this;
    }

    public IjkPlayerView enableOrientation() {
        return this;
    }

    public IjkPlayerView enableDanmaku() {
        return this;
    }

    public void start() {
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void onResume() {
    }

    public void onPause() {
        playing = false;
    }

    public void onDestroy() {
        playing = false;
    }

    /**
     * Always false here, so callers fall through to their own back handling; the library's player
     * returns true when it consumes the press, such as when leaving full screen.
     */
    public boolean onBackPressed() {
        return false;
    }
}
