package com.bridalor.mymc.common;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bridalor.mymc.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps a ListAdapter whose items are SectionListItem and puts a header row before each run of
 * adjacent items with the same section. Positions in this adapter count both headers and items.
 */
public class SectionListAdapter extends BaseAdapter implements ListAdapter,
		AdapterView.OnItemClickListener
{

	/**
	 * Observes all emits from the source ListAdapter and updates the cached
	 * session information each time a new event is fired.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			super.onChanged();
			// when data changes..reset the session cache
			updateSessionCache();
		}

		@Override
		public void onInvalidated()
		{
			super.onInvalidated();
			// when data is invalided, reset the session cache
			updateSessionCache();
		}
	};

	private final ListAdapter linkedAdapter;
	private AdapterView.OnItemClickListener linkedListener;

	private int viewTypeCount;

	/**
	 * Caches section information so we don't recompute each time
	 * {@linkplain #getView(int, android.view.View, android.view.ViewGroup)} or
	 * {@linkplain #isSection(int)} are called.
	 */
	private final Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
	private final Map<Integer, String> subheadPosition= new LinkedHashMap<Integer, String>();

	/**
	 * Caches map of positions between this {@link ListAdapter} and the linked
	 * adapter's positions.
	 */
	private final Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();

	private final Map<View, String> currentViewSections = new HashMap<View, String>();
	protected final LayoutInflater inflater;
	private boolean hasSubheader = false;
	private boolean isSectionsVisible = true;
	private View transparentSectionView;

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter)
	{
		this.linkedAdapter = linkedAdapter;
		this.inflater = inflater;

		// establish the observer with the adapter
		linkedAdapter.registerDataSetObserver(dataSetObserver);
		updateSessionCache();
	}
	

	public void setIsSectionsVisible(boolean isVisible){
		isSectionsVisible = isVisible;
	}

	private boolean isTheSame(String str1, String str2)
	{
		if (str1 == null)
		{
			return str2 == null;
		}
		return str1.equals(str2);
	}

	/**
	 * Rebuilds the cached session information based on the current contents of
	 * the {@linkplain #linkedAdapter}.
	 */

	private synchronized void updateSessionCache()
	{
		// clear the current structure
		sectionPositions.clear();
		subheadPosition.clear();
		itemPositions.clear();

		// reset the cache
		viewTypeCount = linkedAdapter.getViewTypeCount() + 1;
		String currentSection = null;
		int sectionCount = 0;

		int count = linkedAdapter.getCount();

		hasSubheader = false;

		// Example: items with sections A, A, B map to 0 = header A, 1 = item 0, 2 = item 1, 3 =
		// header B, 4 = item 2, so getCount() is 5.
		for (int i = 0; i < count; i++)
		{
			// Every item of the linked adapter must be a SectionListItem, or this cast throws.
			SectionListItem sectionItem = (SectionListItem) linkedAdapter
					.getItem(i);

			if (sectionItem.subSection != null
					&& sectionItem.subSection.length() != 0)
			{
				hasSubheader = true;
			}

			// Only adjacent items are grouped, so A, B, A gives two headers named A.
			// currentSection starts as null, so leading items with a null section get no header.
			if (!isTheSame(currentSection, sectionItem.section))
			{
				// new section encountered
				sectionPositions.put(sectionCount, sectionItem.section);
				// hasSubheader only turns true at the first item with a non-empty subSection.
				// Headers before that item store no subheader entry.
				if (hasSubheader){
					subheadPosition.put(sectionCount, sectionItem.subSection);
				}
				currentSection = sectionItem.section;
				sectionCount++; // new position for the section
			}

			// add a new mapped position to the linked position map
			itemPositions.put(sectionCount, i);
			sectionCount++; // new position for the item
		}

	}

	@Override
	public synchronized int getCount()
	{
		// Headers plus items. Both maps are rebuilt together in updateSessionCache.
		return sectionPositions.size() + itemPositions.size();
	}

	@Override
	public synchronized Object getItem(int position)
	{

		if (isSection(position))
		{
			return sectionPositions.get(position);
		} else
		{
			// Position must be between 0 and getCount() - 1. Outside that range the lookup gives
			// null, and unboxing it throws.
			Integer linkedPosition = getLinkedPosition(position);
			return linkedAdapter.getItem(linkedPosition);
		}
	}

	/**
	 * Indicates if the desired position is a section
	 */
	public synchronized boolean isSection(int position)
	{
		return sectionPositions.containsKey(position);
	}

	/**
	 * Gets the name of the section at the given position, or null if the
	 * position is not a section.
	 */
	public synchronized String getSectionName(int position)
	{
		return isSection(position) ? sectionPositions.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Header ids come from the section name's hash code, so a section name must not be null
		// here.
		return isSection(position) ? sectionPositions.get(position).hashCode()
				: linkedAdapter
						.getItemId(getLinkedPosition(position).intValue());
	}

	/**
	 * Gets the linked position for the linked adapter
	 * 
	 * @param position
	 * @return The position in the other adapter which correlates to this
	 *         position
	 */
	protected Integer getLinkedPosition(int position)
	{
		// find the matching position in the linked adapter
		return itemPositions.get(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		return isSection(position) ? viewTypeCount - 1 : linkedAdapter
				.getItemViewType(getLinkedPosition(position));
	}

	private View getSectionView(View convertView, String sectionName,
			String subSection)
	{
		View theView = convertView;
		if (theView == null)
		{
			theView = createNewSectionView();
		}

		setSectionText(sectionName, theView, subSection);
		// Records which section this recycled view now shows, so makeSectionInvisibleIfFirstInList
		// can find it.
		replaceSectionViewsInMaps(sectionName, theView);

		return theView;
	}

	protected void setSectionText(String sectionName, View theView,
			String subSection)
	{
		TextView textView = (TextView) theView
				.findViewById(R.id.listTextView);
		TextView textViewSub = (TextView) theView
				.findViewById(R.id.listTextViewSub);
		TextView listTextViewSubAsterisk = (TextView) theView
				.findViewById(R.id.listTextViewSubAsterisk);
		LinearLayout listTextViewSubLayout = (LinearLayout) theView
				.findViewById(R.id.listTextViewSubLayout);

		textView.setText(sectionName);

		// With subheaders, the title takes weight 0.7 and the subheader block takes 0.3.
		if (hasSubheader)
		{
			theView.setBackgroundResource(R.color.dark_grey);
			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			txtParams.weight = 0.7f;
			textView.setLayoutParams(txtParams);

			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layParams.weight = 0.3f;
			listTextViewSubLayout.setLayoutParams(layParams);

			if (subSection != null){
				// The subheader must be a numeric string. It is shown with grouping and two
				// decimals, e.g. "1234.5" becomes "1,234.50" in an English locale.
				textViewSub.setText(String.format("%,.2f",Double.parseDouble(subSection)));
				textViewSub.setVisibility(View.VISIBLE);
				listTextViewSubLayout.setVisibility(View.VISIBLE);
			}	
			else
			{
				textViewSub.setVisibility(View.GONE);
				listTextViewSubLayout.setVisibility(View.GONE);
			}

			// Names containing "draft", in any case, get an asterisk with zero alpha, which hides
			// it while keeping its space.
			if (sectionName.toLowerCase().contains("draft"))
			{
				listTextViewSubAsterisk.setTextColor(Color
						.parseColor("#00000000"));
			} else
			{
				listTextViewSubAsterisk
						.setTextColor(Color.parseColor("#87ba44"));
			}
		}

		// Only the text views are hidden. The header view itself stays in the list.
		if (!isSectionsVisible){
			textView.setVisibility(View.GONE);
			textViewSub.setVisibility(View.GONE);
			listTextViewSubLayout.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Records the section name currently shown by the given view, replacing
	 * any earlier entry for that view.
	 * 
	 * @param sectionName
	 * @param theView
	 */
	protected synchronized void replaceSectionViewsInMaps(String sectionName,
			View theView)
	{
		if (currentViewSections.containsKey(theView))
		{
			currentViewSections.remove(theView);
		}
		currentViewSections.put(theView, sectionName);
	}

	protected View createNewSectionView()
	{
		View newSectionView = inflater.inflate(
				R.layout.common_section_view, null);
		return newSectionView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (isSection(position))
		{
			// convertView is reused as a header view. This relies on the list recycling views by
			// the type from getItemViewType.
			return getSectionView(convertView,
					sectionPositions.get(position),
					subheadPosition.get(position));
		} else
		{
			// calculate the desired position relative to the linked adapter's
			// position
			final Integer localPosition = getLinkedPosition(position);
			// return the linked adapter's view
			return linkedAdapter.getView(localPosition, convertView, parent);
		}
	}

	@Override
	public int getViewTypeCount()
	{
		return viewTypeCount;
	}

	@Override
	public boolean hasStableIds()
	{
		return linkedAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty()
	{
		return linkedAdapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		linkedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		linkedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return linkedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headers count as enabled, so clicks on them reach onItemClick and then sectionClicked.
		return isSection(position) ? true : linkedAdapter
				.isEnabled(getLinkedPosition(position));
	}

	/**
	 * Hides one tracked header view showing the section at firstVisibleItem, shows all others, and
	 * sets the transparent header to the last section starting at or before firstVisibleItem + 1.
	 * If firstVisibleItem is not a header, mySection is null and every view is shown.
	 */
	public void makeSectionInvisibleIfFirstInList(int firstVisibleItem)
	{
		String mySection = getSectionName(firstVisibleItem);

		boolean alreadySetFirstSectionIvisible = false;

		// HashMap order is unspecified, so when several views show the same section, it is
		// undefined which one is hidden.
		for (Map.Entry<View, String> e : currentViewSections.entrySet())
		{
			if (e.getValue().equals(mySection)
					&& !alreadySetFirstSectionIvisible)
			{
				e.getKey().setVisibility(View.INVISIBLE);
				alreadySetFirstSectionIvisible = true;
			} else
			{
				e.getKey().setVisibility(View.VISIBLE);
			}
		}

	
		// Keys were inserted in ascending position order, so the loop can stop at the first key
		// past the limit. The last header applied wins.
		for (Map.Entry<Integer, String> e : sectionPositions.entrySet())
		{
			if ((e.getKey()) <= (firstVisibleItem + 1))
			{
				String item = e.getValue();
				String subItem = subheadPosition.get(e.getKey());
				setSectionText(item, getTransparentSectionView(), subItem);
			} else
			{
				break;
			}
		}

	}

	/** Synchronize on this class when you change the value of this. */
	public synchronized View getTransparentSectionView()
	{
		// Created lazily once and reused on every call.
		if (transparentSectionView == null)
		{
			transparentSectionView = createNewSectionView();
		}
		return transparentSectionView;
	}

	/** Can be overriden by the implementer */
	protected void sectionClicked(String sectionText){
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if ( isSection(position) )
		{
			sectionClicked( getSectionName( position ) );
		}else
		{
			// Forwards the linked adapter's position but passes this adapter's id unchanged.
			if ( linkedListener != null )
				linkedListener.onItemClick( parent, view, getLinkedPosition(position).intValue(), id );
		}
		
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		linkedListener = listener;
	}
}
