/*
 * Builds one vertical calendar tab. It shows a translated, theme-styled label on top and, when the
 * tab item's image code resolves to a theme bitmap, an image beneath it. A click is forwarded to
 * the tab listener, which must be set before the first click. SwingCalendarTabViewV4 sets that
 * listener and shows selection by recoloring the background. The view also carries a
 * selected-event string, which it only stores.
 */
package telroRo.swingCalendar.forms.swingCalendarTabViewV4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telroRo.swingCalendar.classes.SwingCalendarTabItem;
import telroRo.swingCalendar.forms.swingCalendarMonthViewV4.VerticalTextView;

import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingCalendarTabItemViewV4 extends LinearLayout implements View.OnClickListener{

    private SwingCalendarTabItem tabItem;
    private SwingCalendarTabsListenerV4 tabListener;
    private SwingUITheme uiTheme;
    private SwingTranslator translator;

    private TextView label;
    private ImageView imageView;
    private String selectedEvent;

    private int margin;

    public SwingCalendarTabItemViewV4(SwingCalendarTabItem tabItem, SwingUITheme uiTheme, SwingTranslator translator, Context context) {
        super(context);
        this.tabItem = tabItem;
        this.uiTheme = uiTheme;
        this.translator = translator;

        // Theme margin in dp, default 3, converted to pixels and used as padding on all four sides
        // of the image.
        this.margin = SwingConvert.dpValueOf(uiTheme.getParameterAsInteger("Calendar", "TabView.Item.Margin", "3")
                , context);

        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(this);

        initDisplay();
    }

    private void initDisplay() {
        // The default font depends on the theme design flag, and a theme parameter overrides
        // either default.
        String fontName = uiTheme.getParameterAsString("Calendar", "TabView.Item.FontName",
                uiTheme.isDesignWeavy()?"OpenSans-SemiBold":"Helvetica-Bold");
        float sizefont = uiTheme.getParameterAsFloat("Calendar", "TabView.Item.FontSize", "11");
        Typeface tabFont = SwingFontManager.getFont(fontName, getContext());

        this.label = new VerticalTextView(getContext());
        this.label.setBackgroundColor(Color.TRANSPARENT);
        // The tab item's label goes through the translator, so it acts as a translation key rather
        // than display text.
        this.label.setText(translator.getTranslatedString(this.tabItem.getLabel()));
        this.label.setTextColor(this.tabItem.getTextColor());
        this.label.setTypeface(tabFont);
        this.label.setTextSize(SwingConvert.spFontSize(sizefont));


        // Weights of 0.2 for the label and 0.8 for the image split the tab height between them;
        // without an image the label is the only weighted child.
        LayoutParams labelLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.2f);

        addView(this.label, labelLayoutParams);

        // Two cases leave the tab with the label only: no image code, or a code the theme can't
        // resolve to a bitmap.
        if (this.tabItem.getCodeImage()!=null)
        {
            Bitmap img = uiTheme.themeImage(this.tabItem.getCodeImage());
            if (img!=null)
            {
                this.imageView = new ImageView(getContext());
                this.imageView.setImageBitmap(img);
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                this.imageView.setPadding(margin,margin,margin,margin);

                LayoutParams imageLayoutParams =
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.8f);

                this.imageView.setLayoutParams(imageLayoutParams);

                addView(this.imageView);
            }

        }

        // Gray marks an unselected tab. SwingCalendarTabViewV4 resets every tab to gray and paints
        // the chosen one with its item's background color.
        setBackgroundColor(Color.GRAY);

    }

    @Override
    public void onClick(View v) {
        // Hands this view to the listener, which for tabs built by SwingCalendarTabViewV4 is that
        // view itself.
        tabListener.tabDidChange(this);
    }

    public void setSelectedEvent(String selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    public SwingCalendarTabItem getTabItem() {
        return tabItem;
    }

    public String getSelectedEvent() {
        return selectedEvent;
    }

    public SwingCalendarTabsListenerV4 getTabListener() {
        return tabListener;
    }

    public void setTabListener(SwingCalendarTabsListenerV4 tabListener) {
        this.tabListener = tabListener;
    }
}
