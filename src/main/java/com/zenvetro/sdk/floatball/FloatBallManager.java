package com.zenvetro.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvetro.sdk.floatball.floatball.FloatBallCfg;
import com.zenvetro.sdk.floatball.menu.FloatMenuCfg;
import com.zenvetro.sdk.floatball.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The float ball and its menu, each in its own window (FloatBallUtil.getLayoutParams: an overlay
 * window for a non-Activity context). show() adds the ball window, a tap on the ball adds or
 * removes the menu window, hide() removes both.
 */
public class FloatBallManager {
    private Context mContext;
    private WindowManager mWindowManager;
    private FloatBallCfg mBallCfg;
    private FloatMenuCfg mMenuCfg;
    private IFloatBallPermission mPermission;
    private OnFloatBallClickListener mListener;
    private List<MenuItem> mMenuItems = new ArrayList<>();
    private ImageView mBallView;
    private FrameLayout mMenuView;
    private boolean mBallShowing;
    private boolean mMenuShowing;

    public FloatBallManager(Context context, FloatBallCfg ballCfg) {
        this(context, ballCfg, null);
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        mContext = context;
        mBallCfg = ballCfg;
        mMenuCfg = menuCfg;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mBallView = new ImageView(context);
        mBallView.setImageDrawable(ballCfg.mIcon);
        mBallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuShowing) {
                    closeMenu();
                } else {
                    openMenu();
                }
                if (mListener != null) {
                    mListener.onFloatBallClick();
                }
            }
        });
        mBallView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onFloatBallLongClick();
                }
                return true;
            }
        });
    }

    public void setPermission(IFloatBallPermission permission) {
        mPermission = permission;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        mListener = listener;
    }

    /**
     * Adds the ball window unless it is already shown. Without the overlay permission the
     * permission interface is told instead and nothing is added.
     */
    public void show() {
        if (mBallShowing) {
            return;
        }
        if (mPermission != null && !mPermission.hasFloatBallPermission(mContext)) {
            mPermission.onRequestFloatBallPermission();
            return;
        }
        WindowManager.LayoutParams params = FloatBallUtil.getLayoutParams(mContext);
        params.width = mBallCfg.mSize;
        params.height = mBallCfg.mSize;
        params.gravity = mBallCfg.mGravity.mValue;
        mWindowManager.addView(mBallView, params);
        mBallShowing = true;
    }

    /**
     * Removes the menu and the ball windows that are shown.
     */
    public void hide() {
        closeMenu();
        if (mBallShowing) {
            mWindowManager.removeView(mBallView);
            mBallShowing = false;
        }
    }

    public void addMenuItem(MenuItem item) {
        mMenuItems.add(item);
    }

    public int getMenuItemSize() {
        return mMenuItems.size();
    }

    /**
     * Makes the menu view from the items added so far: one icon per item, spread over a half
     * circle of the menu radius that opens away from the ball.
     */
    public void buildMenu() {
        closeMenu();
        int radius = mMenuCfg.mRadius;
        int itemSize = mMenuCfg.mItemSize;
        mMenuView = new FrameLayout(mContext);
        int count = mMenuItems.size();
        for (int i = 0; i < count; i++) {
            final MenuItem item = mMenuItems.get(i);
            ImageView itemView = new ImageView(mContext);
            itemView.setImageDrawable(item.mDrawable);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.action();
                }
            });
            // Angles from just below 90 to just above 270 degrees, centred on the ball's side.
            double angle = Math.PI / 2 + Math.PI * (i + 0.5) / count;
            int r = radius - itemSize;
            int centerX = radius - itemSize / 2 + (int) Math.round(r * Math.cos(angle));
            int centerY = radius - (int) Math.round(r * Math.sin(angle));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize, itemSize);
            lp.leftMargin = centerX - itemSize / 2;
            lp.topMargin = centerY - itemSize / 2;
            mMenuView.addView(itemView, lp);
        }
    }

    /**
     * Removes the menu window if it is shown.
     */
    public void closeMenu() {
        if (mMenuShowing) {
            mWindowManager.removeView(mMenuView);
            mMenuShowing = false;
        }
    }

    // Adds the built menu's window beside the ball, on the same gravity.
    private void openMenu() {
        if (mMenuView == null) {
            return;
        }
        WindowManager.LayoutParams params = FloatBallUtil.getLayoutParams(mContext);
        params.width = mMenuCfg.mRadius;
        params.height = mMenuCfg.mRadius * 2;
        params.gravity = mBallCfg.mGravity.mValue;
        params.x = mBallCfg.mSize;
        mWindowManager.addView(mMenuView, params);
        mMenuShowing = true;
    }

    public interface OnFloatBallClickListener {
        void onFloatBallClick();

        void onFloatBallLongClick();
    }

    public interface IFloatBallPermission {
        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);

        boolean onRequestFloatBallPermission();
    }
}
