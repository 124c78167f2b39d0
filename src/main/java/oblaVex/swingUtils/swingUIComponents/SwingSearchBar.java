/*
 * A RelativeLayout search bar that inflates one of two layouts, chosen by isDesignWeavy(), and
 * holds a text field, a cancel button, a filter button, a header action area and, in the weavy
 * design, an optional badge. The field reports its text events to this bar, which shows or hides
 * the cancel button, adjusts padding and then passes each event to the watcher given to
 * setUnisearchTextWatcher. A cancel click empties the field, drops focus and hides the keyboard; a
 * filter click calls the SwingUniSearchView given to setSwingUniSearchView, so that setter must
 * run before the filter button can be used. Widgets looked up under one design branch stay null
 * under the other, so every method that touches them checks the same flag again.
 */
package oblaVex.swingUtils.swingUIComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUINotificationView;
import oblaVex.swingUniSearch.forms.SwingUniSearchView;
import oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria.SwingUniSearchMultiCriteriaListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingSearchBar extends RelativeLayout implements SwingUniSearchMultiCriteriaListener, View.OnClickListener, TextWatcher
{
	/**
	 * Theme image key for the icon drawn at the end of the search field, resized in the layout
	 * listener.
	 */
	private final static String SEARCH_FIELD_ICON = "IconContextDetail";
	/**
	 * View id given to the badge when it is created.
	 */
	private final static int ID_BADGE = 1;

	private Context context;

	private RelativeLayout mainContainer;
	private EditText searchField;
	private Button cancelSearchButton;
	private ImageButton filterButton;
	private Button filterButton_v5;
	private LinearLayout filterButtonLayout;
	private SwingUniSearchView swingUniSearchView;
	private TextWatcher unisearchTextWatcher;
	private LinearLayout headerActionWraper;
	private ImageView iconSearch;
	/**
	 * The two filter icons that setFilterIconActive switches between.
	 */
	private BitmapDrawable iconInactiveMulticriteria;
	private BitmapDrawable iconActiveMulticriteria;
	private SwingAppliData appliData;
	private SwingShellUINotificationView badgeView;
	private FrameLayout searchFieldFrame;
	/**
	 * Set only in the weavy design; onTextChanged uses them as horizontal padding for the field.
	 */
	private int searchFieldPadding10;
	private int searchFieldPadding35;

	/**
	 * Order matters here: the icons are built before inflation so the resized images that
	 * inflation may load for Main.ForceSmartPhone replace them, and the click listeners and hint
	 * come after inflation because the widgets are only looked up there.
	 */
	public SwingSearchBar(SwingAppliData appliData, Context context)
	{
		super(context);

		this.appliData = appliData;
		this.context = context;

		iconInactiveMulticriteria = new BitmapDrawable(getResources(), appliData.getUITheme().themeIcon("NavigationBarUniSearchButtonPortrait").getIconOn());
		iconActiveMulticriteria = new BitmapDrawable(getResources(), appliData.getUITheme().themeIcon("NavigationBarUniSearchButtonActivePortrait").getIconOn());

		inflateLayoutAndSetupSearchBar();

		cancelSearchButton.setOnClickListener(this);
		if (appliData.getUITheme().isDesignWeavy()) {
			filterButton_v5.setOnClickListener(this);
		} else {
			filterButton.setOnClickListener(this);
		}

		setHint(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchView_mgSearchBarPlaceholder", SwingLanguageKeys.App_lbSearchBarHint));

		// The inflated layout was not attached at inflation time, so it is added here as the bar's
		// only direct child.
		addView(mainContainer);		
	}

	private void inflateLayoutAndSetupSearchBar()
	{
		// Passing this as parent with attachToRoot false gives the layout its RelativeLayout
		// parameters without attaching it yet.
		mainContainer = (RelativeLayout)LayoutInflater.from(context).inflate(appliData.getUITheme().isDesignWeavy() ? R.layout.weavy_search_bar : R.layout.sw_search_bar, this, false);
		if (appliData.getUITheme().isDesignWeavy()) {
			int fillColor = SwingConvert.stringToUIColor("#F1F4F6");
			int borderColor = SwingConvert.stringToUIColor("2F3B461A");
			// The weavy design puts a bordered, filled background on the bar itself; the other
			// design colours only the inner container.
			this.setBackgroundDrawable(appliData.getUITheme().getBorders(
					fillColor,
					borderColor,
					0,
					0,
					0,
					SwingConvert.dpValueOf(1,getContext())
			));
		} else {
			((View)mainContainer).setBackgroundColor(getBackgroundColor());
		}
		// Gives the bar a fixed id, so every instance shares it.
		this.setId(R.id.swing_searchbar);
		searchField = (EditText)mainContainer.findViewById(R.id.sw_searchbar_text);
		if (appliData.getUITheme().isDesignWeavy()) {
			// Only the weavy design resizes the field icon and may rearrange the field, filter and
			// header views when the field is laid out.
			searchField.addOnLayoutChangeListener(getOnLayoutChangeListener());
			searchFieldFrame = (FrameLayout)mainContainer.findViewById(R.id.sw_searchbar_text_frame);
			searchFieldPadding10 = SwingConvert.dpValueOf(10,context);
			searchFieldPadding35 = SwingConvert.dpValueOf(35,context);
		}
		cancelSearchButton = (Button)mainContainer.findViewById(R.id.sw_searchbar_bt_cancel);
		if (appliData.getUITheme().isDesignWeavy()) {
			filterButton_v5 = (Button)mainContainer.findViewById(R.id.sw_searchbar_bt_filter);
			filterButtonLayout = (LinearLayout)mainContainer.findViewById(R.id.sw_searchbar_bt_filter_layout);
			// When Main.ForceSmartPhone is "1" the filter is a 32dp square icon button using
			// resized icons; otherwise it is a text button and setFilterIconActive never changes
			// it.
			if (appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1")) {
				int filterIconSize = SwingConvert.dpValueOf(32,context);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)filterButton_v5.getLayoutParams();
				params.width = filterIconSize;
				params.height = filterIconSize;
				filterButton_v5.setLayoutParams(params);
				iconInactiveMulticriteria = appliData.getUITheme().themeImage("NavigationBarUniSearchButtonPortrait",filterIconSize,filterIconSize);
				iconActiveMulticriteria = appliData.getUITheme().themeImage("NavigationBarUniSearchButtonActivePortrait",filterIconSize,filterIconSize);
			} else {
				filterButton_v5.setText(SwingLanguage.getInstance().getTextWithKey("Gen_RechercheAvancee", SwingLanguageKeys.App_AdvancedSearch));
				filterButton_v5.setTypeface(SwingFontManager.DEFAULT_REGULAR);
				filterButton_v5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}
		} else {
			// The same view id is read as an ImageButton here and as a Button in the weavy branch,
			// so the two layouts must use matching widget types for that id.
			filterButton = (ImageButton)mainContainer.findViewById(R.id.sw_searchbar_bt_filter);
		}
		headerActionWraper = (LinearLayout)mainContainer.findViewById(R.id.sw_searchbar_header_action_wraper);
		// The search icon exists only in the classic layout; removeSimpleSearch checks the design
		// before hiding it.
		if (!appliData.getUITheme().isDesignWeavy()) {
			iconSearch = (ImageView)mainContainer.findViewById(R.id.sw_searchbar_searchicon);
		}

		searchField.setTypeface(appliData.getUITheme().isDesignWeavy() ? SwingFontManager.DEFAULT_REGULAR : SwingFontManager.DEFAULT_BOLD);
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);		
		// Registers this bar as the field's watcher; the three TextWatcher methods below do their
		// own work and then forward to unisearchTextWatcher.
		searchField.addTextChangedListener(this);
		
		// The weavy cancel button keeps whatever its layout defines; only the classic one gets a
		// label, font and size here.
		if (!appliData.getUITheme().isDesignWeavy()) {
			cancelSearchButton.setText(SwingLanguage.getInstance().getTextWithKey("Gen_Annuler", SwingLanguageKeys.App_Cancel));
			cancelSearchButton.setTypeface(appliData.getUITheme().isDesignWeavy() ? SwingFontManager.DEFAULT_REGULAR : SwingFontManager.DEFAULT_BOLD);
			cancelSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
	}

	/**
	 * Creates the badge lazily and only once, and only in the weavy design, so in the other design
	 * badgeView stays null and setBadge has no effect.
	 */
	private void initBadgeView()
	{
		if (appliData.getUITheme().isDesignWeavy()) {
			if (badgeView == null) {
				badgeView = new SwingShellUINotificationView(getContext(), "", SwingFontManager.DEFAULT_BOLD, SwingConvert.dpValueOf(12, getContext()), appliData.getUITheme());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.topMargin = SwingConvert.dpValueOf(10, context);
				// A negative left margin equal to the 10dp top margin moves the badge left, back
				// over the filter button.
				params.leftMargin = -params.topMargin;
				badgeView.setLayoutParams(params);
				badgeView.setId(ID_BADGE);
				filterButtonLayout.addView(badgeView);
			}
		}
	}

	/**
	 * Null is ignored and leaves the badge as it is; an empty string hides an existing badge; any
	 * other text creates the badge if needed and shows it.
	 */
	public void setBadge(String badge)
	{
		if (badge != null) {
			if (badge.length() > 0) {
				initBadgeView();
				if (badgeView != null) {
					badgeView.setText(badge);
					badgeView.setVisibility(VISIBLE);
				}
			} else {
				if (badgeView != null) {
					badgeView.setVisibility(GONE);
				}
			}
		}
	}

	/**
	 * Runs on every layout pass of the field. It fits the theme icon to the field's height, or to
	 * its width, and on wide fields fixes the field width and chains the filter and header views
	 * to its right.
	 */
	private View.OnLayoutChangeListener getOnLayoutChangeListener()
	{
		return new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// setCompoundDrawablesRelativeWithIntrinsicBounds exists only from API 17, so icon
				// resizing is skipped on older devices.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Bitmap originalImage = appliData.getUITheme().themeImage(SEARCH_FIELD_ICON);
					if (originalImage != null) {
						// Dimensions of the input box taken into account
						float viewWidth = right - left;
						float viewHeight = bottom - top;
						// Height is checked before width. For a 48x48 image in a 300x40 field,
						// height 48 > 40, so the icon becomes 40x40. For a 60x20 image in a 50x40
						// field, height fits but width 60 > 50, so height becomes 50 / 3 ≈ 16.7
						// and the icon is 50x16.
						float originalRatio = (float) originalImage.getWidth() / originalImage.getHeight();
						boolean needsScaling = false;
						if (originalImage.getHeight() > viewHeight) {
							needsScaling = true;
							viewWidth = viewHeight * originalRatio;
						} else if (originalImage.getWidth() > viewWidth) {
							needsScaling = true;
							viewHeight = viewWidth / originalRatio;
						}
						// An image that already fits is not set here, so the field keeps its
						// current end drawable.
						if (needsScaling) {
							BitmapDrawable searchIcon = appliData.getUITheme().themeImage(SEARCH_FIELD_ICON, (int) viewWidth, (int) viewHeight);
							if (searchIcon != null) {
								// Recolor
								appliData.getUITheme().setImageColorFilter(
										searchIcon,
										SwingConvert.stringToUIColor("#B8BEC3")
								);
								// Update field
								searchField.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, searchIcon, null);
							}
						}
					}
				}
				// Only fields wider than 384dp are rearranged. A subject of 0 in addRule removes
				// the LEFT_OF anchor, which lets the field, filter and header views line up left
				// to right. Once applied, these rules stay in place.
				int threshold = SwingConvert.dpValueOf(384,getContext());
				if ((right-left)>threshold) {
					// Fixed-width search field
					RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)searchFieldFrame.getLayoutParams());
					params.width = threshold;
					params.addRule(RelativeLayout.LEFT_OF,0);
					searchFieldFrame.setLayoutParams(params);
					// Filter button placed right of the search field
					RelativeLayout.LayoutParams params2 = ((RelativeLayout.LayoutParams)filterButtonLayout.getLayoutParams());
					params2.addRule(RelativeLayout.LEFT_OF, 0);
					params2.addRule(RelativeLayout.RIGHT_OF, R.id.sw_searchbar_text_frame);
					filterButtonLayout.setLayoutParams(params2);
					// Header actions placed right of the filter button
					RelativeLayout.LayoutParams params3 = ((RelativeLayout.LayoutParams)headerActionWraper.getLayoutParams());
					params3.addRule(RelativeLayout.LEFT_OF, 0);
					params3.addRule(RelativeLayout.RIGHT_OF, R.id.sw_searchbar_bt_filter_layout);
					headerActionWraper.setLayoutParams(params3);
				}
			}
		};
	}

	/**
	 * Replaces any earlier header buttons and shows each element as a square, text-free button
	 * with 8dp side margins.
	 */
	public void showHeaderActions(ArrayList<SwingShellUIElement> menu)
	{
		headerActionWraper.setVisibility(VISIBLE);
		headerActionWraper.removeAllViews();
		// For example, a measured height of 100px gives 75px buttons in the classic design and
		// 60px in the weavy one.
		double ratio = 0.75;
		if (appliData.getUITheme().isDesignWeavy()) {
			ratio = 0.6;
		}
		// Button size as a fraction of the search bar height
		int buttonSize = (int)(ratio*getMeasuredHeight()); 
		// A zero size means the bar has not been measured yet. The theme's ActionBar header height
		// is used instead, in dp, with "30" as the default string.
		if (buttonSize == 0) {
			// Not measured yet: fall back to the theme's header height
			String value = appliData.getUITheme().getParameterAsString("ActionBar", "Element.Header.Height", "30");
			buttonSize = SwingConvert.dpValueOf(SwingConvert.stringToInteger(value),context);
		}

		for (SwingShellUIElement button : menu) {
			button.setButtonHeight(buttonSize);
			button.setLabelHeight(0);
			button.setText("");
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			param.height = param.width = buttonSize;
			param.leftMargin = param.rightMargin = SwingConvert.dpValueOf(8,context);
			button.setLayoutParams(param);
			headerActionWraper.addView(button);
		}
	}

	/**
	 * The weavy design hides the whole filter layout, including any badge; the classic design
	 * hides only the image button.
	 */
	public void removeMulticriteriaButton()
	{
		if (appliData.getUITheme().isDesignWeavy()) {
			filterButtonLayout.setEnabled(false);
			filterButtonLayout.setVisibility(GONE);
		} else {
			filterButton.setEnabled(false);
			filterButton.setVisibility(GONE);
		}
	}

	/**
	 * Hides the text field, and the search icon in the classic design, leaving the filter and
	 * header actions as the only controls.
	 */
	public void removeSimpleSearch()
	{
		searchField.setEnabled(false);
		searchField.setVisibility(GONE);
		if (!appliData.getUITheme().isDesignWeavy()) {
			iconSearch.setVisibility(GONE);
		}
	}

	/**
	 * Reads SearchBar.TintColor from the UniSearch theme control and passes a different default
	 * string for each design.
	 */
	private int getBackgroundColor()
	{
		return SwingConvert.stringToUIColor(
				appliData.getUITheme().themeControl("UniSearch").controlParameter("SearchBar.TintColor"),
				appliData.getUITheme().isDesignWeavy() ? "F1F4F6" : "CCB3CC"
		);
	}

	/**
	 * Uses this bar's window token, so the bar must be attached to a window for the keyboard to
	 * close.
	 */
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}

	public void clearSearchField()
	{
		searchField.setText("");
	}

	public String getSearchFieldText()
	{
		return searchField.getText().toString();
	}

	public void setSwingUniSearchView(SwingUniSearchView swingUniSearchView)
	{
		this.swingUniSearchView = swingUniSearchView;
	}

	/**
	 * In the weavy design the icon shows only when Main.ForceSmartPhone is "1"; otherwise the call
	 * does nothing because the filter button shows text.
	 */
	public void setFilterIconActive(boolean active)
	{
		BitmapDrawable icon;

		if (active) {
			icon = iconActiveMulticriteria;
		} else {
			icon = iconInactiveMulticriteria;
		}
		if (appliData.getUITheme().isDesignWeavy()) {
			if (appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1")) {
				filterButton_v5.setBackgroundDrawable(icon);
			}
		} else {
			filterButton.setImageDrawable(icon);
		}
	}

	/**
	 * The watcher is kept and receives the field's text events through this bar's forwarding.
	 */
	public void setUnisearchTextWatcher(TextWatcher textWatcher)
	{
		this.unisearchTextWatcher = textWatcher;
	}

	public void setHint(String hintString)
	{
		searchField.setHint(hintString);
	}

	public EditText getSearchField()
	{
		return searchField;
	}

	@Override
	public void multiCriteriaDidSearch()
	{
		SwingUniSearchView usv = new SwingUniSearchView(this.getContext());

		clearSearchField();
		usv.executeMultiCriteriaSearch();
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons report their clicks here and are told apart by the view ids from the
		// inflated layout.
		int id = v.getId();

		if (id == R.id.sw_searchbar_bt_cancel)
		{
			clearSearchField();

			clearFocus();

			hideKeyboard();
		}
		else if(id == R.id.sw_searchbar_bt_filter)
		{
			swingUniSearchView.showMultiCriteriaSearchView();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		if (unisearchTextWatcher != null)
		{
			unisearchTextWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// A non-empty field shows the cancel button. In the weavy design the right padding also
		// changes from 10dp to 35dp while it is shown and back to 10dp when the field is empty.
		if (s.length() > 0)
		{
			cancelSearchButton.setVisibility(VISIBLE);
			if (appliData.getUITheme().isDesignWeavy()) {
				searchField.setPadding(searchFieldPadding10,0,searchFieldPadding35,0);
			}
		}
		else
		{
			cancelSearchButton.setVisibility(GONE);
			if (appliData.getUITheme().isDesignWeavy()) {
				searchField.setPadding(searchFieldPadding10,0,searchFieldPadding10,0);
			}
		}

		// Forwarding happens after the cancel button and padding are updated, so the outside
		// watcher sees the bar already in its new state.
		if (unisearchTextWatcher != null)
		{
			unisearchTextWatcher.onTextChanged(s, start, before, count);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (unisearchTextWatcher != null)
		{
			unisearchTextWatcher.afterTextChanged(s);
		}
	}
}
