/*
 * Builds one list row with a 38 dp icon on the left, a text label to its right and, on request, a
 * badge that overlaps the icon's right edge. The constructor lays out the icon and label once.
 * setText, setImage and setNotification then change the content and ask for a redraw. The badge is
 * created only on the first non-empty notification; after that it is only hidden, or shown and
 * given new text, so the row never holds more than one badge.
 */
package oblaVex.swingShell.forms.swingShellActionMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * TABLE_CELL for tableView
 */
public class SwingShellUIElementCell extends RelativeLayout {

	private ImageView img;
	private TextView label;
	/**
	 * Read in the constructor to pick the label font, and again when the badge is built to pick
	 * its text size.
	 */
	private SwingUITheme uiTheme;
	/**
	 * Null until setNotification first gets a non-empty string; it is kept afterwards, even while
	 * hidden.
	 */
	private SwingShellUINotificationView notificationView;

	public SwingShellUIElementCell(SwingUITheme theme, Context context) {
		super(context);

		// Set listview layout params (with Fill_Parent)
		this.setLayoutParams(
				new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		this.setBackgroundColor(Color.TRANSPARENT);
		this.uiTheme = theme;

		this.img = new ImageView(context);
		// The id is required because both the label and the badge are placed with RIGHT_OF
		// relative to this view.
		this.img.setId(R.id.swingshelluielementcell_img);
		this.label = new TextView(context, null, android.R.attr.itemTextAppearance);
		this.label.setGravity(Gravity.START);
		this.label.setBackgroundColor(Color.TRANSPARENT);
		this.label.setTextColor(Color.BLACK);
		// Only the weavy design replaces the default text appearance with the regular font at 16
		// sp.
		if (this.uiTheme.isDesignWeavy()) {
			this.label.setTypeface(SwingFontManager.DEFAULT_REGULAR);
			this.label.setTextSize(SwingConvert.spFontSize(16));
		}

		this.label.setId(R.id.swingshelluielementcell_label);

		// 38 dp is converted to pixels for the current density, so the icon box stays square on
		// any screen.
		RelativeLayout.LayoutParams imgFrame = new RelativeLayout.LayoutParams(
				SwingConvert.dpValueOf(38, this.getContext()), SwingConvert.dpValueOf(38, this.getContext()));
		imgFrame.addRule(RelativeLayout.CENTER_VERTICAL);
		imgFrame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgFrame.leftMargin = SwingConvert.dpValueOf(15, context);
		imgFrame.topMargin = SwingConvert.dpValueOf(10, context);
		imgFrame.bottomMargin = SwingConvert.dpValueOf(10, context);

		RelativeLayout.LayoutParams labelFrame = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelFrame.addRule(RelativeLayout.CENTER_VERTICAL);
		labelFrame.addRule(RelativeLayout.RIGHT_OF, R.id.swingshelluielementcell_img);
		labelFrame.leftMargin = SwingConvert.dpValueOf(15, context);
		labelFrame.topMargin = SwingConvert.dpValueOf(10, context);
		labelFrame.bottomMargin = SwingConvert.dpValueOf(10, context);

		this.img.setLayoutParams(imgFrame);
		this.label.setLayoutParams(labelFrame);
		this.addView(this.img);
		this.addView(this.label);
	}

	public void setText(String text) {
		this.label.setText(text);
		this.postInvalidate();
	}

	public void setImage(Bitmap image) {
		this.img.setImageBitmap(image);
		this.postInvalidate();
	}

	/**
	 * A null or empty string hides an existing badge and otherwise does nothing. A non-empty
	 * string either creates the badge or shows the existing one with the new text.
	 */
	public void setNotification(String notification) {
		if (notification != null && notification.length() > 0) {
			if (this.notificationView == null) {
				// The badge text size is 14 dp in the weavy design and 16 dp otherwise, converted
				// to pixels.
				this.notificationView = new SwingShellUINotificationView(this.getContext(), notification,
						SwingFontManager.DEFAULT_BOLD,
						SwingConvert.dpValueOf((this.uiTheme.isDesignWeavy()) ? 14 : 16, this.getContext()),
						this.uiTheme);

				RelativeLayout.LayoutParams notifFrame = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				notifFrame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				notifFrame.addRule(RelativeLayout.RIGHT_OF, R.id.swingshelluielementcell_img);
				notifFrame.topMargin = SwingConvert.dpValueOf(5, this.getContext());
				// The negative 30 dp left margin pulls the badge back over the 38 dp icon, so it
				// overlaps the icon's right part instead of sitting beside it.
				notifFrame.leftMargin = -SwingConvert.dpValueOf(30, this.getContext());
				this.notificationView.setLayoutParams(notifFrame);

				this.addView(this.notificationView);
			} else {
				this.notificationView.setVisibility(View.VISIBLE);
				this.notificationView.setText(notification);
			}
		} else {
			if (this.notificationView != null) {
				// GONE rather than INVISIBLE, so the hidden badge takes no layout space.
				this.notificationView.setVisibility(View.GONE);
			}
		}

		this.postInvalidate();
	}
}
