package com.bridalor.mymc.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins several adapters into one list, each section led by a header row showing its caption.
 * The header layout's root must be a TextView. A header has view type 0; the rows of the n-th
 * section (from 0) have view type n + 1 plus the view type their own adapter gives them. Headers
 * can not be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	private final ArrayAdapter<String> headers;
	private final List<String> captions = new ArrayList<String>();

	public SeparatedListAdapter(Context context, int headerLayoutResourceId) {
		headers = new ArrayAdapter<String>(context, headerLayoutResourceId, captions);
	}

	/**
	 * @param id identifies the section; adding a section again under the same id replaces it
	 */
	public void addSection(String id, String caption, Adapter adapter) {
		if (sections.containsKey(id)) {
			captions.set(new ArrayList<String>(sections.keySet()).indexOf(id), caption);
		} else {
			captions.add(caption);
		}
		sections.put(id, adapter);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		int sectionIndex = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return captions.get(sectionIndex);
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return headers.getView(sectionIndex, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
