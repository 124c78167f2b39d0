/*
 * Maps between day sections and event row positions for the calendar list. Sections and rows are
 * held in two lists, and the adapter's filter replaces both fields directly. getPositionForSection
 * binary-searches rows by start day and caches each answer in a SparseIntArray keyed on the
 * section date. That cache is cleared whenever either list reference changes.
 * getSectionForPosition scans the sections in order for the row's start day.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;

public class SwingCalendarListViewIndexer implements SectionIndexer {
	/**
	 * Protected so the adapter, in the same package, can swap in filtered lists.
	 */
	protected ArrayList<SwingCalendarListSection> eventSections;
	protected ArrayList<SwingCalendarEventItem> eventItems;
	/**
	 * Maps a section date, as epoch millis narrowed to int, to that section's first row.
	 */
	private SparseIntArray alphaMap;
	private ArrayList<SwingCalendarListSection> cachedSections;
	private ArrayList<SwingCalendarEventItem> cachedItems;

	public SwingCalendarListViewIndexer(ArrayList<SwingCalendarListSection> eventSections, ArrayList<SwingCalendarEventItem> eventItems) {
		this.eventSections = eventSections;
		this.eventItems = eventItems;
		this.alphaMap = new SparseIntArray(this.eventSections.size());
		this.cachedSections = eventSections;
		this.cachedItems = eventItems;
	}

	@Override
	public Object[] getSections() {
		return eventSections.toArray();
	}

	// 二分查找分组日期对应的第一个事件位置，并缓存结果
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Compares by reference, so only a newly assigned list clears the cache, not changes made
		// inside the same list.
		if (this.eventSections != cachedSections || this.eventItems != cachedItems) {
			this.alphaMap.clear();
			cachedSections = this.eventSections;
			cachedItems = this.eventItems;
		}
		final SparseIntArray alphaMap = this.alphaMap;
		final ArrayList<SwingCalendarListSection> eventSections = this.eventSections;
		if (eventSections == null) {
			return 0;
		}
		// Section 0 always starts at row 0.
		if (sectionIndex <= 0) {
			return 0;
		}
		if (sectionIndex >= eventSections.size()) {
			sectionIndex = eventSections.size() - 1;
		}

		final int count = eventItems.size();
		int start;
		LocalDateTime date = eventSections.get(sectionIndex).getDate();
		// The key is taken in the system time zone.
		int key = (int) date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// A cached non-negative position is returned at once. Otherwise the search's upper bound
		// starts at the row count.
		int value = alphaMap.get(key, Integer.MIN_VALUE);
		if (Integer.MIN_VALUE != value) {
			if (value >= 0) {
				return value;
			} else {
				start = -value;
			}
		} else {
			start = count;
		}
		int end = 0;
		// When the previous section's start is cached, it becomes the lower bound.
		if (sectionIndex > 0) {
			value = alphaMap.get((int) eventSections.get(sectionIndex - 1).getDate().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), Integer.MIN_VALUE);
			if (Integer.MIN_VALUE != value) {
				end = Math.abs(value);
			}
		}
		int pos;
		SwingCalendarEventItem item;
		// Looks for the lowest row whose start day equals the section's day. Example: row days
		// 1,1,2,2,2 with section day 2 start at bounds 0 and 5, so pos is 2. That row matches,
		// start becomes 2 and pos becomes 1. Day 1 is earlier, so pos and end become 2, the loop
		// ends and 2 is returned. With no matching row, the result is the first row of a later
		// day.
		pos = (start + end) / 2;
		while (pos < start) {
			item = eventItems.get(pos);
			if (null != item) {
				value = item.getStartDate().toLocalDate().compareTo(date.toLocalDate());
				if (0 == value) {
					if (end != pos) {
						start = pos;
						pos = (end + start) / 2;
						continue;
					}
					break;
				}
				if (value < 0) {
					if (++pos >= count) {
						break;
					}
					end = pos;
				} else {
					start = pos;
				}
				pos = (end + start) / 2;
			} else {
				// A null row moves the probe back by one. At row 0 the search stops.
				if (pos != 0) {
					--pos;
				} else {
					break;
				}
			}
		}
		// The found position is cached under the section's key.
		alphaMap.put(key, pos);
		return pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions outside the rows map to section 0, and so does any row whose day matches no
		// section.
		if (eventItems == null || eventItems.size() - 1 < position) {
			return 0;
		}
		SwingCalendarEventItem eventItem = eventItems.get(position);
		for (int i = 0; i < eventSections.size(); i++) {
			if (i < eventItems.size()) {
				LocalDateTime eventItemDate = eventSections.get(i).getDate();
				// Same day as the section date. Any other row falls through to 0.
				if (eventItem.getStartDate().toLocalDate().compareTo(eventItemDate.toLocalDate()) == 0) {
					return i;
				}
			}
		}
		return 0;
	}
}
