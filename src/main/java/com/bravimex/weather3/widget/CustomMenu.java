/*
 * Binds popup menus to buttons. addDropDownMenu inflates a menu resource into a PopupMenu anchored
 * on the button and replaces that button's click listener. A click then runs the optional pre-show
 * listener before show(), so changes it makes to items found through findItem are in place when
 * the menu appears. Every DropDownMenu passes its item clicks to the one listener held by the
 * enclosing CustomMenu. Whatever listener is set at click time answers, so
 * setOnMenuItemClickListener may come before or after menus are added.
 */
package com.bravimex.weather3.widget;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

/**
 * Drop-down menus anchored on buttons. A click on the anchor calls the pre-show listener, then
 * shows the menu; item clicks go to the listener set on this CustomMenu.
 */
public class CustomMenu {
    private Activity mActivity;
    private PopupMenu.OnMenuItemClickListener mListener;

    public CustomMenu(Activity activity) {
        mActivity = activity;
    }

    public DropDownMenu addDropDownMenu(Button button, int menuId, PopupMenuPreShowListener listener) {
        return new DropDownMenu(button, menuId, listener);
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        mListener = listener;
    }

    public class DropDownMenu implements PopupMenu.OnMenuItemClickListener {
        private PopupMenu mPopupMenu;

        public DropDownMenu(Button button, int menuId, final PopupMenuPreShowListener listener) {
            mPopupMenu = new PopupMenu(mActivity, button);
            mPopupMenu.getMenuInflater().inflate(menuId, mPopupMenu.getMenu());
            mPopupMenu.setOnMenuItemClickListener(this);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.prePopupMenuShow();
                    }
                    mPopupMenu.show();
                }
            });
        }

        public MenuItem findItem(int id) {
            return mPopupMenu.getMenu().findItem(id);
        }

        public void dismiss() {
            mPopupMenu.dismiss();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // While no listener is set, the click is reported as not handled (false).
            return mListener != null && mListener.onMenuItemClick(item);
        }
    }

    public interface PopupMenuPreShowListener {
        void prePopupMenuShow();
    }
}
