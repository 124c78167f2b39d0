/*
 * Builds a rounded, bordered panel that shows one input row per multi-criteria entry of a search
 * query in a scrolling column, with a toggle button and a search button beneath it. The
 * constructor first lays out the fixed controls, then fills the column from the query and takes a
 * first snapshot of every row into a map keyed by criteria code. The search button refreshes that
 * snapshot before it notifies the listener, and loadCriterias writes the snapshot back into the
 * rows. A separate backup and rollback pair hands off to each row's own saved state.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import telroRo.swingButton.forms.SwingButton;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingTextBox.forms.SwingTextBox;

import swingMain.classes.SwingAppliData;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQuery;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryCriteria;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDeviceInfo;

public class SwingUniSearchMultiCriteriaView extends SwingControlView
  {
    
    // CLASS
    private class CustomBorderShapeDrawable extends ShapeDrawable
      {
        /**
         * Kept as a float so the half-width inset in onDraw keeps its fraction; a width of 1 gives
         * an inset of 0.5.
         */
        float strokeWidth;
        Paint fillpaint, strokepaint;

          /**
           * The fill paint is the drawable's own paint, and the stroke paint starts as a copy of
           * it, so both share its starting settings before the stroke gets its own style, width
           * and color.
           */
          public CustomBorderShapeDrawable (Shape s, int strokeWidth, int strokeColor)
            {
              super(s);
              fillpaint = this.getPaint();
              strokepaint = new Paint(fillpaint);
              strokepaint.setStyle(Paint.Style.STROKE);
              this.strokeWidth = strokeWidth;
              strokepaint.setStrokeWidth(strokeWidth);
              strokepaint.setColor(strokeColor);
            }

          public void setFillColor(int argb)
            {
              fillpaint.setColor(argb);
            }

          @Override
          protected void onDraw (Shape shape, Canvas canvas, Paint paint)
            {
              shape.draw(canvas, strokepaint); // Stroke border BEFORE...
              shape.resize(canvas.getWidth(), canvas.getHeight());  // ... resizing shape to draw the fill inside the border
              shape.draw(canvas, paint); // Draw the fill

              // Maps the full canvas onto a rectangle inset by half the stroke width on each side,
              // so the second border pass, whose stroke is centred on the outline, stays inside
              // the bounds; with width 1 on a 200 by 100 canvas the target runs from 0.5,0.5 to
              // 199.5,99.5.
              Matrix m = new Matrix();
              m.setRectToRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), 
                              new RectF(strokeWidth/2, strokeWidth/2, canvas.getWidth()-(strokeWidth/2), canvas.getHeight()-(strokeWidth/2)), Matrix.ScaleToFit.FILL);
              canvas.concat(m);
              // Redraws the border after the fill, which was painted over the first border pass.
              shape.draw(canvas, strokepaint);
            }
      }
    
    
    /**
     * Applies the current checkingState to every row, then flips it and swaps the icon.
     * checkingState starts false and the icon starts as UniSearchIconUncheckAll, so the first tap
     * deactivates all rows and shows UniSearchIconCheckAll, and the next tap activates them again.
     */
    private class btCheckUncheckClickListener implements View.OnClickListener
      {
        @Override
        public void onClick (View view)
          {
            // sélectionne tou
            for (SwingUniSearchCriteriaView criteriaView : criteriaViews)
              {
                criteriaView.changeCriteriaActivation(checkingState);
              }
            
            // change state
            checkingState = ! checkingState;
            btCheckUncheck.setImageDrawable(appliData.getUITheme().themeImageDrawable(checkingState ? "UniSearchIconCheckAll" : "UniSearchIconUncheckAll"));
          }
      }
    
    
    /**
     * Saves first, so the criterias snapshot holds what the user entered by the time the listener
     * runs; with no listener set, only the save happens.
     */
    private class btSearchClickListener implements View.OnClickListener
      {
        @Override
        public void onClick (View view)
          {
            // sauvegarde les données
            saveCriterias();
            
            // appelle la fonction de la view parente
            if (listener != null)
              {
                listener.multiCriteriaDidSearch();
              }
          }
      }

    
    // ID
    private static final int ID_BT_CHECK_UNCHECK = 1;
    /**
     * The RelativeLayout rules below place both buttons by ID_LAYOUT_SCROLL and the search button
     * also by ID_BT_CHECK_UNCHECK, so these ids must stay distinct.
     */
    private static final int ID_BT_SEARCH = 2;
    private static final int ID_LAYOUT_ITEMS = 3;
    private static final int ID_LAYOUT_SCROLL = 4;
    
    
    // ATTRIBUT
    private SwingAppliData appliData;
    private SwingUniSearchQuery uniSearchQuery;
    private SwingUniSearchMultiCriteriaListener listener;
    
    /**
     * Rows in the query's order of multi-criteria entries, filled once in displayCriterias;
     * nothing in this class removes or adds rows later.
     */
    private ArrayList<SwingUniSearchCriteriaView> criteriaViews = new ArrayList<SwingUniSearchCriteriaView>();    
    /**
     * Snapshot of each row's filter value, activation and operator, keyed by criteria code; two
     * rows with the same code share one entry, and the later row's values win.
     */
    private HashMap<String, SwingUniSearchCriteria> criterias = new HashMap<String, SwingUniSearchCriteria>();
    
    
    // LAYOUT
    private ImageButton btCheckUncheck;
    private LinearLayout itemsWrapper;
    
    
    // DATA
    private boolean checkingState;
    
    
    
