/*
 * Lets a user long-press a grid cell and drag a floating snapshot of it over the grid to reorder
 * cells, while leading header cells stay fixed. A touch-down passing through onInterceptTouchEvent
 * installs the long-press handler. That handler copies the cell into a bitmap shown in a separate
 * WindowManager view, hides the cell and sets mIsDrag. While mIsDrag holds, onTouchEvent sends
 * each move to onDrag, onItemsMove and onScrollY, and sends up or cancel to stopDrag. Swaps are
 * only reported through OnDragListener.onChange; the grid's data is not changed here.
 */
package com.bravimex.weather3.widget.ptr;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 可拖拽的GridView
 */
public class DragGrid extends GridView {

	/**
	 * Duration in milliseconds of each smoothScrollToPositionFromTop call in onScrollY.
	 */
	private static final int SCROLL_DURATION = 80;

	private static final String TAG = "DragGrid";

	/** 拖动长按监听器 */
	private OnDragListener mOnDragListener;
	/** 窗口管理器 */
	private WindowManager mWindowManager = null;
	/** 窗口布局参数 */
	private WindowManager.LayoutParams mWindowLayoutParams = null;
	/** 拖动时显示的View */
	private ImageView mDragImageView;

	/** 头部View的Item数 */
	private int mHeaderNum = 0;

	/** 拖动起始位置 */
	private int mDragPosition;
	/** 拖动目标位置 */
	private int mDropPosition;

	/** 滚动速度 */
	private static final int speed = 100;
	/** 是否处于拖动中 */
	private boolean mIsDrag = false;

	/** 手点击处距离Item上侧的像素位置 */
	private int mPoint2ItemTop;
	/** 手点击处距离Item左侧的像素位置 */
	private int mPoint2ItemLeft;

	/** 触发滚动的上下边界 */
	private int mDownScrollBorder;
	private int mUpScrollBorder;

	/**
	 * Pixel heights read once at construction; onItemLongClick subtracts both from the raw touch
	 * y, while onDrag and createBitmapInWindow add only the action bar height back.
	 */
	private int mStatusHeight;
	private int mActionBarSize;

	/**
	 * Positions below num are fixed: touches on them are intercepted, and onItemsMove refuses them
	 * as drop targets.
	 */
	public void setHeadNum(int num) {
		mHeaderNum = num;
	}

	public DragGrid(Context context) {
		this(context, null);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// getStatusHeight casts the context to Activity, so this view must be built with an
		// Activity context.
		mStatusHeight = getStatusHeight(context);
		mActionBarSize = getActionBarSize(context);
	}

	public void setOnDragListener(OnDragListener onDragListener) {
		mOnDragListener = onDragListener;
	}

	/**
	 * Replaces the long-click listener on every touch-down so the handler sees that down event's
	 * raw coordinates when it computes the finger's offset inside the cell.
	 */
	public void setOnItemLongClickListener(final MotionEvent ev) {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mOnDragListener != null) {
					mOnDragListener.onItemLongClick(parent, view, position, id);
				}
				// Position 0 never starts a drag, whatever mHeaderNum is; returning true still
				// consumes the long press.
				if (position == 0) {
					return true;
				}
				int itemCount = getCount();
				mDragPosition = mDropPosition = position;
				Log.d(TAG, "onItemLongClick: itemCount = " + itemCount
						+ "; mDragPosition = " + mDragPosition);
				// 获取选中的view并缓存view
				int itemNum = mDragPosition - getFirstVisiblePosition();
				// Children are indexed from the first visible position, so the adapter position is
				// shifted; the cast assumes each cell view is a ViewGroup.
				ViewGroup itemView = (ViewGroup) getChildAt(itemNum);
				// Dropping any old cache forces a fresh snapshot of the cell's current state.
				itemView.destroyDrawingCache();
				itemView.setDrawingCacheEnabled(true);
				itemView.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
                Bitmap viewCache = itemView.getDrawingCache(true);
                if (viewCache == null) {
                    return false;
                }
				// Copied at the same size because setDrawingCacheEnabled(false) below discards the
				// cache that viewCache comes from.
				Bitmap bm = Bitmap.createScaledBitmap(viewCache,
						viewCache.getWidth(), viewCache.getHeight(), true);
				Log.d(TAG, "itemView.getX() = " + itemView.getX()
						+ "; itemView.getY() = " + itemView.getY());
				createBitmapInWindow(bm, (int) itemView.getX(),
						(int) itemView.getY());

