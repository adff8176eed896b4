package com.bridalor.mymc.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView for a SectionListAdapter. While it scrolls, the header of the section at the top stays
 * pinned over the first row (the adapter's transparent section view, drawn by this view), and the
 * same header inside the list is hidden. Row clicks go to the adapter, which hands them on.
 */
public class SectionListView extends ListView implements AbsListView.OnScrollListener {

	private SectionListAdapter sectionAdapter;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(SectionListAdapter adapter) {
		this.sectionAdapter = adapter;
		super.setAdapter(adapter);
		setOnItemClickListener(adapter);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (sectionAdapter != null && totalItemCount > 0) {
			sectionAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
			invalidate();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (sectionAdapter != null && sectionAdapter.getCount() > 0 && sectionAdapter.isSection(0)) {
			View pinnedHeader = sectionAdapter.getTransparentSectionView();
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			pinnedHeader.draw(canvas);
			canvas.restore();
		}
	}
}
