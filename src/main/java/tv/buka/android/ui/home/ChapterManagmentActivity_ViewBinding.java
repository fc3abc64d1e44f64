package tv.buka.android.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.buka.android.R;

public class ChapterManagmentActivity_ViewBinding implements Unbinder {
  private ChapterManagmentActivity target;

  private View tvBarTitleView;
  private View ivBarBackView;

  @UiThread
  public ChapterManagmentActivity_ViewBinding(ChapterManagmentActivity target) {
    // Views are looked up under the window's decor view, so setContentView must run before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChapterManagmentActivity_ViewBinding(final ChapterManagmentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.tv_bar_title, "field 'mTvBarTitle' and method 'onViewClicked'");
    target.mTvBarTitle = Utils.castView(view, R.id.tv_bar_title, "field 'mTvBarTitle'", TextView.class);
    tvBarTitleView = view;
    // DebouncingOnClickListener drops clicks that arrive while a previous one is still pending on
    // the main thread, so back cannot fire twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_bar_back, "field 'mIvBarBack' and method 'onViewClicked'");
    target.mIvBarBack = Utils.castView(view, R.id.iv_bar_back, "field 'mIvBarBack'", ImageView.class);
    ivBarBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChapterManagmentActivity target = this.target;
    // Target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBarTitle = null;
    target.mIvBarBack = null;
    target.recycler = null;

    // Listeners are removed so the views no longer hold the activity.
    tvBarTitleView.setOnClickListener(null);
    tvBarTitleView = null;
    ivBarBackView.setOnClickListener(null);
    ivBarBackView = null;
  }
}
