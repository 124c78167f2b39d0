/*
 * Adapter behind the calendar list. It builds one cell per event, shows a day header in the first
 * cell of each day, tracks the selected row, filters by search text and drives the pinned header.
 * Section lookups go through a SwingCalendarListViewIndexer built on the parent view's sections
 * and the event list. The filter swaps regrouped sections and items into that indexer before
 * refilling the adapter. Cells report taps through the cell listener: rowDidClick records the
 * position, and eventItemDidClick forwards the item at that position to the parent view.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;

import java.util.ArrayList;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingUIComponents.SwingPinnedHeaderListView;

public class SwingCalendarListViewAdapter
		extends ArrayAdapter<SwingCalendarEventItem>
		implements SectionIndexer, AbsListView.OnScrollListener, SwingPinnedHeaderListView.PinnedHeaderAdapter, SwingCalendarListViewCellClickListener {

	/**************************************************************************
	 * 																		  *
	 *                             Attributes                                 *
	 *                                                                        *
	 **************************************************************************/
	private int currentSelectedItem;

	private SwingCalendarListView parentListView;
	/**
	 * An unfiltered copy of the events that every filter pass reads from.
	 */
	private ArrayList<SwingCalendarEventItem> eventItems = new ArrayList<>();
	/**
	 * The rows from the latest filter pass. The indexer is pointed at this list.
	 */
	private ArrayList<SwingCalendarEventItem> filteredEventItemsArray = new ArrayList<>();
	private SectionIndexer sectionIndexer;

    /**************************************************************************
     * 																		  *
     *                                SetUp                                   *
     *                                                                        *
     **************************************************************************/
	public SwingCalendarListViewAdapter(SwingCalendarListView parentListView, Context context, ArrayList<SwingCalendarEventItem> events) {
		// Resource id -1 works because getView builds its own cells. ArrayAdapter keeps the given
		// list as its storage, so clear and add in publishResults act on the same list object the
		// parent view holds as eventItems.
		super(context, -1, events);

		this.parentListView = parentListView;
		// Both fields get copies, so eventItems still holds every event after the adapter's
		// storage has been narrowed by a filter.
		this.filteredEventItemsArray.addAll(events);
		this.eventItems.addAll(events);
		// The indexer shares the parent's sections list, which loadSections rebuilds in place.
		this.sectionIndexer = new SwingCalendarListViewIndexer(this.parentListView.sections, events);
		// Integer.MIN_VALUE marks that no row is selected yet.
		this.currentSelectedItem = Integer.MIN_VALUE;
	}

	/**************************************************************************
	 * 																		  *
	 *                             ListView                                   *
	 *                                                                        *
	 ***************************************************************************/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前位置对应的事件
		SwingCalendarEventItem event = parentListView.eventItems.get(position);
		// 渲染
		if (convertView == null) { // 必须每次都检查空
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, // 宽
					ViewGroup.LayoutParams.WRAP_CONTENT  // 高
			);

			// 初始单元格
			SwingCalendarListEventCell listEventCell = new SwingCalendarListEventCell(event, position, parentListView.appliData.getUITheme(), getContext());
			// 设置回调
            listEventCell.setListener(this);
            // 应用参数
			listEventCell.setLayoutParams(layoutParams);
			convertView = listEventCell;
		} else {
			// 更新复用的单元格
			((SwingCalendarListEventCell) convertView).updateCell(event, position);
		}

		// 分组视图
		bindSectionHeader(convertView, position);

		// The privacy marker shows for every level except Public.
		boolean privacyVisibility = event.getPrivacyLevel() != SwingCalendarEventPrivacyLevel.Public;
		((SwingCalendarListEventCell) convertView).updatePrivacyDisplay(privacyVisibility);

		// 对于别人的私有事件则隐藏文字行且不可交互
		if (event.getPrivacyLevel() == SwingCalendarEventPrivacyLevel.PrivateSomeoneElse) {
			((SwingCalendarListEventCell) convertView).hideEventTextLine();

			// UI不可交互
			convertView.setOnTouchListener(null);
		}

		// 选中
		convertView.setSelected(this.currentSelectedItem == position);

		// Selection state is applied on each bind, so a recycled cell never keeps the highlight of
		// the row it showed before.
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// A new filter object is returned on each call.
		return new CalendarListFilter();
	}

	private class CalendarListFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// An empty or null constraint returns the eventItems field itself, so the adapter is
			// refilled with every event.
			if (constraint == null || constraint.toString().length() <= 0) {
				// 返回所有数据
				synchronized (this) {
					results.values = eventItems;
					results.count = eventItems.size();
				}
			} else {
				// 创建存放搜索结果的数据
				ArrayList<SwingCalendarEventItem> searchResultEventItemsArray = new ArrayList<>();
				// Matching is a case-insensitive substring test on the item's toString. Example:
				// the text "Team" matches an item whose string contains "weekly team sync".
				String lowerConstraint = constraint.toString().toLowerCase();

				for (int i = 0, count = eventItems.size(); i < count; i++) {
					SwingCalendarEventItem item = eventItems.get(i);
					if (item.toString().toLowerCase().contains(lowerConstraint)) {
						searchResultEventItemsArray.add(item);
					}
				}

				results.count = searchResultEventItemsArray.size();
				results.values = searchResultEventItemsArray;
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter calls publishResults on the UI thread, after performFiltering has run in the
			// background.
			filteredEventItemsArray = (ArrayList<SwingCalendarEventItem>) results.values;

			// 按搜索结果更新索引
			((SwingCalendarListViewIndexer) sectionIndexer).eventSections = cleanValues(filteredEventItemsArray);
			((SwingCalendarListViewIndexer) sectionIndexer).eventItems = filteredEventItemsArray;

			notifyDataSetChanged();
			clear();
			for (int i = 0, l = filteredEventItemsArray.size(); i < l; i++) {
				add(filteredEventItemsArray.get(i));
			}
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Uses the same day grouping as the parent view's loadSections, but builds a new list and
	 * leaves the parent's sections unchanged.
	 */
	private ArrayList<SwingCalendarListSection> cleanValues(ArrayList<SwingCalendarEventItem> eventItems) {
		// 按开始日期重新分组
		ArrayList<SwingCalendarListSection> eventSections = new ArrayList<>();

		for (SwingCalendarEventItem item: eventItems) {
			boolean exist = false;

			// 每次都先访问最后一个分组
			for (int i = eventSections.size() - 1; i >= 0; i--) {
				SwingCalendarListSection section = eventSections.get(i);
				if (section.getDate().toLocalDate().isEqual(item.getStartDate().toLocalDate())) {
					// 字典中已有该对象
					exist = true;
					section.getEvents().add(item);
					break;
				}
			}

			// 字典中不存在，需创建一个新的分组
			if (!exist) {
				SwingCalendarListSection newSection = new SwingCalendarListSection(item.getStartDate());
				eventSections.add(newSection);
				newSection.getEvents().add(item);

				// 自动设置分组是否是今天
				if (SwingConvert.localDateTimeIsToday(item.getStartDate())) {
					newSection.setIsToday(true);
				}
			}
		}

		return eventSections;
	}

	/**
	 * Bind the section header for the given entry to the list header view.
	 * The header is only shown for the first entry of a section.
	 *
	 * @param convertView   The view, either the list item or header
	 * @param position      The current position
	 */
	private void bindSectionHeader(View convertView, int position) {
		final SwingCalendarListSectionView headerView = ((SwingCalendarListEventCell) convertView).getHeaderView();

		// The header is shown only when the row is the first of its section. Example: with
		// sections of two and three events, rows 0 and 2 show headers.
		final int section = getSectionForPosition(position);

		if (getPositionForSection(section) == position) {
			headerView.init((SwingCalendarListSection) sectionIndexer.getSections()[section]);
			headerView.setVisibility(View.VISIBLE);

		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	/**************************************************************************
	 * 																		  *
	 *                              Cell Click                                  *
	 *                                                                        *
	 ***************************************************************************/
	@Override
	public void setSelectedItem(int position) {
        // Selecting from outside goes through the same path as a tap.
        this.rowDidClick(position);
    }

	/**
	 * @param position The position of the clicked cell
	 */
	@Override
	public void rowDidClick(int position) {
		// Tapping the already selected row changes nothing.
		if (position != currentSelectedItem) {	// 点击不同cell
			// 先前选中cell
			View previousSelectedCell = parentListView.getListChildAt(currentSelectedItem - parentListView.getFirstVisiblePosition() < 0 ? Integer.MAX_VALUE : currentSelectedItem - parentListView.getFirstVisiblePosition());
			if (previousSelectedCell != null) {
				previousSelectedCell.setSelected(false);
			}

			// 记录当前选中的cell
			currentSelectedItem = position;
		}
	}

	@Override
	public void eventItemDidClick(boolean longTouch) {
		// Uses the adapter's own filtered rows, so rowDidClick must already have recorded a valid
		// position.
		parentListView.eventItemDidClick(getItem(currentSelectedItem), longTouch);
	}

	/**************************************************************************
	 * 																		  *
	 *                              Indexer                                   *
	 *                                                                        *
	 ***************************************************************************/
	@Override
	public int getPositionForSection(int section) {
		// Without an indexer, section queries answer -1 or an empty array.
		if (sectionIndexer == null) {
			return -1;
		}
		return sectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sectionIndexer == null) {
			return -1;
		}
		return sectionIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		if (sectionIndexer == null) {
			return new SwingCalendarListSection[0];
		}
		return sectionIndexer.getSections();
	}

	/**************************************************************************
	 * 																		  *
	 *                       Pinned Header Listener                           *
	 *                                                                        *
	 ***************************************************************************/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 此处不使用
	}

    /**
     * 视图滚动时及固定表头样式
     * @param view 当前试图
     * @param firstVisibleItem 第一个可见单元格的索引
     * @param visibleItemCount 可见视图块数累加
     * @param totalItemCount 总视图块数累加
     */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The first visible row is used both for the section lookup and as the position passed to
		// configureHeaderView.
		final int section = firstVisibleItem;

		if (view instanceof SwingPinnedHeaderListView) {
			final Object[] sections = sectionIndexer.getSections();
			if (sections != null) {
				final int realSection = sectionIndexer.getSectionForPosition(section);
				// Skips the header update when the section index falls outside the section array.
				if (sections.length - 1 >= realSection) {
					((SwingCalendarListSectionView) ((SwingPinnedHeaderListView) view).getHeaderView()).init((SwingCalendarListSection) sections[realSection]);
					((SwingPinnedHeaderListView) view).configureHeaderView(section);
				}
			}
		}
	}

	/**
	 * 获取固定表头状态：0 隐藏，1 可见，2 被推上
	 * @param position 首个可见项的索引
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Empty adapters and negative positions keep the header hidden.
		if (sectionIndexer == null || getCount() == 0) {
			return 0;
		}

		if (position < 0) {
			return 0;
		}

		// 位于下一分组的前一项或第一项时表头被推上
		final int section = getSectionForPosition(position);
		// The indexer clamps an index past the end to the last section. For rows in the last
		// section, this yields that section's own start, which the test below can never meet.
		final int nextSectionPosition = getPositionForSection(section + 1);
		// && binds tighter than ||, so row 0 always returns 2. Example: with sections starting at
		// rows 0 and 3, rows 0 and 2 return 2 and row 1 returns 1.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1 || position == 0) {
			return 2;
		}

		return 1;
	}

}