//  CONSTRUCTEUR
    public SwingUniSearchMultiCriteriaView (Context context, SwingAppliData pAppliData, SwingUniSearchQuery pQuery)
      {
        super(context);

        // Both fields must be set before the layout calls, which read appliData for the theme and
        // uniSearchQuery for the rows; initDisplay must come before displayCriterias because it
        // creates itemsWrapper.
        appliData = pAppliData;
        uniSearchQuery = pQuery;
        
        // designe le layout
        initDisplay();
        
        // affiche les critères
        displayCriterias();
      }
    
    
    
    // INITIALISATION
    private void initDisplay ()
      {
        // fond
        float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
        // The eight radii give x and y for each of the four corners, all 10; the border is 1 wide
        // in an opaque grey around a white fill.
        CustomBorderShapeDrawable background = new CustomBorderShapeDrawable(new RoundRectShape(outerR, null, null), 1, Color.argb(255, 150, 150, 150));
        background.setFillColor(Color.WHITE);
        setBackgroundDrawable(background);
        
        // paddinf
        setPadding(5, 5, 5, 5);
        
        // items wrapper
        itemsWrapper = new LinearLayout(getContext());
        itemsWrapper.setId(ID_LAYOUT_ITEMS);
        FrameLayout.LayoutParams itemsWrapperParams = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        itemsWrapper.setLayoutParams(itemsWrapperParams);
        itemsWrapper.setOrientation(LinearLayout.VERTICAL);

        // scroll view
        ScrollView scroll = new ScrollView(getContext());
        scroll.setId(ID_LAYOUT_SCROLL);
        // The scroll area's height is the screen height minus SwingConvert.dpValueOf(180); for a
        // 1920-pixel screen where that call returns 540, the list gets 1380 and the buttons sit in
        // the rest.
        WindowManager wm = (WindowManager) appliData.getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = SwingDeviceInfo.getScreenHeight(wm);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenHeight - SwingConvert.dpValueOf(180, getContext()));
        scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scroll.setLayoutParams(scrollParams);
        scroll.addView(itemsWrapper);
        addView(scroll);
        
        // bouton check/uncheck
        btCheckUncheck = new ImageButton(getContext());
        btCheckUncheck.setId(ID_BT_CHECK_UNCHECK);
        btCheckUncheck.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams btCheckUncheckParams = new RelativeLayout.LayoutParams(SwingConvert.dpValueOf(50, getContext()), SwingConvert.dpValueOf(50, getContext()));
        // Both buttons anchor below the scroll view, so they stay under the list whatever its
        // content.
        btCheckUncheckParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_SCROLL);
        btCheckUncheckParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btCheckUncheckParams.leftMargin = SwingConvert.dpValueOf(5, getContext());
        btCheckUncheckParams.topMargin = SwingConvert.dpValueOf(15, getContext());
        btCheckUncheck.setLayoutParams(btCheckUncheckParams);
        // This first icon matches checkingState starting false, when the next tap unchecks all
        // rows.
        btCheckUncheck.setImageDrawable(appliData.getUITheme().themeImageDrawable("UniSearchIconUncheckAll"));
        btCheckUncheck.setBackgroundDrawable(null);
        btCheckUncheck.setOnClickListener(new btCheckUncheckClickListener());
        addView(btCheckUncheck);
        
        // bouton SEARCH
        SwingButton btSearch = new SwingButton(getContext(), appliData.getUITheme(), appliData.getApplication(), appliData);
        btSearch.setId(ID_BT_SEARCH);
        btSearch.setModel(1);
        RelativeLayout.LayoutParams btSearchParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, SwingConvert.dpValueOf(40, getContext()));
        // Stretches between the toggle button and the right edge; alignWithParent makes the parent
        // the anchor if a referenced sibling cannot be found.
        btSearchParams.addRule(RelativeLayout.RIGHT_OF, ID_BT_CHECK_UNCHECK);
        btSearchParams.addRule(RelativeLayout.BELOW, ID_LAYOUT_SCROLL);
        btSearchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btSearchParams.topMargin = SwingConvert.dpValueOf(15, getContext());
        btSearchParams.bottomMargin = SwingConvert.dpValueOf(6, getContext());
        btSearchParams.leftMargin = SwingConvert.dpValueOf(10, getContext());
        btSearchParams.rightMargin = SwingConvert.dpValueOf(10, getContext());
        btSearchParams.alignWithParent = true;
        btSearch.setLayoutParams(btSearchParams);
        btSearch.setText(SwingLanguage.getInstance().getTextWithKey("SwingUniSearchMultiCriteriaView_btSearch",SwingLanguageKeys.App_OK));
        // Both branches center this view's gravity; only JELLY_BEAN or later also sets the
        // button's text alignment.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
          {
            setGravity(Gravity.CENTER);
          }
        else
          {
            btSearch.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            setGravity(Gravity.CENTER);
          }
        btSearch.setPadding(0, 0, 0, 0);
        btSearch.setOnClickListener(new btSearchClickListener());
        // The Weavy design gets a fixed fill color and white text; other designs keep the button's
        // default look.
        if (appliData.getUITheme().isDesignWeavy())
          {
            btSearch.setCornerRadius(Color.parseColor("#F96224"), null, 0, null, null, null, null);
            btSearch.setTextColor(Color.WHITE);
          }
        addView(btSearch);
      }
    
    
    /**
     * Builds one row per multi-criteria entry of the query and skips the rest; with a null query
     * no rows are built and the closing save leaves criterias empty.
     */
    private void displayCriterias ()
      {
        // multi critères de la query
        if (uniSearchQuery != null)
          {
            for (SwingUniSearchQueryCriteria queryCriteria : uniSearchQuery.getCriterias())
              {
                // uniquement si c'est un multi critères
                if (queryCriteria.isMultiCriteria() == true)
                  {
                    // créer la vue
                    SwingUniSearchCriteriaView criteriaView = new SwingUniSearchCriteriaView(getContext(), appliData, queryCriteria);
                    
                    // initialise la taille du layout
                    LinearLayout.LayoutParams criteriaViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Rows get a top margin but no bottom margin, so the gap between rows comes
                    // only from each row's top margin.
                    criteriaViewParams.setMargins(10, 10, 10, 0);
                    criteriaView.setLayoutParams(criteriaViewParams);
                    
                    // input control
                    View inputView = criteriaView.getInputControl();
                    if (inputView instanceof SwingComboBox)
                      { 
                        ((SwingComboBox) inputView).setOnClickListener(this);  
                      }
                    else if (inputView instanceof SwingDateTimePicker)
                      { 
                        ((SwingDateTimePicker) inputView).setOnClickListener(this);   
                      }
                    else if (inputView instanceof SwingNumericUpDown)
                      { 
                        ((SwingNumericUpDown) inputView).setOnClickListener(this); 
                      }
                    else if (inputView instanceof SwingTextBox)
                      { 
                        ((SwingTextBox) inputView).setOnClickListener(this); 
                      }
                    
                    // ajoute la vue à la liste
                    itemsWrapper.addView(criteriaView);
                    criteriaViews.add(criteriaView);
                  }
              }
          }
        
        // backups les critères
        saveCriterias();
      }
    
    
    // GETTER
    public SwingUniSearchCriteriaView criteriaViewWithQueryCriteria (SwingUniSearchQueryCriteria pQueryCriteria)
      {
        // Matches by reference rather than equality, returning the first row whose criteria is the
        // very same object, or null when none is.
        if (criteriaViews != null)
          {
            for (SwingUniSearchCriteriaView criteriaView : criteriaViews)
              {
                if (criteriaView.getCriteria() == pQueryCriteria)
                  {
                    return criteriaView;
                  }
              }
          }
        
        return null;
      }
    
    
    // DATA
    private void saveCriterias ()
      {
        // Rebuilds the map from scratch on each call, replacing the previous snapshot that
        // loadCriterias would restore.
        criterias.clear();
        for (SwingUniSearchCriteriaView criteriaView : criteriaViews)
          {
            SwingUniSearchCriteria criteria = new SwingUniSearchCriteria();
            criteria.setFilterValue(criteriaView.getFilterValue());
            criteria.setActive(criteriaView.isCriteriaActive());
            criteria.setOperatorType(criteriaView.getOperatorType());
            criterias.put(criteriaView.getCriteria().getCriteriaCode(), criteria);
          }
      }
    
    /**
     * Relies on an entry for every row's code, which the constructor's first saveCriterias
     * provides since no rows are added later; values are applied as filter, then activation, then
     * operator.
     */
    public void loadCriterias ()
      {
        if (criteriaViews != null)
          {
            for (SwingUniSearchCriteriaView criteriaView : criteriaViews)
              {
                SwingUniSearchCriteria criteria = criterias.get(criteriaView.getCriteria().getCriteriaCode());
                criteriaView.changeCriteriaFilterValue(criteria.getFilterValue());
                criteriaView.changeCriteriaActivation(criteria.isActive());
                criteriaView.changeCriteriaOperator(criteria.getOperatorType());
              }
          }
      }
    
    /**
     * Hands off to each row's own backup, which is kept apart from the criterias map.
     */
    public void backupCriteria ()
      {
        if (criteriaViews != null)
          {
            for (SwingUniSearchCriteriaView criteriaView : criteriaViews)
              {
                criteriaView.backupCriteria();
              }
          }
      }
    
    /**
     * Returns each row to whatever it stored in its last backupCriteria call.
     */
    public void rollbackCriteria ()
      {
        if (criteriaViews != null)
          {
            for (SwingUniSearchCriteriaView criteriaView : criteriaViews)
              {
                criteriaView.rollbackCriteria();
              }
          }
      }

    
    // SETTER
    public void setListener (SwingUniSearchMultiCriteriaListener pListener)
      {
        // May be null; the search button then only saves.
        listener = pListener;
      }
    
  }