				// The real cell is hidden so only the floating copy is seen while dragging.
				itemView.setVisibility(View.GONE);
				itemView.setDrawingCacheEnabled(false);

				// Example: a grid 800 px tall gets borders 200 and 600, and onScrollY scrolls when
				// the finger is above 200 or below 600.
				mDownScrollBorder = getHeight() / 4;
				mUpScrollBorder = getHeight() * 3 / 4;

				// 记录手指点击在Item中的位置相对Item左上角的偏移量
				mPoint2ItemLeft = (int) ev.getRawX() - (int) itemView.getX();
				// Example: cell top 200, raw y 300, action bar 56 and status bar 24 give 300 - 200
				// - 56 - 24 = 20.
				mPoint2ItemTop = (int) ev.getRawY() - (int) itemView.getY()
						- mActionBarSize-mStatusHeight;
				mIsDrag = true;
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		// Touches on header cells are always intercepted, so they neither start a long press nor
		// reach the children.
		if (position >= 0 && position < mHeaderNum) {
			// Item是头部，拦截触摸事件
			flag = true;
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// 绑定Item长按监听
				setOnItemLongClickListener(ev);
			}
			flag = super.onInterceptTouchEvent(ev);
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (mIsDrag) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragImageView == null)
					break;
				Log.d(TAG, "x = " + x + "; y = " + y);
				onDrag(x, y);
				onItemsMove(x, y);
				onScrollY(y);
				break;
			case MotionEvent.ACTION_UP:
				stopDrag();
				// After any move mDragPosition and mDropPosition hold the same slot, so onUp
				// receives that slot twice.
				if (mOnDragListener != null)
					mOnDragListener.onUp(mDragPosition, mDropPosition);
				getChildAt(mDragPosition - getFirstVisiblePosition())
						.setVisibility(View.VISIBLE);
				mIsDrag = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
			}
		}
		// Events also go to GridView during a drag.
		return super.onTouchEvent(ev);
	}

	/**
	 * 拖动方法
	 */
	private void onDrag(int x, int y) {
		if (mDragImageView != null) {
			mWindowLayoutParams.alpha = 0.8f;
			mWindowLayoutParams.x = x - mPoint2ItemLeft;
			// Example: with mPoint2ItemTop 20 and action bar 56, a touch at y 220 places the image
			// top at 220 - 20 + 56 = 256.
			mWindowLayoutParams.y = y - mPoint2ItemTop+mActionBarSize;
			mWindowManager.updateViewLayout(mDragImageView,
					mWindowLayoutParams);
		}
	}

	/**
	 * y轴是否滚动
	 */
	public void onScrollY(int y) {
		int offsetY = 0;
		// Near the top the item's offset grows by speed, moving content down toward the start;
		// near the bottom it shrinks. Between the borders offsetY is 0, which keeps the dragged
		// item at its current top.
		if (y < mDownScrollBorder) {
			offsetY = speed;
		} else if (y > mUpScrollBorder) {
			offsetY = -speed;
		}
		View view = getChildAt(mDragPosition - getFirstVisiblePosition());
		smoothScrollToPositionFromTop(mDragPosition, view.getTop() + offsetY,
				SCROLL_DURATION);
	}

	/**
	 * 拖动变换
	 */
	public void onItemsMove(int x, int y) {
		// pointToPosition returns INVALID_POSITION outside every cell; the getCount() check also
		// rejects a position one past the last item.
		mDropPosition = pointToPosition(x, y);
		// 没有取得有效position值的场合（区块外等），目标位置恢复为拖动位置后返回
		if (mDropPosition == AdapterView.INVALID_POSITION
				|| mDropPosition == getCount()) {
			mDropPosition = mDragPosition;
			return;
		}
		// 拖动位置是固定区域时，返回。
		if (mDropPosition < mHeaderNum) {
			mDropPosition = mDragPosition;
			return;
		}
		// Still over the dragged slot: nothing moved.
		if (mDropPosition == mDragPosition) {
			return;
		}
		// The slot under the finger turns invisible and the former slot visible again. Example:
		// with one header, moving from 3 to 5 reports onChange(2, 4), with positions counted
		// without headers.
		getChildAt(mDropPosition - getFirstVisiblePosition()).setVisibility(
				View.INVISIBLE);
		getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(
				View.VISIBLE);
		if (mOnDragListener != null) {
			mOnDragListener.onChange(mDragPosition - mHeaderNum, mDropPosition
					- mHeaderNum);
		}
		// Later moves and the final onUp start from the new slot.
		mDragPosition = mDropPosition;
	}

	private void stopDrag() {
		if (mDragImageView != null) {
			// 重置窗体内容,移除View
			mWindowManager.removeView(mDragImageView);
			mDragImageView = null;
			mWindowLayoutParams = null;
		}
		// Shown whether or not a window image existed, so a cancelled drag leaves no hidden cell.
		getChildAt(mDragPosition - getFirstVisiblePosition()).setVisibility(
				View.VISIBLE);
		mIsDrag = false;
	}

	/**
	 * 设置窗口参数
	 * 
	 * @param bm
	 *            位图信息,手指点击区域的内容的位图
	 * @param x
	 *            当前拖动位图参照物左上角的x坐标
	 * @param y
	 *            当前拖动位图参照物左上角的y坐标
	 */
	private void createBitmapInWindow(Bitmap bm, int x, int y) {
		mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
		mWindowLayoutParams.x = x;
		mWindowLayoutParams.y = y +mActionBarSize;
		mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;
		mWindowLayoutParams.width = LayoutParams.WRAP_CONTENT;
		// 拖动图像的透明度
		mWindowLayoutParams.alpha = 0.8f;
		// 新建View
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		// 如果已有拖动图像View，将其移除
		if (mDragImageView != null) {
			mWindowManager.removeView(mDragImageView);
		}
		// 向窗口添加View
		mWindowManager.addView(iv, mWindowLayoutParams);
		mDragImageView = iv;
	}

	/** 外部窗口清除方法绑定 */
	public void clearWindowGridview() {
		// Acts only while a drag image exists; exceptions from removing the view or restoring the
		// cell are printed, not thrown.
		if (mWindowManager != null && mDragImageView != null) {
			try {
				stopDrag();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface OnDragListener {

		void onUp(int dragPosition, int dropPosition);

		void onChange(int dragPosition, int dropPosition);

		void onItemLongClick(AdapterView<?> parent, View view, int position,
				long id);
	}
	
	  /**
     * Attempts to return the attribute ?attr/actionBarSize
     */
    protected int getActionBarSize(Context context) {

        int[]          attrs            = { android.R.attr.actionBarSize };
        TypedArray     values           = context.getTheme().obtainStyledAttributes(attrs);
        try {
            // Falls back to 0 when the theme defines no action bar size; the TypedArray is
            // recycled even on return.
            return values.getDimensionPixelOffset(0, 0);
        } finally {
            values.recycle();
        }
    }

    /**
     * 得到系统状态栏高度
     *
     * @param context
     * @return 系统状态栏高度
     */
    private static int getStatusHeight(Context context) {

        int statusHeight = 0;
        Rect localRect = new Rect();
        ((Activity) context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(localRect);
        // The visible frame's top is taken as the status bar height.
        statusHeight = localRect.top;
        if (0 == statusHeight) {
            Class<?> localClass;
            try {
                // When the frame gives 0, the height is read by reflection from an internal dimen
                // resource; any failure is printed and 0 is returned.
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int i5 = Integer.parseInt(localClass.getField("status_bar_height")
                        .get(localObject).toString());
                statusHeight = context.getResources().getDimensionPixelSize(i5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }
}
