/*
 * Connects CollectActivity's views to its fields. bind finds each required view by id in source,
 * casts it into the matching target field, and sends back-view clicks to onViewClicked. unbind
 * nulls the same four fields so the activity stops referencing its views.
 */
package cn.fentato.zzvideo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fentato.zzvideo.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

public class CollectActivity$$ViewBinder<T extends CollectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // A debouncing listener ignores extra taps that arrive while one click is still being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle'");
    target.layoutTitle = finder.castView(view, R.id.layout_title, "field 'layoutTitle'");
    view = finder.findRequiredView(source, R.id.collectListView, "field 'collectListView'");
    target.collectListView = finder.castView(view, R.id.collectListView, "field 'collectListView'");
    view = finder.findRequiredView(source, R.id.ptrLayout, "field 'ptrLayout'");
    target.ptrLayout = finder.castView(view, R.id.ptrLayout, "field 'ptrLayout'");
  }

  /**
   * The click listener set in bind stays on the view; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.layoutTitle = null;
    target.collectListView = null;
    target.ptrLayout = null;
  }
}
