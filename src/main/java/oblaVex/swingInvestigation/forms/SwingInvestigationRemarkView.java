/*
 * Shows a remark as a horizontal row: a 50 dp square icon followed by the comment text. The icon
 * switches between an empty and a filled theme image through updateRemarkIcon, and it can be taken
 * out of the row entirely.
 */
package oblaVex.swingInvestigation.forms;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUtils.SwingConvert;

public class SwingInvestigationRemarkView extends LinearLayout {
    private ImageView remarkIcon;
    private TextView commentTextview;
    private BitmapDrawable emptyBackground, filledBackground;
    
    public SwingInvestigationRemarkView(SwingAppliData appliData) {
        super(appliData.getActivity());
        
        // Both drawables are loaded before initRemarkIcon runs, because that method calls
        // updateRemarkIcon, which reads them.
        this.emptyBackground = appliData.getUITheme().themeImageDrawable("InvestigationButtonRemarkEmpty");
        this.filledBackground = appliData.getUITheme().themeImageDrawable("InvestigationButtonRemarkFilled");
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        
        this.initRemarkIcon();
        this.initCommentView();
    }
    
    private void initRemarkIcon() {
        this.remarkIcon = new ImageView(this.getContext());
        
        // The icon is a square of 50 dp converted to pixels for this context.
        int size = SwingConvert.dpValueOf(50, this.getContext());
        
        this.updateRemarkIcon(false);
        this.addView(this.remarkIcon, new LinearLayout.LayoutParams(size, size));
    }
    
    private void initCommentView() {
        this.commentTextview = new TextView(this.getContext());
        // The 10 dp left padding separates the text from the icon; the text fills the rest of the
        // row.
        this.commentTextview.setPadding(SwingConvert.dpValueOf(10, this.getContext()), 0, 0, 0);
        
        this.addView(this.commentTextview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    public void updateRemarkIcon(boolean filled) {
        if (filled) {
            this.remarkIcon.setImageDrawable(this.filledBackground);
        } else {
            this.remarkIcon.setImageDrawable(this.emptyBackground);
        }
    }
    
    /**
     * This only detaches the icon from the row; the field still holds it, so later
     * updateRemarkIcon calls run but show nothing.
     */
    public void removeRemarkButton() {
        this.removeView(this.remarkIcon);
    }
    
    public void setCommentValue(String text) {
        this.commentTextview.setText(text);
    }
    
}
