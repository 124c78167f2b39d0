/*
 * Shows a searchable list of calendar events grouped by day, with a search bar along the top and a
 * list with pinned headers below it. fillCalendar keeps the event list, rebuilds the day sections
 * in the order events first appear, and installs a new adapter and header view. The adapter and
 * its indexer read this view's sections and eventItems fields directly. Text typed in the search
 * bar reaches onTextChanged, which passes it to the adapter's filter. Scrolling to the selected
 * date waits for the first global layout: before that, setSelectedDate only stores the date, and
 * the layout listener replays it.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;

import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.forms.SwingCalendarEventListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;
import oblaVex.swingUtils.swingUIComponents.SwingPinnedHeaderListView;
import oblaVex.swingUtils.swingUIComponents.SwingSearchBar;

@SuppressLint("ViewConstructor")
public class SwingCalendarListView extends RelativeLayout implements TextWatcher {

	/**************************************************************************
	 * 																		  *
	 *                             Attributes                                 *
	 *                                                                        *
	 ***************************************************************************/
	protected SwingAppliData appliData;

	private SwingSearchBar searchBar;

	/**
	 * The same list object passed to fillCalendar, not a copy. The adapter's getView reads rows
	 * from it by position. It is null until fillCalendar runs.
	 */
	protected ArrayList<SwingCalendarEventItem> eventItems;

	/**
	 * One entry per start day, in the order each day first appears in eventItems. loadSections
	 * rebuilds it in place, and the adapter hands this same list object to its indexer.
	 */
	protected ArrayList<SwingCalendarListSection> sections = new ArrayList<>();

	private SwingPinnedHeaderListView listView;

	private SwingCalendarEventListener eventListener;

	/**
	 * The last date requested, kept so the layout listener can replay it once the list has been
	 * laid out.
	 */
	private LocalDateTime selectedDate;

	/**
	 * Read only by setSelectedCell. Null or empty means no row is selected.
	 */
	private String selectedEventPrimaryKey; // 待选中事件的primaryKey

	/**
	 * Stays true until the first global layout. While it is true, setSelectedDate stores the date
	 * but does not scroll.
	 */
	private boolean firstLaunch = true;

	/**************************************************************************
	 * 																		  *
	 *                                SetUp                                   *
	 *                                                                        *
	 ***************************************************************************/
	public SwingCalendarListView(SwingAppliData appliData, Context context) {
		super(context);

		this.appliData = appliData;

		setBackgroundColor(Color.WHITE);

		// ViewGroups skip onDraw by default, and this turns drawing back on for the layout.
		setWillNotDraw(false);

		// The listener removes itself on its first call, so it runs once per view.
		getViewTreeObserver().addOnGlobalLayoutListener(new SwingListViewLayoutListener());

		// The search bar is added first. The list is placed below the view with id swing_searchbar
		// by a layout rule.
		initSearchBar();

		initListView();
	}

	/**************************************************************************
	 * 																		  *
	 *                              Accessor                                  *
	 *                                                                        *
	 ***************************************************************************/
	public void setSelectedDate(LocalDateTime selectedDate) {
		this.selectedDate = selectedDate;

		// Falls back from the requested day to today, then to the last row. Example: with sections
		// for day 3 and day 5, a request for day 4 selects the first row of day 5. A request for
		// day 9 finds nothing on or after it, so today is tried, and then the last row.
		if (!firstLaunch) {
			// 滑动日历后保证当前日期
			boolean x = scrollToDate(this.selectedDate, null);
			if (!x) {
				x = scrollToDate(LocalDateTime.now(), null);
				if (!x) {
					listSelectRow(listView.getCount() - 1, false); // 最后一行
				}
			}
		}
	}

	/**
	 * Returns true once a row has been chosen. Positions count event rows only, across sections in
	 * list order.
	 */
	public boolean scrollToDate(LocalDateTime date, String eventPrimaryKey) {
		if (sections.isEmpty()) {
			return false;
		}

		// 计算对应分组
		int index = 0;
		// Picks the first section, in list order, that falls on the requested day or after it.
		// Index holds the number of rows in the sections already passed.
		for (SwingCalendarListSection section : sections) {
			// isEqual compares the day of date with the day of the section date, which is the start
			// of the first event added to that section. Any time on the same day matches here.
			if (date.toLocalDate().isEqual(section.getDate().toLocalDate())) {
				// With a key, index moves past each event in the section until the matching one.
				// Example: a section starting at row 4 with three events and the key on the second
				// gives row 5. With no match, index ends at row 7, the next section's first row.
				if (eventPrimaryKey != null && eventPrimaryKey.length() > 0) {
					for (SwingCalendarEventItem item : section.getEvents()) {
						if (item.getPrimaryKey().equals(eventPrimaryKey)) {
							break;
						}
						index++;
					}
				}
				listSelectRow(index, false);
				return true;
			}
			// Same-day sections were caught just above, so reaching this line means the section is
			// on a later day.
			if (section.getDate().isAfter(date)) {
				listSelectRow(index, false); // 最近一行
				return true;
			}
			index += section.getEvents().size();
		}
		return false;
	}

	/**
	 * Posting defers the selection to a later pass of the UI message queue. The flag is passed
	 * through to the list's two-argument setSelection.
	 */
	private void listSelectRow(final int row, final boolean byCellTouch) {
		listView.post(new Runnable() {
			public void run() {
			    listView.setSelection(row, byCellTouch);
			}
        });
	}

	/**
	 * Each event goes into the section for its start day. A section's date is the full start time
	 * of the first event placed in it.
	 */
	private void loadSections() {
		// 清空旧数据
		sections.clear();

		for (SwingCalendarEventItem item: eventItems) {
			addEventItemInSection(item, item.getStartDate());
		}
	}

	private void addEventItemInSection(SwingCalendarEventItem item, LocalDateTime currentDate) {
		boolean exist = false;

		// 每次都先访问最后一个分组
		for (int i = sections.size() - 1; i >= 0; i--) {
			SwingCalendarListSection section = sections.get(i);
			if (section.getDate().toLocalDate().isEqual(currentDate.toLocalDate())) {
				// 字典中已有该对象
				exist = true;
				section.getEvents().add(item);
				break;
			}
		}

		// 字典中不存在，需创建一个新的分组
		if (!exist) {
			SwingCalendarListSection newSection = new SwingCalendarListSection(currentDate);
			sections.add(newSection);
			newSection.getEvents().add(item);

			// 自动设置分组是否是今天
			if (SwingConvert.localDateTimeIsToday(currentDate)) {
				newSection.setIsToday(true);
			}
		}
	}

	/**
	 * Sections must be rebuilt before the adapter is created, because the adapter's constructor
	 * gives the sections list to its indexer.
	 */
	public void fillCalendar(ArrayList<SwingCalendarEventItem> events) {
		eventItems = events;

		loadSections();

		SwingCalendarListViewAdapter adapter = new SwingCalendarListViewAdapter(this, getContext(), events);
		final SwingCalendarListSectionView headerView = new SwingCalendarListSectionView(appliData.getUITheme(), getContext());
		// The section header height comes from the theme, with a fallback given as a string.
		int sectionHeight = appliData.getUITheme().getParameterAsDpValue("Calendar", "ListView.Section.Height", "25");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, // 宽
				sectionHeight // 高
		);
		headerView.setLayoutParams(layoutParams);
		// Gives the list one shared header view for pinning. Each cell also carries its own header
		// for rows that start a section.
		listView.setPinnedHeaderView(headerView);
		listView.setAdapter(adapter);
		// The adapter listens to scrolling so it can update the pinned header.
		listView.setOnScrollListener(adapter);
		listView.postInvalidate();
	}

	private void initSearchBar() {
		String hintText = SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgSearchBarPlaceholder", SwingLanguageKeys.App_lbSearchBarHint);

		searchBar = new SwingSearchBar(appliData, getContext());
		searchBar.removeMulticriteriaButton();
		searchBar.setHint(hintText);
		searchBar.setUnisearchTextWatcher(this);

		LayoutParams rLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				SwingConvert.dpValueOf(appliData.getUITheme().isDesignWeavy() ? 70 : 40, getContext()));
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		addView(searchBar, rLayoutParams);
	}

	private void initListView() {
		// Built with the activity held by appliData, not with this view's context.
		listView = new SwingPinnedHeaderListView(appliData.getActivity());
		listView.setScrollingCacheEnabled(false);
		listView.setAnimationCacheEnabled(false);
		// Highlighting is handled by the adapter, which tracks the selected position and calls
		// setSelected on cells.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		ColorDrawable dividerDrawable = new ColorDrawable(SwingConvert.stringToUIColor("#D4D4D4"));
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(SwingConvert.dpValueOf(1, getContext()));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.swing_searchbar);
		addView(listView, layoutParams);
	}

	/**
	 * Counts rows the same way as scrollToDate and selects with the touch flag set. Does nothing
	 * when the key is unset or matches no event.
	 */
	public void setSelectedCell() {
		if (selectedEventPrimaryKey != null && selectedEventPrimaryKey.length() > 0) {
			int index = 0;
			for (SwingCalendarListSection section : sections) {
				for (SwingCalendarEventItem item : section.getEvents()) {
					if (item.getPrimaryKey().equals(selectedEventPrimaryKey)) {
						listSelectRow(index, true);
						return;
					}
					index++;
				}
			}
		}
	}

	/**
	 * Requires setEventListener to have been called first, because eventListener is used without a
	 * null check.
	 */
	public void eventItemDidClick(SwingCalendarEventItem event, boolean longPress) {
		eventListener.eventDidSelect(event, longPress);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//Intentionally blank, but does need to be implemented!
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The adapter is absent until fillCalendar has run. Filtering then proceeds through the
		// adapter's Filter.
		if (listView != null) {
			SwingCalendarListViewAdapter adapter = (SwingCalendarListViewAdapter) listView.getAdapter();
			if(adapter != null) {
				adapter.getFilter().filter(s);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		//Intentionally blank, but does need to be implemented!
	}

	/**************************************************************************
	 * 																		  *
	 *                            Public Helpers                              *
	 *                                                                        *
	 ***************************************************************************/
	public boolean isHidden() {
		// Both INVISIBLE and GONE count as hidden.
		return getVisibility() != VISIBLE;
	}

	/**************************************************************************
	 * 																		  *
	 *                             ListView调用                                *
	 *                                                                        *
	 ***************************************************************************/
	public View getListChildAt(int currentIndex) {
		// The index is relative to the first visible row, not an adapter position.
		// ViewGroup.getChildAt returns null when the index is out of range.
		return listView.getChildAt(currentIndex);
	}
	public int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}

	private class SwingListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		public void onGlobalLayout() {
			// Cleared before the replay so that setSelectedDate actually scrolls.
			firstLaunch = false;
			SwingUtility.removeOnGlobalLayoutListener(SwingCalendarListView.this, this);
			setSelectedDate(selectedDate);
		}
	}

	/**************************************************************************
	 * 																		  *
	 *                           Setters and Getters                          *
	 *                                                                        *
	 ***************************************************************************/
	public void setEventListener(SwingCalendarEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setHidden(boolean isHidden) {
		// GONE also removes the view from layout space.
		setVisibility(isHidden ? GONE : VISIBLE);
	}

	public SwingSearchBar getSearchBar() {
		return searchBar;
	}

	public void setSelectedEventPrimaryKey(String selectedEventPrimaryKey) {
		this.selectedEventPrimaryKey = selectedEventPrimaryKey;
	}
}
