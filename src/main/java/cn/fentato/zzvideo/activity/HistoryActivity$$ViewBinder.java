/*
 * Binds views from a HistoryActivity's layout to that activity's fields and wires click handlers.
 * bind looks up each view by id through the Finder and casts it to the field's declared type. For
 * back, BtnShare, Select and Delete it also attaches a debouncing click listener that calls the
 * activity's matching handler. unbind nulls every field that bind set, so the activity stops
 * referencing those views.
 */
package cn.fentato.zzvideo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fentato.zzvideo.R;

public class HistoryActivity$$ViewBinder<T extends HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the description string
    // names the field and method for that error.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onBackClicked'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not run
    // onBackClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.BtnShare, "field 'BtnShare' and method 'onViewClicked'");
    target.BtnShare = finder.castView(view, R.id.BtnShare, "field 'BtnShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // BtnCollect, layoutTitle and layoutActionBar are bound as fields only, with no click handler.
    target.BtnCollect = finder.castView(finder.findRequiredView(source, R.id.BtnCollect, "field 'BtnCollect'"), R.id.BtnCollect, "field 'BtnCollect'");
    target.layoutTitle = finder.castView(finder.findRequiredView(source, R.id.layout_title, "field 'layoutTitle'"), R.id.layout_title, "field 'layoutTitle'");
    target.layoutActionBar = finder.castView(finder.findRequiredView(source, R.id.layout_actionBar, "field 'layoutActionBar'"), R.id.layout_actionBar, "field 'layoutActionBar'");
    view = finder.findRequiredView(source, R.id.Select, "field 'Select' and method 'onSelectClicked'");
    target.Select = finder.castView(view, R.id.Select, "field 'Select'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.Delete, "field 'Delete' and method 'onDeleteClicked'");
    target.Delete = finder.castView(view, R.id.Delete, "field 'Delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    target.bottom = finder.castView(finder.findRequiredView(source, R.id.bottom, "field 'bottom'"), R.id.bottom, "field 'bottom'");
    target.historyListView = finder.castView(finder.findRequiredView(source, R.id.historyListView, "field 'historyListView'"), R.id.historyListView, "field 'historyListView'");
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.BtnShare = null;
    target.BtnCollect = null;
    target.layoutTitle = null;
    target.layoutActionBar = null;
    target.Select = null;
    target.Delete = null;
    target.bottom = null;
    target.historyListView = null;
  }
}
