package com.dalsatro.ba200.customview;

import android.support.v4.view.ViewPager;

/**
 * Page change listener with empty callbacks; subclasses override only what they need.
 */
public class SimplePageChangeListenerAdapter extends ViewPager.SimpleOnPageChangeListener {
}
