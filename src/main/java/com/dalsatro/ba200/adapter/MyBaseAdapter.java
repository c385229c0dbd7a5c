/*
 * A base list adapter that holds the backing list, context, resources and inflater for subclasses,
 * which supply getView. It records the item count on each refresh and passes the old and new
 * counts to an optional listener every time notifyDataSetChanged runs.
 */
package com.dalsatro.ba200.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
  protected Context mContext;
  protected Resources res;
  protected LayoutInflater mInflater;
  protected List<T> list;
  protected int count;
  protected int oldCount;

  private CountChangedListener countChangedListener;

  public MyBaseAdapter(List<T> list, Context context) {
    this.list = list;
    mContext = context;
    res = context.getResources();
    mInflater = LayoutInflater.from(context);
  }

  /**
   * Fires the listener at once with oldCount 0 and the initial size.
   */
  public MyBaseAdapter(List<T> list, Context context, CountChangedListener l) {
    this(list, context);
    this.setCountChangedListener(l);
    notifyDataCountChanged();
  }

  public void setCountChangedListener(CountChangedListener l) {
    countChangedListener = l;
  }

  @Override
  public int getCount() {
    // A null list counts as empty.
    return (list == null) ? 0 : list.size();
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    notifyDataCountChanged();
  }

  /**
   * Replaces the reference to the backing list, then refreshes.
   */
  public void notifyDataSetChanged(List<T> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  /**
   * For example, if the list grows from 3 to 5 the listener gets (3,5). A refresh with no change
   * still reports (5,5).
   */
  public void notifyDataCountChanged() {
    this.oldCount = this.count;
    this.count = 0;
    if (list != null) {
      this.count = list.size();
    }
    if (countChangedListener != null) {
      countChangedListener.onCountChanged(this.oldCount, this.count);
    }
  }

  /**
   * Only detaches the count listener.
   */
  public void destroy() {
    this.setCountChangedListener(null);
  }

  @Override
  public T getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they shift when earlier items are removed.
    return position;
  }

  @Override
  public abstract View getView(int position, View convertView, ViewGroup parent);

  public interface CountChangedListener {
    void onCountChanged(int oldCount, int newCount);
  }
}
