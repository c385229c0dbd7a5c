/*
 * Full-screen popup offering camera and photo choices. Both of those buttons report to the
 * listener passed in, cancel only dismisses, and a touch released above the button panel dismisses
 * too. It is focusable and draws a dark translucent background behind its content.
 */
package com.dalsatro.ba200.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalsatro.ba200.R;

class SelectPicPopupWindow extends PopupWindow {

    private View menuview;

    SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnclick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null parent, inflate attaches the layout to it and returns that parent, so
        // menuview is the new RelativeLayout that wraps the layout.
        menuview = inflater.inflate(R.layout.item_popupwindows, new RelativeLayout(context));
        Button item_popupwindows_camera = (Button) menuview.findViewById(R.id.item_popupwindows_camera);
        Button item_popupwindows_cancel = (Button) menuview.findViewById(R.id.item_popupwindows_cancel);
        Button item_popupwindows_Photo = (Button) menuview.findViewById(R.id.item_popupwindows_Photo);
        item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        item_popupwindows_camera.setOnClickListener(itemsOnclick);
        item_popupwindows_Photo.setOnClickListener(itemsOnclick);
        setContentView(menuview);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // dismiss when touching outside the popup content area
        menuview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop gives the panel's top edge within menuview; with the panel starting at
                // 1200 px, a release at y = 800 dismisses and one at y = 1300 does not. Returning
                // true consumes every touch on the root.
                int height = menuview.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

}
