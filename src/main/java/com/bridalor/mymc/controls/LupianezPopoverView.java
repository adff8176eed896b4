package com.bridalor.mymc.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A popover: a box holding a content view, shown over a view group next to a rect (usually the
 * frame of the view that opened it), with an arrow pointing at that rect. It covers the whole group
 * while shown; a touch outside the box dismisses it. The delegate hears of every step.
 */
public class LupianezPopoverView extends RelativeLayout {

	/**
	 * Told before and after the popover shows and is dismissed.
	 */
	public interface PopoverViewDelegate {
		void popoverViewWillShow(LupianezPopoverView view);

		void popoverViewDidShow(LupianezPopoverView view);

		void popoverViewWillDismiss(LupianezPopoverView view);

		void popoverViewDidDismiss(LupianezPopoverView view);
	}

	/** Arrow direction bit: the arrow points up, so the box is below the rect. */
	private static final int ARROW_UP = 1;
	/** Arrow direction bit: the arrow points down, so the box is above the rect. */
	private static final int ARROW_DOWN = 2;

	private static final int POPOVER_COLOR = Color.WHITE;
	private static final int BORDER_COLOR = Color.DKGRAY;
	private static final long ANIMATION_DURATION = 200;

	private FrameLayout popoverLayout;
	private PopoverViewDelegate delegate;
	private Path arrow = new Path();
	private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isDismissing;

	public LupianezPopoverView(Context context, View contentView) {
		super(context);
		setWillNotDraw(false);
		arrowPaint.setColor(BORDER_COLOR);

		GradientDrawable background = new GradientDrawable();
		background.setColor(POPOVER_COLOR);
		background.setStroke(dipToPixels(1), BORDER_COLOR);
		background.setCornerRadius(dipToPixels(6));

		popoverLayout = new FrameLayout(getContext());
		popoverLayout.setBackground(background);
		int padding = dipToPixels(4);
		popoverLayout.setPadding(padding, padding, padding, padding);
		if (contentView != null) {
			popoverLayout.addView(contentView);
		}
		addView(popoverLayout);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return the view's frame in screen coordinates
	 */
	public static Rect getFrameForView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	/**
	 * Shows the popover over the group, next to the rect (in screen coordinates, see
	 * getFrameForView).
	 * 
	 * @param arrowDirections bits of the allowed arrow directions: 1 up (box below the rect), 2 down
	 *            (box above it); with both, the side with more room is taken unless the box fits
	 *            below. The left and right bits (4, 8) place nothing.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect originRect, int arrowDirections, boolean animated) {
		if (delegate != null) {
			delegate.popoverViewWillShow(this);
		}

		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect rect = new Rect(originRect);
		rect.offset(-groupLocation[0], -groupLocation[1]);

		int margin = dipToPixels(8);
		int arrowSize = dipToPixels(10);
		int roomBelow = group.getHeight() - rect.bottom - arrowSize - margin;
		int roomAbove = rect.top - arrowSize - margin;

		popoverLayout.measure(MeasureSpec.makeMeasureSpec(group.getWidth() - 2 * margin, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(Math.max(Math.max(roomBelow, roomAbove), 0), MeasureSpec.AT_MOST));
		int width = popoverLayout.getMeasuredWidth();
		int height = popoverLayout.getMeasuredHeight();

		boolean isBelow = (arrowDirections & ARROW_DOWN) == 0
				|| ((arrowDirections & ARROW_UP) != 0 && (height <= roomBelow || roomBelow >= roomAbove));
		int left = Math.max(margin, Math.min(rect.centerX() - width / 2, group.getWidth() - width - margin));
		int top = isBelow ? rect.bottom + arrowSize : rect.top - arrowSize - height;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		popoverLayout.setLayoutParams(layoutParams);

		int tipY = isBelow ? rect.bottom : rect.top;
		int baseY = isBelow ? top : top + height;
		arrow.reset();
		arrow.moveTo(rect.centerX(), tipY);
		arrow.lineTo(rect.centerX() - arrowSize, baseY);
		arrow.lineTo(rect.centerX() + arrowSize, baseY);
		arrow.close();

		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (animated) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					didShow();
				}
			});
		} else {
			setAlpha(1f);
			didShow();
		}
	}

	private void didShow() {
		if (delegate != null) {
			delegate.popoverViewDidShow(this);
		}
	}

	/**
	 * Removes the popover from its group; does nothing if it is not shown or already going.
	 */
	public void dissmissPopover(boolean animated) {
		if (getParent() == null || isDismissing) {
			return;
		}
		isDismissing = true;
		if (delegate != null) {
			delegate.popoverViewWillDismiss(this);
		}

		Runnable remove = new Runnable() {
			@Override
			public void run() {
				((ViewGroup) getParent()).removeView(LupianezPopoverView.this);
				isDismissing = false;
				if (delegate != null) {
					delegate.popoverViewDidDismiss(LupianezPopoverView.this);
				}
			}
		};
		if (animated) {
			animate().cancel();
			animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(remove);
		} else {
			remove.run();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(arrow, arrowPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the content does not take end here; one outside the box closes the popover.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect box = new Rect();
			popoverLayout.getHitRect(box);
			if (!box.contains((int) event.getX(), (int) event.getY())) {
				dissmissPopover(true);
			}
		}
		return true;
	}
}
