/*
 * Binds fifteen views from the fragment's layout onto fields of a ProgrammeFragment target,
 * covering five day slots from two days ago through two days later. Each slot has a week view, a
 * date view and a clickable container view, and `bind` routes that container's clicks to the
 * slot's matching `on...Clicked` method on the target. `bind` must run against an inflated view
 * hierarchy before the fields are used. `unbind` nulls the same fifteen fields so the target stops
 * holding views after teardown.
 */
package cn.fentato.zzvideo.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fentato.zzvideo.R;

/**
 * The type parameter lets the binder fill fields and call methods declared on ProgrammeFragment,
 * including on its subclasses.
 */
public class ProgrammeFragment$$ViewBinder<T extends ProgrammeFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * `source` is the root to search (a View, Activity or Dialog, depending on the Finder). Every
   * lookup is required, so a layout missing any of these ids fails here instead of leaving a null
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only appears in the error raised when the id is absent, naming what
    // needed it.
    view = finder.findRequiredView(source, R.id.TwoDayAgoWeek, "field 'TwoDayAgoWeek'");
    target.TwoDayAgoWeek = finder.castView(view, R.id.TwoDayAgoWeek, "field 'TwoDayAgoWeek'");

    view = finder.findRequiredView(source, R.id.TwoDayAgoDate, "field 'TwoDayAgoDate'");
    target.TwoDayAgoDate = finder.castView(view, R.id.TwoDayAgoDate, "field 'TwoDayAgoDate'");

    // The container view is looked up once and serves twice, as the field and as the click source;
    // its description names both uses.
    view = finder.findRequiredView(source, R.id.TwoDayAgo, "field 'TwoDayAgo' and method 'onTwoDayAgoClicked'");
    target.TwoDayAgo = finder.castView(view, R.id.TwoDayAgo, "field 'TwoDayAgo'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one tap
    // reaches `onTwoDayAgoClicked` once. The four other slots below use the same pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTwoDayAgoClicked();
      }
    });

    view = finder.findRequiredView(source, R.id.OneDayAgoWeek, "field 'OneDayAgoWeek'");
    target.OneDayAgoWeek = finder.castView(view, R.id.OneDayAgoWeek, "field 'OneDayAgoWeek'");

    view = finder.findRequiredView(source, R.id.OneDayAgoDate, "field 'OneDayAgoDate'");
    target.OneDayAgoDate = finder.castView(view, R.id.OneDayAgoDate, "field 'OneDayAgoDate'");

    view = finder.findRequiredView(source, R.id.OneDayAgo, "field 'OneDayAgo' and method 'onOneDayAgoClicked'");
    target.OneDayAgo = finder.castView(view, R.id.OneDayAgo, "field 'OneDayAgo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onOneDayAgoClicked();
      }
    });

    view = finder.findRequiredView(source, R.id.TodayWeek, "field 'TodayWeek'");
    target.TodayWeek = finder.castView(view, R.id.TodayWeek, "field 'TodayWeek'");

    view = finder.findRequiredView(source, R.id.TodayDate, "field 'TodayDate'");
    target.TodayDate = finder.castView(view, R.id.TodayDate, "field 'TodayDate'");

    view = finder.findRequiredView(source, R.id.Today, "field 'Today' and method 'onTodayClicked'");
    target.Today = finder.castView(view, R.id.Today, "field 'Today'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTodayClicked();
      }
    });

    view = finder.findRequiredView(source, R.id.OneDayLaterWeek, "field 'OneDayLaterWeek'");
    target.OneDayLaterWeek = finder.castView(view, R.id.OneDayLaterWeek, "field 'OneDayLaterWeek'");

    view = finder.findRequiredView(source, R.id.OneDayLaterDate, "field 'OneDayLaterDate'");
    target.OneDayLaterDate = finder.castView(view, R.id.OneDayLaterDate, "field 'OneDayLaterDate'");

    view = finder.findRequiredView(source, R.id.OneDayLater, "field 'OneDayLater' and method 'onOneDayLaterClicked'");
    target.OneDayLater = finder.castView(view, R.id.OneDayLater, "field 'OneDayLater'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onOneDayLaterClicked();
      }
    });

    view = finder.findRequiredView(source, R.id.TwoDayLaterWeek, "field 'TwoDayLaterWeek'");
    target.TwoDayLaterWeek = finder.castView(view, R.id.TwoDayLaterWeek, "field 'TwoDayLaterWeek'");

    view = finder.findRequiredView(source, R.id.TwoDayLaterDate, "field 'TwoDayLaterDate'");
    target.TwoDayLaterDate = finder.castView(view, R.id.TwoDayLaterDate, "field 'TwoDayLaterDate'");

    view = finder.findRequiredView(source, R.id.TwoDayLater, "field 'TwoDayLater' and method 'onTwoDayLaterClicked'");
    target.TwoDayLater = finder.castView(view, R.id.TwoDayLater, "field 'TwoDayLater'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTwoDayLaterClicked();
      }
    });
  }

  /**
   * Only clears field references; the click listeners stay attached to the views and still point
   * at the target.
   */
  @Override public void unbind(T target) {
    target.TwoDayAgoWeek = null;
    target.TwoDayAgoDate = null;
    target.TwoDayAgo = null;
    target.OneDayAgoWeek = null;
    target.OneDayAgoDate = null;
    target.OneDayAgo = null;
    target.TodayWeek = null;
    target.TodayDate = null;
    target.Today = null;
    target.OneDayLaterWeek = null;
    target.OneDayLaterDate = null;
    target.OneDayLater = null;
    target.TwoDayLaterWeek = null;
    target.TwoDayLaterDate = null;
    target.TwoDayLater = null;
  }
}
