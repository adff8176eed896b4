/*
 * Holds one list row's object with its section heading and subheading; SectionListAdapter casts
 * every linked item to this type.
 */
package com.bridalor.mymc.common;

public class SectionListItem
{

	public Object item;
	public String section;
	public String subSection;

	public SectionListItem(Object item, String section)
	{
		super();
		this.item = item;
		this.section = section;
		// Empty rather than null, so SectionListAdapter treats this item as having no subheading.
		this.subSection = "";
	}

	public SectionListItem(Object item, String section, String subSection)
	{
		super();
		this.item = item;
		this.section = section;
		this.subSection = subSection;
	}

	@Override
	public String toString()
	{
		return item.toString();
	}
}
