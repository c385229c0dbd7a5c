/*
 * Callbacks for a screen's search view and its right-side search, image and text menu items.
 */
package com.dalsatro.ba200.customview;

import android.support.v7.widget.SearchView;
import android.view.MenuItem;

public interface OnActionButtonListener {
	void setSearchViewListener(SearchView searchView);

	void onRightSearchButtonClick(MenuItem v);
	
	void onRightImageButtonClick(MenuItem m);
	
	void onRightTextViewClick(MenuItem m);
}
