package com.bridalor.mymc.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows a list of elements as a grid: each list row is a bucket of bucketSize equal-width cells,
 * one element per cell, the last row padded with empty cells. Subclasses make the element views.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected Activity ctx;
	protected List<T> elements;
	protected Integer bucketSize;

	public BucketListAdapter(Activity ctx, List<T> elements, Integer bucketSize) {
		this.ctx = ctx;
		this.elements = elements;
		this.bucketSize = bucketSize;
	}

	@Override
	public int getCount() {
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	@Override
	public Object getItem(int position) {
		return elements.subList(position * bucketSize, Math.min((position + 1) * bucketSize, elements.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout bucket = (LinearLayout) convertView;
		if (bucket == null) {
			bucket = new LinearLayout(ctx);
			bucket.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < bucketSize; i++) {
				bucket.addView(new FrameLayout(ctx), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		for (int i = 0; i < bucketSize; i++) {
			FrameLayout cell = (FrameLayout) bucket.getChildAt(i);
			View recycled = cell.getChildAt(0);
			int elementPosition = position * bucketSize + i;
			if (elementPosition < elements.size()) {
				View element = getBucketElement(elementPosition, elements.get(elementPosition), recycled);
				if (element != recycled) {
					cell.removeAllViews();
					cell.addView(element);
				}
				cell.setVisibility(View.VISIBLE);
			} else {
				cell.setVisibility(View.INVISIBLE);
			}
		}
		return bucket;
	}

	/**
	 * @param position the element's position in the whole list
	 * @param convertView the view this cell showed before, to reuse, or null
	 */
	protected abstract View getBucketElement(int position, T currentElement, View convertView);
}
