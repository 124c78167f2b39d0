/*
 * Builds and runs a popup of buttons for one grid column header: sort ascending or descending,
 * shrink or grow the width, auto-size this column or every column, and save or reset the width
 * preference. setHeaderDisplayConfig must run first, because it builds the single-row TableLayout
 * that onCreate later walks to attach this class as the click handler. onCreate then makes that
 * table the popup content. Clicks are forwarded to the listener. The save and reset buttons share
 * one slot, and only one of them is visible at a time: setListener and resetSavedButton choose
 * which one shows, based on whether the listener reports a stored preference.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.elratix.swingmobilelib.R;

import telroRo.swingButtonAutoBg.SwingButtonAutoBg;

import swingMain.classes.SwingAppliData;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;
import oblaVex.swingUtils.swingUIComponents.swingPopupWindow.SwingPopupWindow;

public class SwingUniSearchTableGridHeaderDisplayConfig extends SwingPopupWindow
		implements View.OnClickListener {

	/**
	 * Index of the column this popup acts on, set by setHeaderDisplayConfig or setColumnIndex.
	 */
	private int columnIndex;
	private String columnName;
	private SwingUniSearchTableGridHeaderDisplayConfigListener listener;
	private Context context;
	private SwingUITheme uiTheme;
	/**
	 * The padding is converted from dp to pixels in setHeaderDisplayConfig and reused in onCreate
	 * for the bottom padding of the last row.
	 */
	private int shapeFillingColor,headerConfigButtonPadding;
	/**
	 * Turns true as soon as any button group is built, so later groups drop their left margin.
	 */
	private boolean hasButton;
	
	//buttons
	private SwingButtonAutoBg btResizeMinus,btResizePlus,btResizeAuto,btResizeAutoAll,
							btResizeSave,btResizeSaved,
							btOrderAsc,btOrderDesc;
	/**
	 * Built by setHeaderDisplayConfig; onCreate logs an error and gives up if it is still null.
	 */
	private TableLayout layTable;
	
	public SwingUniSearchTableGridHeaderDisplayConfig(
				SwingAppliData swingAppli,View anchorView,SwingUniSearchTableViewGrid gridView,SwingUITheme swingUITheme) {
		super(anchorView);
		context=anchorView.getContext();
		uiTheme=swingUITheme;
		//control parameters
		if (uiTheme.isDesignWeavy()){
			shapeFillingColor = SwingConvert.stringToUIColor(
					uiTheme.themeControl("UniSearch").controlParameter(
							"Grid.Header.Config.Filling.Color", 
							"000000"),0);
		}
		else{
			shapeFillingColor = SwingConvert.stringToUIColor(
					uiTheme.themeControl("UniSearch").controlParameter(
							"Grid.HeaderConfig.Filling.Color", 
							"000000"),0);
		}
	}
	
	/**
	 * @param headerConfigListener the listener to set
	 */
	public void setListener(
			SwingUniSearchTableGridHeaderDisplayConfigListener headerConfigListener) {
		// This needs setHeaderDisplayConfig to have run with save true, because btResizeSave and
		// btResizeSaved are dereferenced here. An existing preference shows the filled "saved"
		// button and hides the plain save button.
		listener = headerConfigListener;
		if (listener!=null){
			boolean userPreference=listener.isUserPreferenceExists();
			btResizeSave.setVisibility((userPreference?View.GONE:View.VISIBLE));
			btResizeSaved.setVisibility((userPreference?View.VISIBLE:View.GONE));
		}
	}

	/**
	 * @return the columnIndex
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * @param sqlColumnIndex the columnIndex to set
	 */
	public void setColumnIndex(int sqlColumnIndex) {
		columnIndex = sqlColumnIndex;
	}
	
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return the hasButton
	 */
	public boolean isHasButton() {
		return hasButton;
	}

	/**
	 * @param havingButtons the hasButton to set
	 */
	public void setHasButton(boolean havingButtons) {
		hasButton = havingButtons;
	}

	/**
	 * Set Different Buttons of the header
	 * @param sqlCol
	 * @param minusAndPlus
	 * @param auto
	 * @param save
	 * @param order
	 * @param colName
	 */
	public void setHeaderDisplayConfig(
											final int sqlCol,final boolean minusAndPlus,
											final boolean auto,final boolean save,final boolean order,
											final String colName){
		// The method builds the whole button table from the four flags, then calls create(); it
		// rebuilds layTable on each call.
		columnIndex=sqlCol;
		columnName=colName;
		//parameters
		SwingUIThemeControl uiCtrl=uiTheme.themeControl("UniSearch");
		// Each size is a dp number read from the theme, with a literal fallback when no control
		// exists. For example, the defaults at a density of 1 give 40px buttons, 10px padding and
		// a 20px arrow.
		int sqlButtonWidth=40;
		if (uiCtrl!=null)
			sqlButtonWidth=SwingConvert.stringToInteger(uiCtrl.controlParameter("Grid.Header.Config.Button.Width", "40"));
		int btnWidth=SwingConvert.dpValueOf(sqlButtonWidth, context);
		int sqlButtonHeight=40;
		if (uiCtrl!=null)
			sqlButtonHeight=SwingConvert.stringToInteger(uiCtrl.controlParameter("Grid.Header.Config.Button.Height", "40"));
		int btnHeight=SwingConvert.dpValueOf(sqlButtonHeight, context);
		int sqlButtonPadding=10;
		if (uiCtrl!=null)
			sqlButtonPadding=SwingConvert.stringToInteger(uiCtrl.controlParameter("Grid.Header.Config.Button.Padding", "10"));
		headerConfigButtonPadding=SwingConvert.dpValueOf(sqlButtonPadding, context);
		int sqlArrowHeight=20;
		if (uiCtrl!=null)
			sqlArrowHeight=SwingConvert.stringToInteger(uiCtrl.controlParameter("Grid.Header.Config.Arrow.Height", "20"));
		int arrowHeight=SwingConvert.dpValueOf(sqlArrowHeight, context);

		// Two buttons plus three paddings. With the defaults this is 80+30 = 110px, so the bounds
		// are 110 by 30.
		int maxWidth=(btnWidth*2)+(headerConfigButtonPadding*3);
		Rect bounds=new Rect();
		bounds.set(0, 0, maxWidth, arrowHeight+headerConfigButtonPadding);

		layTable=new TableLayout(context);
		layTable.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    	// Hardware acceleration is disabled on the table, most likely because of how this
	    	// background is drawn; keep the two calls together.
	    	layTable.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shadow_tree));
	    SwingDeviceInfo.disableHardwareAcceleration(layTable);
		TableRow layRow=null;
		// Every group is appended to the same TableRow in a fixed order (order, resize, auto,
		// save), so the popup is one horizontal strip.
		if (order){
			layRow=new TableRow(context);
			layRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			btOrderAsc=new SwingButtonAutoBg(context);
			TableRow.LayoutParams params = new TableRow.LayoutParams(btnWidth,btnHeight);
			// The first button in the row gets a left margin; every button gets top and right
			// margins and no bottom margin.
			params.setMargins(
					headerConfigButtonPadding, headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btOrderAsc.setLayoutParams(params);
			BitmapDrawable btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonOrderAsc");
			// When the theme has no image, a gray button with a short white text label is used
			// instead.
			if (btDrawable!=null)
				btOrderAsc.setBackgroundDrawable(btDrawable);
			else{
				btOrderAsc.setBackgroundColor(Color.GRAY);
				btOrderAsc.setTextColor(Color.WHITE);
				btOrderAsc.setText("A-z");
			}
			// The tag constants come from SwingUniSearchTableGridHeaderConfig, so other code can
			// identify the button's action from the view alone.
			btOrderAsc.setTag(SwingUniSearchTableGridHeaderConfig.ORDER_ASC);
			layRow.addView(btOrderAsc);
			btOrderDesc=new SwingButtonAutoBg(context);
			params = new TableRow.LayoutParams(btnWidth,btnHeight);
			params.setMargins(
					0, headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btOrderDesc.setLayoutParams(params);
			btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonOrderDesc");
			if (btDrawable!=null)
				btOrderDesc.setBackgroundDrawable(btDrawable);
			else{
				btOrderDesc.setBackgroundColor(Color.GRAY);
				btOrderDesc.setTextColor(Color.WHITE);
				btOrderDesc.setText("z-A");
			}
			btOrderDesc.setTag(SwingUniSearchTableGridHeaderConfig.ORDER_DESC);
			layRow.addView(btOrderDesc);
			hasButton=true;
		}
		if (minusAndPlus){
			if(layRow==null){
				layRow=new TableRow(context);
				layRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			btResizeMinus=new SwingButtonAutoBg(context);
			TableRow.LayoutParams params = new TableRow.LayoutParams(btnWidth,btnHeight);
			// If an earlier group already added buttons, the left margin is 0, because the
			// previous button's right margin already gives the gap.
			params.setMargins(
					(hasButton?0:headerConfigButtonPadding), headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btResizeMinus.setLayoutParams(params);
			BitmapDrawable btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonResizeMinus");
			if (btDrawable!=null)
				btResizeMinus.setBackgroundDrawable(btDrawable);
			else{
				btResizeMinus.setBackgroundColor(Color.GRAY);
				btResizeMinus.setTextColor(Color.WHITE);
				btResizeMinus.setText("-");
			}
			btResizeMinus.setTag(SwingUniSearchTableGridHeaderConfig.WIDTH_MINUS);
			layRow.addView(btResizeMinus);
			btResizePlus=new SwingButtonAutoBg(context);
			params = new TableRow.LayoutParams(btnWidth,btnHeight);
			params.setMargins(
					0, headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btResizePlus.setLayoutParams(params);
			btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonResizePlus");
			if (btDrawable!=null)
				btResizePlus.setBackgroundDrawable(btDrawable);
			else{
				btResizePlus.setBackgroundColor(Color.GRAY);
				btResizePlus.setTextColor(Color.WHITE);
				btResizePlus.setText("+");
			}
			btResizePlus.setTag(SwingUniSearchTableGridHeaderConfig.WIDTH_PLUS);
			layRow.addView(btResizePlus);
			hasButton=true;
		}
		if (auto){
			if(layRow==null){
				layRow=new TableRow(context);
				layRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			btResizeAuto=new SwingButtonAutoBg(context);
			TableRow.LayoutParams params = new TableRow.LayoutParams(btnWidth,btnHeight);
			params.setMargins(
					(hasButton?0:headerConfigButtonPadding), headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btResizeAuto.setLayoutParams(params);
			BitmapDrawable btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonResizeAuto");
			if (btDrawable!=null)
				btResizeAuto.setBackgroundDrawable(btDrawable);
			else{
				btResizeAuto.setBackgroundColor(Color.GRAY);
				btResizeAuto.setTextColor(Color.WHITE);
				btResizeAuto.setText("Auto");
			}
			btResizeAuto.setTag(SwingUniSearchTableGridHeaderConfig.WIDTH_AUTO);
			layRow.addView(btResizeAuto);
			btResizeAutoAll=new SwingButtonAutoBg(context);
			params = new TableRow.LayoutParams(btnWidth,btnHeight);
			params.setMargins(
					0, headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btResizeAutoAll.setLayoutParams(params);
			btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonResizeAutoAll");
			if (btDrawable!=null)
				btResizeAutoAll.setBackgroundDrawable(btDrawable);
			else{
				btResizeAutoAll.setBackgroundColor(Color.GRAY);
				btResizeAutoAll.setTextColor(Color.WHITE);
				btResizeAutoAll.setText("All");
			}
			btResizeAutoAll.setTag(SwingUniSearchTableGridHeaderConfig.WIDTH_AUTO_ALL);
			layRow.addView(btResizeAutoAll);
			hasButton=true;
		}
		if (save){
			if(layRow==null){
				layRow=new TableRow(context);
				layRow.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The save and reset buttons are both placed in one RelativeLayout with the same
			// layout params, so they overlap in a single cell; their visibility decides which one
			// is seen.
			RelativeLayout layRel=new RelativeLayout(context);
			btResizeSave=new SwingButtonAutoBg(context);
			TableRow.LayoutParams params = new TableRow.LayoutParams(btnWidth,btnHeight);
			params.setMargins(
					(hasButton?0:headerConfigButtonPadding), headerConfigButtonPadding, 
					headerConfigButtonPadding, 0);
			btResizeSave.setLayoutParams(params);
			BitmapDrawable btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonFavorite");
			if (btDrawable!=null)
				btResizeSave.setBackgroundDrawable(btDrawable);
			else{
				btResizeSave.setBackgroundColor(Color.GRAY);
				btResizeSave.setTextColor(Color.WHITE);
				btResizeSave.setText("Save");
			}
			btResizeSave.setTag(SwingUniSearchTableGridHeaderConfig.WIDTH_SAVE);
			layRel.addView(btResizeSave);
			btResizeSaved=new SwingButtonAutoBg(context);
			btResizeSaved.setLayoutParams(params);
			btDrawable=uiTheme.themeImageDrawable("UniSearchGridHeaderButtonFavoriteFull");
			if (btDrawable!=null)
				btResizeSaved.setBackgroundDrawable(btDrawable);
			else{
				btResizeSaved.setBackgroundColor(Color.GRAY);
				btResizeSaved.setTextColor(Color.WHITE);
				btResizeSaved.setText("Reset");
			}
			btResizeSaved.setTag(SwingUniSearchTableGridHeaderConfig.WIDTH_RESET);
			layRel.addView(btResizeSaved);
			layRow.addView(layRel);
			hasButton=true;
		}

		if (layRow!=null)
			layTable.addView(layRow);
		// Called only after layTable is complete, because onCreate reads layTable.
		create();
	}

	@Override
	protected void onCreate() {
		// Walks every TableRow, and inside each row it also walks any RelativeLayout, because the
		// save and reset buttons sit one level deeper than the other buttons.
		int cntCol=0;int row=0;
		if (layTable==null){
			Log.e("SwingMobile", "[SwingUniSearchTableGridHeaderDisplayConfig]{@onCreate} LayoutTable is not defined !");
			return;
		}
		int cntRow=layTable.getChildCount();
		for(row=0;row<cntRow;row++){
			View mRow=layTable.getChildAt(row);
			if (!(mRow instanceof TableRow))
				continue;
			TableRow tabRow=(TableRow)mRow;
			cntCol=tabRow.getChildCount();
			for(int col=0;col<cntCol;col++){
				mRow=tabRow.getChildAt(col);
				if (mRow instanceof Button){
					Button btn=(Button)mRow;
					btn.setOnClickListener(this);
				}
				else if (mRow instanceof RelativeLayout){
					RelativeLayout layRel=(RelativeLayout)mRow;
					int cntChild=layRel.getChildCount();
					for(int colChild=0;colChild<cntChild;colChild++){
						View mRowChild=layRel.getChildAt(colChild);
						if (mRowChild instanceof Button){
							Button btn=(Button)mRowChild;
							btn.setOnClickListener(this);
						}
					}
				}
			}
			// Buttons have no bottom margin, so the last row gets bottom padding to balance the
			// top margin.
			if (row==(cntRow-1))
				tabRow.setPadding(0, 0, 0, headerConfigButtonPadding);
		}
		setContentView(layTable);
	}
	
	/**
	 * Draws a box with a triangular notch pointing up from its top edge. The stroke is always
	 * drawn, but the fill is drawn only on software canvases.
	 */
	private class ArrowShapeDrawable extends ShapeDrawable{
		
		private Paint fillpaint, strokepaint;
		private int bottomArrow;
	    private Context context;

	    public ArrowShapeDrawable(Shape s,int sizeStroke, int colStroke,Context cxt) {
	        super(s);
	        context=cxt;
	        // The notch height is 16dp, and the box body starts at this y value.
	        this.bottomArrow=SwingConvert.dpValueOf(16,context);
	        fillpaint = this.getPaint();
	        strokepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        strokepaint.setStyle(Paint.Style.STROKE);
	        strokepaint.setStrokeWidth(sizeStroke);
	        strokepaint.setColor(colStroke);
	    }
	    
	    public int getBottomArrow() {
			return bottomArrow;
		}
	    
	    @Override
	    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
	        Path p = new Path();
	        // The notch width is about 4/3 of its height. At a density of 1: (int)(16×0.6666667×2)
	        // = 21.
	        int arrowLength = (int) (this.bottomArrow * 0.6666667f * 2.0f);
	        int dpLength=SwingConvert.dpValueOf(12, context);
	        
	        //start at bottom left
	        p.moveTo(0, this.bottomArrow);
	        // Trace at a density of 1: from (12,16) up to the tip at (12+10, 0) = (22,0), then
	        // down to (32,16). arrowLength/2 uses integer division, so 21 becomes 10.
	        p.lineTo(dpLength, this.bottomArrow);
	        p.lineTo(dpLength+(arrowLength/2), 0);
	        p.lineTo(dpLength+(arrowLength/2)+(arrowLength/2), this.bottomArrow);
	        //end at the bottom right
	        p.lineTo(canvas.getWidth(), this.bottomArrow);
	        p.lineTo(canvas.getWidth(), canvas.getHeight());
	        p.lineTo(0, canvas.getHeight());
	        p.lineTo(0,this.bottomArrow);
	        //this closes the outline
	        p.close();

	        // the fill is only drawn on software canvases
	        if (!SwingDeviceInfo.isHardwareAccelerated(canvas)){
	        	canvas.save();
	        	// The clip keeps drawPaint inside the outline; save and restore undo the clip
	        	// before the stroke is drawn.
	        	canvas.clipPath(p);
	        	// Bg of the shape
	        	canvas.drawPaint(fillpaint);
	        	canvas.restore();
	        }

	        canvas.drawPath(p, strokepaint);
	    }
	}

	@Override
	public void onClick(View elView) {
		// Each button is matched by identity against the fields, so buttons that were never built
		// (null) never match a real view.
		if (listener!=null){
			if (elView==btResizeMinus){
				listener.onMinusButtonClick(btResizeMinus);
			}
			else if (elView==btResizePlus)
				listener.onPlusButtonClick(btResizePlus);
			else if (elView==btResizeAuto)
				listener.onAutoButtonClick(btResizeAuto);
			else if (elView==btResizeAutoAll)
				listener.onAutoAllButtonClick(btResizeAutoAll);
			else if (elView==btResizeSave){
				// The popup closes only when the listener returns true; otherwise it stays open.
				if (listener.onSaveButtonClick(btResizeSave))
					dismiss();
			}
			else if (elView==btResizeSaved){
				if (listener.onSavedButtonClick(btResizeSaved))
					dismiss();
			}
			else if (elView==btOrderAsc)
				listener.onOrderAscButtonClick(btOrderAsc);
			else if (elView==btOrderDesc)
				listener.onOrderDescButtonClick(btOrderDesc);
		}
		// Any width change drops a saved preference. The order buttons do not.
		if (elView==btResizeAuto||elView==btResizeAutoAll||elView==btResizeMinus||elView==btResizePlus)
			resetSavedButton();
		// The auto buttons always close the popup. The minus and plus buttons keep it open for
		// repeated steps.
		if (elView==btResizeAuto||elView==btResizeAutoAll)
			dismiss();
	}
	
	private void resetSavedButton(){
		// This only acts when the reset button is showing. The visibility swaps back to the save
		// button only if the listener accepts the reset.
		if (btResizeSaved!=null&&btResizeSaved.getVisibility()==View.VISIBLE){
			if (listener.onSavedButtonClick(btResizeSaved)){
				btResizeSave.setVisibility(View.VISIBLE);
				btResizeSaved.setVisibility(View.GONE);
			}
		}		
	}
}
