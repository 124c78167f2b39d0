/*
 * Renders a chart as an Android view group, configured by XML and filled by a SQL query. loadData
 * loads the category and each visible series, then derives the value ranges and grid step that the
 * axis-based draw methods scale by. In onDraw, drawAxis must run before the category and series
 * drawing, because it sets the origin, axis ends and category spacing they share. Each draw
 * rebuilds serieDataItems, the hit rectangles that gestures, category selection and drawText
 * search to select an item, fire events and queue a one-shot value label. showStat adds or
 * rebuilds the legend views and a no-data label.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingChart.classes.SwingChartConfig;
import telroRo.swingChart.classes.SwingChartDisplayAlignmentType;
import telroRo.swingChart.classes.SwingChartDrawTextParam;
import telroRo.swingChart.classes.SwingChartDrawingOrientationType;
import telroRo.swingChart.classes.SwingChartSerie;
import telroRo.swingChart.classes.SwingChartSerieDataDisplay;
import telroRo.swingChart.classes.SwingChartSerieDataItem;
import telroRo.swingChart.classes.SwingChartType;
import telroRo.swingChart.classes.SwingChartXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Acts as its own category-legend listener and gesture listener. The constructor installs a
 * gesture detector on itself as touch listener, so taps reach didMakeGesture and category picks
 * from the legend view reach categoryDidSelect.
 */
public class SwingChart extends SwingOutlineRelativeLayout implements SwingControlInterface, SwingChartCategoryListener, SwingGestureDetectorListener {
   private SwingAppliData appliData;
   private SwingDebug debug;
   private SwingControlProperties controlProperties;
   private SwingEventManager valueChangedEventManager;
   private SwingEventManager doubleTapEventManager;
   private int marginLeft;
   private int marginRight;
   private int marginTop;
   private int marginBottom;
   private int marginPie;
   private int marginMask;
   private int markSize;
   private int serieLegendHeight;
   private int categoryLegendWidth;
   private int categoryMinimumTextSpacing;
   private int lineColor;
   private int textColor;
   private int sectionFontSize;
   /**
    * Canvas save count used to roll back before the series are drawn. The value -1 means none is
    * recorded, and drawSeries and drawSerieDataValue only restore when it differs from -1.
    */
   private int drawSerieDataValueSaveCount;
   private boolean hasData;
   private boolean showAxis;
   private boolean showCategory;
   private boolean showCategoryLegend;
   /**
    * These flags force the next showSerieLegend or showCategoryLegend to remove and rebuild its
    * view. After a rebuild made while the frame still has zero width or height, the flag is left
    * true, so the view is built again once real sizes are known.
    */
   private boolean refreshUI_serieLegend;
   private boolean refreshUI_categoryLegend;
   private boolean drawSerieDataValue;
   /**
    * When set, the next drawSeries re-attaches each saved display in serieDataDisplayList to the
    * freshly drawn item that has the same series code and key.
    */
   private boolean refreshSerieDataDisplay;
   /**
    * Adds a lighter top face and a darker side face to vertical, non-cumulative bars. It is turned
    * off when the application runs in its V4 mode.
    */
   private boolean draw3d;
   /**
    * Makes the next onDraw call showStat exactly once. It is set after an automatic load and when
    * the view width changes after the first draw.
    */
   private boolean shouldDrawStats;
   /**
    * Data range over all visible series, as gathered by loadData. Both ends start at zero, so the
    * range always includes zero. For horizontal bar charts, X and Y are swapped after loading.
    */
   private double minimumSerieValueX;
   private double maximumSerieValueX;
   private double minimumSerieValueY;
   private double maximumSerieValueY;
   /**
    * Axis range widened by loadSerieSectionData to whole multiples of the section interval. Every
    * coordinate scaling on the axes divides a value by one of these.
    */
   private double minimumDisplayValueX;
   private double maximumDisplayValueX;
   private double minimumDisplayValueY;
   private double maximumDisplayValueY;
   /**
    * Grid step per axis from getSectionInterval, always a power of ten. Section lines are drawn at
    * each multiple of it that falls inside the display range.
    */
   private double sectionIntervalX;
   private double sectionIntervalY;
   /**
    * Pixel distance between neighbouring category ticks, set by drawAxis when categories are
    * shown. It runs along Y for horizontal charts and along X otherwise; bars, points and lines
    * all step by it.
    */
   private double categorySpacing;
   /**
    * Canvas of the draw pass in progress. All private draw methods paint onto it, so they only
    * work while onDraw is running.
    */
   private Canvas currentCanvas;
   private TextView lbNoData;
   /**
    * Size of the view at the last draw. Both stay zero until the first onDraw, and the legend
    * rebuild flags check for that zero.
    */
   private int frameWidth = 0;
   private int frameHeight = 0;
   private SwingChartConfig chartConfig;
   private SwingChartSerieLegendView serieLegendView;
   private SwingChartCategoryLegendView categoryLegendView;
   /**
    * A single pending value label and the hit rectangle it is placed against. drawSerieDataValue
    * consumes and clears both on the next draw.
    */
   private SwingChartSerieDataDisplay currentSerieDataDisplay;
   private RectF currentSerieItemDrawRect;
   private SwingChartSerieDataItem selectedSerieDataItem;
   /**
    * Hit rectangles, with series, key and value, for every data point drawn in the last pass. Each
    * drawSeries rebuilds the list, and gestures, categoryDidSelect and drawText look items up
    * here.
    */
   private ArrayList<SwingChartSerieDataItem> serieDataItems = new ArrayList<>();
   /**
    * Every value label queued since the last showStat, which clears the list.
    */
   private ArrayList<SwingChartSerieDataDisplay> serieDataDisplayList = new ArrayList<>();
   /**
    * Pixel position of value zero on both axes, set by drawAxis. For pie and mask charts it holds
    * the pie centre or the mask's top-left corner instead. drawAxis sets the four axis end points
    * alongside it.
    */
   private PointF originPoint;
   private PointF xStartPoint;
   private PointF xEndPoint;
   private PointF yStartPoint;
   private PointF yEndPoint;
   /**
    * Pie slices begin at this angle. Android arcs count degrees clockwise from three o'clock, so
    * -90 starts at twelve o'clock. Slice angles stored in data items are shifted by this value, so
    * they run from zero at the top.
    */
   private static float PIE_START_ANGLE = -90;

   public SwingChart(Context context, String xmlData, SwingAppliData appliData ) {
      super(context);
      this.appliData = appliData;
      SwingMobileApplication app = (SwingMobileApplication) appliData.getActivity().getApplicationContext();
      this.debug = app.getDebug();
      this.drawSerieDataValueSaveCount = -1;

      this.controlProperties = new SwingControlProperties();
      this.controlProperties.setSwControl(this);

      this.valueChangedEventManager = new SwingEventManager();
      this.doubleTapEventManager = new SwingEventManager();
      // The detector turns raw touches into single and double tap events delivered to
      // didMakeGesture.
      this.setOnTouchListener(new SwingGestureDetector(this, context));

      // RelativeLayout is a view group, and view groups skip onDraw unless this flag is cleared.
      // Without this call, nothing of the chart would be painted.
      this.setWillNotDraw(false);
      if (SwingMobileApplication.swingV4) {
         this.draw3d = false;
      }else{
         this.draw3d = true;
      }


      // Theme values and, with auto load, data are loaded only when the XML parses. On failure
      // chartConfig stays null, and onDraw guards its background step against that.
      if (loadConfiguration(xmlData)) {
         loadThemeParameters();

         //AUTO LOAD
         if (this.chartConfig.isAutoLoad()) {
            loadData();
            // Makes the first onDraw run showStat, so the legends or the no-data label are built
            // once the frame has a size.
            this.shouldDrawStats = true;
         }
      }

      // loadData does not touch these points. onDraw resets them on every pass, and drawAxis
      // replaces them.
      originPoint = new PointF();
      xStartPoint = new PointF();
      xEndPoint = new PointF();
      yStartPoint = new PointF();
      yEndPoint = new PointF();
   }

   /**
    * Drops the references to application data, control properties and the value-changed events.
    * onDraw, gestures and selection dereference these, so the control must not be drawn or touched
    * afterwards.
    */
   @Override
   public void release() {
      this.appliData = null;
      this.controlProperties = null;
      this.valueChangedEventManager = null;
   }

   /**
    * Both only schedule a redraw and recompute nothing; new data needs refreshDataDisplay.
    */
   @Override
   public void updateDisplay() {
      this.invalidate();
   }

   @Override
   public void updateFrame() {
      this.invalidate();
   }

   @Override
   public void updateValue() {
   }

   @Override
   public void viewActivation(boolean enableControl) {
   }


   /**
    * Called from the category legend with a category key. Every item drawn with that key is
    * selected in turn, one per series, so the last match ends as the selection. With processEvents
    * true, each match fires the double-tap event and no value-changed event; with false, one
    * value-changed event fires per match. Nothing happens when no item has been drawn for the key.
    */
   @Override
   public void categoryDidSelect(String primaryKeyValue, boolean processEvents) {
      for (SwingChartSerieDataItem dataItem : this.serieDataItems) {
         if (dataItem.getPrimaryKeyValue().equals(primaryKeyValue)) {
            this.setSelectedSerieDataItem(dataItem, !processEvents);
            if (processEvents) {
               //doubleTap
               this.doubleTapEventManager.setParams(this);
               this.doubleTapEventManager.callMethod();
            }
         }
      }
   }


      //########################################################
      //########################################################

   private void loadThemeParameters() {

      // Reads layout sizes and colours from the theme control named Chart. Each value has a
      // default that is used when the parameter is missing or no control is found; for example,
      // the left margin becomes 66 when no theme exists. Every size goes through
      // SwingConvert.dpValueOf before it is stored.
      SwingUIThemeControl control = this.appliData.getUITheme().themeControl("Chart");


      // The category receives the theme control even when it is null.
      this.chartConfig.getCategory().setThemeControl(control);

      int value = (control == null ? 4 : SwingConvert.stringToInteger(control.controlParameter("AxisChart.Margin.Top", "4")));
      this.marginTop = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 66 : SwingConvert.stringToInteger(control.controlParameter("AxisChart.Margin.Left", "66")));
      this.marginLeft = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 40 : SwingConvert.stringToInteger(control.controlParameter("AxisChart.Margin.Right", "40")));
      this.marginRight = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 96 : SwingConvert.stringToInteger(control.controlParameter("AxisChart.Margin.Bottom", "96")));
      this.marginBottom = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 20 : SwingConvert.stringToInteger(control.controlParameter("PieChart.Margin", "20")));
      this.marginPie = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 20 : SwingConvert.stringToInteger(control.controlParameter("MaskChart.Margin", "20")));
      this.marginMask = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 6 : SwingConvert.stringToInteger(control.controlParameter("PointChart.Mark.size", "6")));
      this.markSize = SwingConvert.dpValueOf(value, this.getContext());


      value = (control == null ? 64 : SwingConvert.stringToInteger(control.controlParameter("Serie.Legend.Height", "64")));
      this.serieLegendHeight = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 240 : SwingConvert.stringToInteger(control.controlParameter("Category.Legend.Width", "240")));
      this.categoryLegendWidth = SwingConvert.dpValueOf(value, this.getContext());

      value = (control == null ? 14 : SwingConvert.stringToInteger(control.controlParameter("Category.MinimumTextSpacing", "14")));
      this.categoryMinimumTextSpacing = SwingConvert.dpValueOf(value, this.getContext());


      value = (control == null ? 12 : SwingConvert.stringToInteger(control.controlParameter("Section.FontSize", "12")));
      this.sectionFontSize = SwingConvert.dpValueOf(value, this.getContext());


      // Colours arrive as strings. lineColor paints the axes, ticks and grid lines; textColor
      // paints section labels and is handed to both legends.
      String color = (control == null ? "CCCCCC" : control.controlParameter("Line.Color", "CCCCCC"));
      this.lineColor = SwingConvert.stringToUIColor(color);

      color = (control == null ? "FFFFFF" : control.controlParameter("Text.Color", "FFFFFF"));
      this.textColor = SwingConvert.stringToUIColor(color);
   }

      //########################################################
      //########################################################

   @Override
   public void onDraw(Canvas canvas) {
      // Draw order decides what overlaps what: background, then axes and section lines, category
      // ticks, series, and finally the queued value label on top. Axis, category and series are
      // drawn only after a load has found rows.
      super.onDraw(canvas);

      // A width change after the first draw schedules showStat and a category legend rebuild, so
      // the legends follow the new width. When a stats refresh is already pending, the rebuild
      // flag is not set here.
      if (!this.shouldDrawStats && this.frameWidth != this.getWidth()) {
         this.refreshUI_categoryLegend = true;
         this.shouldDrawStats = true;
      }

      this.frameWidth = this.getWidth();
      this.frameHeight = this.getHeight();

      this.controlProperties.setFrame(0, 0, this.frameWidth, this.frameHeight);

      this.currentCanvas = canvas;

      // Reset on every pass, so chart types that never call drawAxis start from zero points rather
      // than from the previous layout.
      this.originPoint.set(0, 0);
      this.xStartPoint.set(0, 0);
      this.xEndPoint.set(0, 0);
      this.yStartPoint.set(0, 0);
      this.yEndPoint.set(0, 0);

      // Only runs when a configuration loaded and names a background colour; drawColor fills the
      // whole canvas with it.
      if (this.chartConfig != null && this.chartConfig.getBackgroundColor() != null) {
         Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
         canvas.drawColor(this.chartConfig.getBackgroundColor());
         canvas.drawBitmap(bitmap, 0, 0, null);
      }

      if (this.shouldDrawStats) {
         // Cleared before showStat runs, because showStat adds or removes child views and posts
         // another invalidate.
         this.shouldDrawStats = false;
         showStat();
      }

      if (this.hasData) {
         if (this.showAxis) {
            drawAxis();
         }

         if (this.showCategory) {
            drawCategory();
         }

         drawSeries();
      }

      if (this.drawSerieDataValue) {
         drawSerieDataValue();
      }
   }

   /**
    * Places the origin where value zero falls and draws both axes. Example: a width of 1000 with
    * margins 66 and 40 leaves 894 px. With X shown from -100 to 300, the origin sits 100*894/400 =
    * 223.5 px right of the left margin, rounded to 224, so centerX is 289.5. The top of the plot
    * is marginTop plus the series legend height.
    */
   private void drawAxis() {
      if (this.currentCanvas != null) {
         Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         paint.setStyle(Paint.Style.STROKE);
         paint.setStrokeWidth(1);
         paint.setColor(this.lineColor);

         //####################
         // CALCULATING CENTER LINES
         //####################
         //MINIMUM X
         long offsetX = 0;
         if (this.minimumDisplayValueX < 0) {
            double value = -1 * this.minimumDisplayValueX;
            double proportion = (value * (this.frameWidth - this.marginLeft - this.marginRight)) / (this.maximumDisplayValueX - this.minimumDisplayValueX);
            offsetX = Math.round(proportion);
         }

         //X
         double x = this.marginLeft + offsetX;
         float centerX = (float) (x - 0.5);

         //MINIMUM Y
         long offsetY = 0;
         if (this.minimumDisplayValueY < 0) {
            double value = -1 * this.minimumDisplayValueY;
            // Y uses the same proportion over the plot height, which excludes the bottom margin,
            // the top margin and the series legend height. offsetY lifts the X axis above the
            // bottom margin when negative Y values are shown.
            double proportion = (value * (this.frameHeight - this.marginBottom - (this.marginTop + (this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0)))) / (this.maximumDisplayValueY - this.minimumDisplayValueY);
            offsetY = Math.round(proportion);
         }

         //Y
         double y = this.frameHeight - this.marginBottom - offsetY;
         float centerY = (float) (y);


         this.originPoint = new PointF(centerX, centerY);

         this.xStartPoint = new PointF(this.marginLeft, this.originPoint.y);
         this.xEndPoint = new PointF(this.frameWidth - this.marginRight, this.originPoint.y);
         this.yStartPoint = new PointF(this.originPoint.x, this.frameHeight - this.marginBottom);
         this.yEndPoint = new PointF(this.originPoint.x, this.marginTop + (this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0));

         // Each axis extends markSize past its start, left for X and down for Y, matching the tick
         // length that section lines overhang.
         this.currentCanvas.drawLine(this.xStartPoint.x - this.markSize, this.xStartPoint.y, this.xEndPoint.x, this.xEndPoint.y, paint);
         this.currentCanvas.drawLine(this.yStartPoint.x, this.yStartPoint.y + this.markSize, this.yEndPoint.x, this.yEndPoint.y, paint);


         //####################
         //DRAW ZERO
         //####################
         Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         textPaint.setTextSize(this.sectionFontSize);

         // The zero label sits 10 px left of the origin and one font height below it.
         float fontHeight = textPaint.descent() - textPaint.ascent();
         float fontWidth = textPaint.measureText("0");

         float textX = this.originPoint.x - fontWidth - 10;
         float textY = fontHeight;

         textX = Math.round(textX);
         textY = Math.round(this.originPoint.y + textY);

         PointF point = new PointF(textX, textY);
         textPaint.setColor(this.textColor);
         this.currentCanvas.drawText("0", point.x, point.y, textPaint);


         //##################################
         //   DRAW SECTION X LINES
         //##################################
         if (this.sectionIntervalX > 0) {
            // getSectionInterval always returns a positive power of ten, so these run whenever
            // loadSerieSectionData has run at least once.
            this.drawSectionX();
         }
         //##################################
         //   DRAW SECTION Y LINES
         //##################################
         if (this.sectionIntervalY > 0) {
            this.drawSectionY();
         }

         //######################################
         //   CALCULATE CATEGORY SPACING IF needed
         //######################################
         if (this.showCategory) {
            // Divides the length of the category axis by the label count. Horizontal orientation,
            // read from the first series, lays categories up the Y axis. Example: an X axis from
            // 290 to 960 with 10 labels gives 67 px per category. At least one series must exist.
            if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal) {
               this.categorySpacing = (this.originPoint.y - this.yEndPoint.y) / this.chartConfig.getCategory().getLabels().size();
            } else {
               this.categorySpacing = (this.xEndPoint.x - this.originPoint.x) / this.chartConfig.getCategory().getLabels().size();
            }
         }
      }
   }

   //##################################
   //   DRAW SECTION X LINES
   //##################################
   private void drawSectionX() {
      // Draws vertical grid lines with their value labels at each multiple of sectionIntervalX,
      // positive side first, then negative. The font height is measured once and passed down.
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(this.lineColor);
      paint.setStyle(Paint.Style.STROKE);

      Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setColor(this.textColor);
      textPaint.setTextSize(this.sectionFontSize);


      String displayMask = this.chartConfig.getDisplayMask();

      float fontHeight = textPaint.descent() - textPaint.ascent();
      this.drawSectionXPositive(paint, textPaint, fontHeight, displayMask);
      this.drawSectionXNegative(paint, textPaint, fontHeight, displayMask);
   }

   /**
    * Draws one line from the plot top to markSize below the X axis. The offset from the origin is
    * sectionValue times the span from the origin to the right end, divided by
    * maximumDisplayValueX, so negative values land left. Example: value 100, a 670 px span and
    * maximum 300 give 223.3, drawn 223 px right.
    */
   private void drawSectionX(double sectionValue, Paint paint, Paint textPaint, float fontHeight, String displayMask) {
      double proportion = sectionValue * (this.xEndPoint.x - this.originPoint.x);
      proportion = proportion / this.maximumDisplayValueX;

      double value = this.originPoint.x + Math.round(proportion);
      float x = (float) value;

      this.currentCanvas.drawLine(x, this.yEndPoint.y, x, this.originPoint.y + this.markSize, paint);

      double value2 = sectionValue;

      //###################
      // DRAW X AXIS SECTION VALUES
      //###################

      String valueStr = SwingConvert.doubleToString(value2);
      // The value goes through doubleToString, then through the configured display mask used as a
      // format string with the text as its argument, or unchanged when no mask is set.
      valueStr = String.format(displayMask == null ? "%s" : displayMask, valueStr);

      float fontWidth = textPaint.measureText(valueStr);

      // There are two anchors. The vertical one starts the upward-rotated text one text width
      // below the tick, so the text ends markSize plus 4 px under the axis, a third of the font
      // height right of the line. The horizontal one centres the text under the line, one font
      // height lower.
      float textX = fontHeight / 3;
      float textY = fontWidth;

      textX = x + textX;
      textY = Math.round(this.originPoint.y + textY + this.markSize + 4);


      float textXNull = (x - fontWidth / 2);
      float textYNull = Math.round(this.originPoint.y + fontHeight + this.markSize + 4);


      PointF point = new PointF(textX, textY);
      PointF pointNull = new PointF(textXNull, textYNull);


      this.drawTextVertical(valueStr, this.currentCanvas, point, pointNull, textPaint);
   }

   private void drawSectionXPositive(Paint paint, Paint textPaint, float fontHeight, String displayMask) {
      //###################
      // POSITIVE SECTIONS
      //###################
      double sectionValue = this.sectionIntervalX;
      // Stops after the last multiple not above maximumDisplayValueX. With interval 100 and
      // maximum 300, lines are drawn at 100, 200 and 300.
      while (sectionValue <= this.maximumDisplayValueX) {

         drawSectionX(sectionValue, paint, textPaint, fontHeight, displayMask);

         sectionValue = sectionValue + this.sectionIntervalX;
      }
   }

   private void drawSectionXNegative(Paint paint, Paint textPaint, float fontHeight, String displayMask) {
      //###################
      // NEGATIVE SECTIONS
      //###################
      double sectionValue = -this.sectionIntervalX;
      // Walks down from minus one interval to minimumDisplayValueX; when the minimum is zero, no
      // negative line is drawn.
      while (sectionValue >= this.minimumDisplayValueX) {
         drawSectionX(sectionValue, paint, textPaint, fontHeight, displayMask);

         sectionValue = sectionValue - this.sectionIntervalX;
      }
   }



   //##################################
   //   DRAW SECTION Y LINES
   //##################################
   private void drawSectionY() {
      // Horizontal counterpart of drawSectionX: lines across the plot and right-aligned labels
      // left of the Y axis, positive side first.
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(this.lineColor);
      paint.setStyle(Paint.Style.STROKE);

      Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setColor(this.textColor);
      textPaint.setTextSize(this.sectionFontSize);


      float fontHeight = textPaint.descent() - textPaint.ascent();
      String displayMask = this.chartConfig.getDisplayMask();

      this.drawSectionYPositive(paint, textPaint, fontHeight, displayMask);
      this.drawSectionYNegative(paint, textPaint, fontHeight, displayMask);
   }

   private void drawSectionYPositive(Paint paint, Paint textPaint, float fontHeight, String displayMask) {

      //###################
      // POSITIVE SECTIONS
      //###################

      double sectionValue = this.sectionIntervalY;
      // Each line's height above the origin is sectionValue times the span from the origin to the
      // top, divided by maximumDisplayValueY. Example: value 50 with a 200 px span and maximum 100
      // gives 100 px. The line starts markSize left of the Y axis and runs to the right end.
      while (sectionValue <= this.maximumDisplayValueY) {

         double proportion = sectionValue * (this.originPoint.y - this.yEndPoint.y);
         proportion = proportion / this.maximumDisplayValueY;

         double value = this.originPoint.y - Math.round(proportion);
         float y = (float) value;

         this.currentCanvas.drawLine(this.originPoint.x - this.markSize, y, this.xEndPoint.x, y, paint);

         //###################
         // DRAW Y AXIS SECTION VALUES
         //###################

         double value2 = sectionValue;
         String valueStr = SwingConvert.doubleToString(value2);
         valueStr = String.format(displayMask != null ? displayMask : "%s", valueStr);


         float fontWidth = textPaint.measureText(valueStr);


         // The label is right-aligned markSize plus 4 px left of the axis and lowered by half a
         // font height to centre it on the line.
         float textX = this.originPoint.x - fontWidth - this.markSize - 4;
         float textY = fontHeight / 2;

         textX = Math.round(textX);
         textY = y + textY;

         PointF point = new PointF(textX, textY);
         this.currentCanvas.drawText(valueStr, point.x, point.y, textPaint);


         sectionValue = sectionValue + this.sectionIntervalY;
      }
   }

   private void drawSectionYNegative(Paint paint, Paint textPaint, float fontHeight, String displayMask) {
      //###################
      // NEGATIVE SECTIONS
      //###################

      double sectionValue = -this.sectionIntervalY;
      // Below the origin, the span from the origin to the bottom is divided by
      // minimumDisplayValueY. Both factors are negative, so the offset comes out positive and is
      // added downward. Example: -50 with an 80 px span and minimum -100 lands 40 px below the
      // origin.
      while (sectionValue >= this.minimumDisplayValueY) {
         // Zero would coincide with the X axis and with the 0 label that drawAxis draws.
         if (sectionValue != 0) {

            double proportion = sectionValue * (this.yStartPoint.y - this.originPoint.y);
            proportion = proportion / this.minimumDisplayValueY;

            double value = this.originPoint.y + Math.round(proportion);
            float y = (float) value;

            this.currentCanvas.drawLine(this.originPoint.x - this.markSize, y, this.xEndPoint.x, y, paint);

            //###################
            // DRAW Y AXIS SECTION VALUES
            //###################

            String valueStr = SwingConvert.doubleToString(sectionValue);
            valueStr = String.format(displayMask != null ? displayMask : "%s", valueStr);


            float fontWidth = textPaint.measureText(valueStr);


            float textX = this.originPoint.x - fontWidth - this.markSize - 4;
            float textY = fontHeight / 2;

            textX = Math.round(textX);
            textY = y + textY;

            PointF point = new PointF(textX, textY);
            this.currentCanvas.drawText(valueStr, point.x, point.y, textPaint);
         }

         sectionValue = sectionValue - this.sectionIntervalY;
      }
   }


      //##################################
      //   DRAW CATEGORY
      //##################################

   private void drawCategory() {
      // Draws one tick per category label along the category axis, with the label in the space
      // that follows it, then a closing tick at the axis end. Labels are thinned against
      // categoryMinimumTextSpacing. Label text uses a fixed 11 dp size, not the section font size.
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);

      Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextSize(SwingConvert.dpValueOf(11, this.getContext()));


      if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal) {

         float fontHeight = textPaint.descent() - textPaint.ascent();
         float fontWidth;

         float x = this.originPoint.x;
         // With negative X values, the tick column moves further left of originPoint by
         // minimumDisplayValueX scaled against the positive span. Example: minimum -100, maximum
         // 300 and a 600 px span give 200 px to the left.
         if (this.minimumDisplayValueX < 0) {
            double proportion = this.minimumDisplayValueX * (this.xEndPoint.x - this.originPoint.x);
            proportion = proportion / this.maximumDisplayValueX;

            x = x + Math.round(proportion);
         }

         float y = this.originPoint.y;


         PointF p1;
         PointF p2;
         PointF labelPoint;

         boolean drawText = true;
         for (String value : this.chartConfig.getCategory().getLabels()) {
            paint.setColor(this.lineColor);

            //DRAW MARK
            p1 = new PointF(x, (float) Math.round(y) - 0.5f);
            p2 = new PointF(x - this.markSize, (float) Math.round(y) - 0.5f);

            this.currentCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);

            if (drawText) {


               fontHeight = textPaint.descent() - textPaint.ascent();
               fontWidth = textPaint.measureText(value);


               // The label is right-aligned 4 dp left of the tick and centred vertically halfway
               // to the next category above.
               float textX = p2.x - fontWidth - SwingConvert.dpValueOf(4, this.getContext());
               double textY = p2.y - (this.categorySpacing / 2.0) + (fontHeight / 2.0);

               labelPoint = new PointF(textX, (float) textY);

               textPaint.setColor(this.textColor);
               this.currentCanvas.drawText(value, labelPoint.x, labelPoint.y, textPaint);
            }

            y = (float) (y - this.categorySpacing);


            // Compares the distance from this tick to the next one, which is categorySpacing
            // within a pixel on every step. So unless the spacing is within a pixel of the
            // minimum, either every label is drawn or only the first.
            drawText = p2.y - y >= this.categoryMinimumTextSpacing;

         }

         //AXIS MAX CATEGORY LINE
         p1 = new PointF(x - 0.5f, this.yEndPoint.y);
         p2 = new PointF(x - this.markSize - 0.5f, this.yEndPoint.y);


         this.currentCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);

      } else {

         float fontHeight = textPaint.descent() - textPaint.ascent();
         float fontWidth;

         float x = this.originPoint.x;
         float y = this.originPoint.y;

         PointF p1;
         PointF p2;
         PointF labelPoint;
         PointF labelNull;

         boolean drawText = true;
         float previousLabelX = 0;
         for (String value : this.chartConfig.getCategory().getLabels()) {
            paint.setColor(this.lineColor);

            //DRAW MARK
            p1 = new PointF((float) Math.round(x) - 0.5f, y);
            // Ticks in this orientation hang markSize below the X axis.
            p2 = new PointF((float) Math.round(x) - 0.5f, y + this.markSize);

            this.currentCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);

            if (drawText) {

               fontWidth = textPaint.measureText(value);
               fontHeight = textPaint.descent() - textPaint.ascent();
               int textMargin = SwingConvert.dpValueOf(4, this.getContext());

               // The rotated label is anchored 4 dp above the bottom of the view and shifted half
               // a category right, so it sits between ticks. The horizontal anchor centres the
               // text in that space, four margins up.
               double textX = x + (this.categorySpacing / 2.0) + (fontHeight / 2.0);
               float textY = this.frameHeight - textMargin;

               labelPoint = new PointF(Math.round(textX), textY);


               double nullTextX = x + (this.categorySpacing / 2.0) - (fontWidth / 2.0);
               float nullTextY = this.frameHeight - textMargin * 4;

               labelNull = new PointF((float)Math.round(nullTextX), nullTextY);

               textPaint.setColor(this.textColor);
               this.drawTextVertical(value, this.currentCanvas, labelPoint, labelNull, textPaint);

               previousLabelX = x;
            }

            x = (float) (x + this.categorySpacing);


            // Distance is measured from the last tick that got a label, so crowded labels are
            // thinned rather than all dropped. Example: spacing 5 with minimum 14 labels every
            // third tick: at 0, 15 and 30.
            drawText = x - previousLabelX >= this.categoryMinimumTextSpacing;

         }

         //AXIS MAX CATEGORY LINE

         p1 = new PointF(this.xEndPoint.x - 0.5f, this.originPoint.y);
         // Closing tick at the right end of the X axis.
         p2 = new PointF(this.xEndPoint.x - 0.5f, this.originPoint.y + this.markSize);


         this.currentCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
      }

   }


      //##################################
      //   DRAW SERIE
      //##################################

   private void drawSeries() {
      // Paints every visible series by type: bars first, then lines, lines with marks, points,
      // then pie, mask and XY points, and finally average lines, so later kinds overlap earlier
      // ones. serieDataItems is emptied first, so hit tests only see what this pass drew.
      this.serieDataItems.clear();

      if (this.drawSerieDataValueSaveCount != -1) {
         this.currentCanvas.restoreToCount(this.drawSerieDataValueSaveCount);
         this.drawSerieDataValueSaveCount = -1;
      }

      int seriesCount = 0;
      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         if (serie.getChartType() == SwingChartType.Bar && serie.isVisible()) {
            seriesCount++;
         }
      }

      //Bar Serie is Flat, cumulated or splited!
      float barWidth = 35.0f;
      // Bars default to 35 px and shrink so that one bar more than the number of bar series fits
      // in each category. Example: 3 bar series in 100 px: 4*35 = 140 exceeds 100, so the width
      // becomes round(100/4) = 25.
      if ((seriesCount + 1) * barWidth > this.categorySpacing) {
         barWidth = Math.round(this.categorySpacing / (seriesCount + 1));
      }


      //If first serie is Bar drawing orientation the set is cumulated for all
      if (this.chartConfig.getSeries().get(0).getChartType() == SwingChartType.Bar && this.chartConfig.isCumulateSeries()) {
         if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal) {
            double startingPoint = this.originPoint.y - (this.categorySpacing / 2.0) + (barWidth / 2.0f);
            this.drawBarCumulativeSerieHorizontal(this.chartConfig.getSeries(), barWidth, (int) startingPoint);
         } else {
            double startingPoint = this.originPoint.x + (this.categorySpacing / 2.0) - (barWidth / 2.0f);
            this.drawBarCumulativeSerie(this.chartConfig.getSeries(), barWidth, (int) startingPoint);
         }
      } else {
         // Side-by-side bars: the group of seriesCount bars is centred in each category, and each
         // later bar series shifts by one bar width. Example: origin x 290, spacing 100 and three
         // 25 px bars: the first starts at 290+50-37.5, cut to 302, and the next at 327.
         int positiveSerieIndex = 0;
         int negativeSerieIndex = 0;
         //DRAW EVERY SERIES ITEMS
         //BAR
         for (SwingChartSerie serie : this.chartConfig.getSeries()) {
            if (serie.getChartType() == SwingChartType.Bar && serie.isVisible()) {
               if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal) {
                  // Horizontal groups are centred the same way along Y, each later series moving
                  // one bar width up.
                  double startingPoint = this.originPoint.y - (this.categorySpacing / 2.0) + (seriesCount * barWidth / 2);
                  startingPoint = startingPoint - negativeSerieIndex;
                  this.drawBarSerieHorizontal(serie, barWidth, (int) startingPoint);
                  negativeSerieIndex = (int) (negativeSerieIndex + barWidth);
               } else {
                  double startingPoint = this.originPoint.x + (this.categorySpacing / 2.0) - (seriesCount * barWidth / 2);
                  startingPoint = startingPoint + positiveSerieIndex;


                  this.drawBarSerie(serie, barWidth, (int) startingPoint);
                  positiveSerieIndex = (int) (positiveSerieIndex + barWidth);
               }
            }
         }
      }

      //LINE
      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         if (serie.getChartType() == SwingChartType.Line && serie.isVisible()) {
            this.drawLineSerie(serie);
         }
      }

      //LINE WITH MARKS
      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         if (serie.getChartType() == SwingChartType.LineWithMarks && serie.isVisible()) {
            this.drawLineWithMarksSerie(serie);
         }
      }

      //POINT
      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         if (serie.getChartType() == SwingChartType.Point && serie.isVisible()) {
            this.drawPointSerie(serie);
         }
      }

      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         if (serie.getChartType() == SwingChartType.Pie && serie.isVisible()) {
            this.drawPieSerie(serie);
         } else if (serie.getChartType() == SwingChartType.Mask && serie.isVisible()) {
            this.drawMaskSerie(serie);
         } else if (serie.getChartType() == SwingChartType.PointXY && serie.isVisible()) {
            this.drawPointXYSerie(serie);
         }
      }


      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         // Averages are drawn for every visible series except pie and mask, bars included.
         if (serie.getChartType() != SwingChartType.Pie && serie.getChartType() != SwingChartType.Mask && serie.isVisible()) {
            this.drawSerieAverage(serie);
         }
      }


      //LOAD PRE-SELECTED DISPLAY VALUES
      if (this.refreshSerieDataDisplay) {
         // Re-attaches saved labels to the new hit rectangles. The inner break stops at the first
         // matching item for each display, but the single current slot ends up holding the last
         // display that matched.
         this.refreshSerieDataDisplay = false;
         for (SwingChartSerieDataDisplay serieDataDisplay : this.serieDataDisplayList) {
            for (SwingChartSerieDataItem dataItem : this.serieDataItems) {
               if (dataItem.getSerie().getSerieCode().equals(serieDataDisplay.getSerieCode()) && dataItem.getPrimaryKeyValue().equals(serieDataDisplay.getPrimaryKey())) {
                  this.currentSerieDataDisplay = serieDataDisplay;
                  this.currentSerieItemDrawRect = dataItem.getDrawRect();
                  this.drawSerieDataValue = true;

                  this.invalidate();
                  break;
               }
            }
         }
      }
   }

   /**
    * Returns the data count of the first visible series, or 0 when no series is visible, in which
    * case the cumulative methods draw nothing.
    */
   private int firstVisibleSerieDataYSize(ArrayList<SwingChartSerie> series) {
      for (SwingChartSerie serie : series) {
         if (serie.isVisible()) {
            return serie.getDataY().size();
         }
      }
      return 0;
   }

   /**
    * Stacks the visible series per category, with positive values growing upward and negative ones
    * downward from the axis. Heights use the absolute value over maximumDisplayValueY. Example:
    * 10, 20 and -5 with maximum 40 and a 200 px span give 50 and 100 px above the axis, with tops
    * at 50 and 150 px, and 25 px below it. An item is recorded for every series and category, zero
    * values included.
    */
   private void drawBarCumulativeSerie(ArrayList<SwingChartSerie> series, float barWidth, int startingPoint) {
      float x = startingPoint;

      // The index range comes from the first visible serie, so every visible serie's data,
      // dynamic colors and category keys need an entry at each index.
      int dataYSize = firstVisibleSerieDataYSize(series);

      for (int i = 0; i < dataYSize; i++) {

         float positiveValue = 0, negativeValue = 0;

         for (SwingChartSerie serie : series) {
            if (!serie.isVisible()) {
               continue;
            }

            double yDataValue = serie.getDataY().get(i);

            Integer dynamicColor = serie.getDynamicColor().get(i);
            int color = dynamicColor != null ? dynamicColor : serie.getSerieColor();


            float yValue = 0;
            if (yDataValue != 0) {
               // maximumDisplayValueY and minimumDisplayValueY are already calculated
               // to be the interval of (without or with)display the serie

               double proportion = Math.abs(yDataValue) * (this.originPoint.y - this.yEndPoint.y);
               proportion = proportion / this.maximumDisplayValueY;

               yValue = Math.round(proportion);
            }


            float x2 = x + barWidth;

            // A positive rectangle sits on top of the running positive stack; a negative one hangs
            // from the running negative stack.
            RectF rectF = new RectF(x, this.originPoint.y - yValue - positiveValue, x2, this.originPoint.y - positiveValue);
            if (yDataValue < 0) {
               rectF = new RectF(x, this.originPoint.y + negativeValue, x2, this.originPoint.y + negativeValue + yValue);
            }

            if (yDataValue != 0) {
               Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
               p1.setStyle(Paint.Style.FILL);
               p1.setColor(color);
               this.currentCanvas.drawRect(rectF, p1);

               if (yDataValue > 0) {
                  positiveValue = positiveValue + yValue;
               } else {
                  negativeValue = negativeValue + yValue;
               }
            }


            String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(i);

            RectF newRectF = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);

            SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, yDataValue, newRectF);
            this.serieDataItems.add(dataItem);
         }

         // Each next category starts one categorySpacing to the right.
         x = (float) (x + this.categorySpacing);
      }
   }

   /**
    * Draws one series of vertical bars, one per value, stepping categorySpacing to the right.
    * Heights keep their sign: a negative value gives a negative yValue and a rectangle from the
    * axis downward. With 3D on, dimension is a third of the bar width (a 25 px bar gives 8) and
    * offsets the faces up and right.
    */
   private void drawBarSerie(SwingChartSerie serie, float barWidth, float startingPoint) {

      int dimension = (int) (barWidth / 3.0f);


      float x = startingPoint;

      int defaultColor = serie.getSerieColor();

      int index = 0;
      for (double yDataValue : serie.getDataY()) {
         Integer dynamicColor = serie.getDynamicColor().get(index);
         int color = dynamicColor != null ? dynamicColor : defaultColor;

         float yValue = 0;
         if (yDataValue != 0) {
            // maximumDisplayValueY and minimumDisplayValueY are already calculated
            // to be the interval of (without or with)display the serie

            double proportion = yDataValue * (this.originPoint.y - this.yEndPoint.y);
            proportion = proportion / this.maximumDisplayValueY;

            yValue = Math.round(proportion);
         }

         float positiveValue = yDataValue >= 0 ? yValue : 0;


         float x2 = x + barWidth;

         RectF rectF = new RectF(x, this.originPoint.y - yValue, x2, this.originPoint.y);
         if (yDataValue < 0) {
            rectF = new RectF(x, this.originPoint.y, x2, this.originPoint.y - yValue);
         }

         if (yDataValue != 0) {
            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            p1.setStyle(Paint.Style.FILL);
            p1.setColor(color);
            this.currentCanvas.drawRect(rectF, p1);

            // Top face at changeTintColor 1.2, lighter, at the bar top (at the axis for negative
            // bars); side face at 0.8, darker, along the right edge.
            if (this.draw3d) {

               //DRAW TOP BAR
               p1.setColor(this.changeTintColor(color, 1.2f));
               Path path = new Path();
               path.moveTo(x, this.originPoint.y - positiveValue);
               path.lineTo(x + dimension, this.originPoint.y - positiveValue - dimension);
               path.lineTo(x2 + dimension, this.originPoint.y - positiveValue - dimension);
               path.lineTo(x2, this.originPoint.y - positiveValue);
               path.close();
               this.currentCanvas.drawPath(path, p1);

               //DRAW SIDE BAR
               p1.setColor(this.changeTintColor(color, 0.8f));
               Path pathSide = new Path();
               pathSide.moveTo(x2, this.originPoint.y);
               pathSide.lineTo(x2, this.originPoint.y - positiveValue);
               pathSide.lineTo(x2 + dimension, this.originPoint.y - positiveValue - dimension);
               pathSide.lineTo(x2 + dimension, this.originPoint.y - dimension);
               pathSide.close();
               this.currentCanvas.drawPath(pathSide, p1);
            }
         }
         // Negative bars get their darker side face from this block, running from the axis down to
         // the end of the bar.
         if (this.draw3d && yDataValue < 0) {
            //DRAW SIDE BAR
            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            p1.setStyle(Paint.Style.FILL);
            p1.setColor(this.changeTintColor(color, 0.8f));
            Path pathSide = new Path();
            pathSide.moveTo(x2, this.originPoint.y);

            pathSide.lineTo(x2, this.originPoint.y - yValue);
            pathSide.lineTo(x2 + dimension, this.originPoint.y - yValue - dimension);
            pathSide.lineTo(x2 + dimension, this.originPoint.y - dimension);
            pathSide.close();

            this.currentCanvas.drawPath(pathSide, p1);
         }


         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);


         // The hit rectangle grows by the 3D offset upward and to the right, so taps on the faces
         // also select the bar.
         RectF newRectF = new RectF(rectF.left, rectF.top - (this.draw3d ? dimension : 0), rectF.right + (this.draw3d ? dimension : 0), rectF.bottom);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, yDataValue, newRectF);
         this.serieDataItems.add(dataItem);

         x = (float) (x + this.categorySpacing);

         index++;
      }

      // With 3D on, a white line is drawn over the X axis after this series' bars, from markSize
      // left of its start to its end.
      if (this.draw3d) {
         //CLEAR BASE LINE
         Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         paint.setColor(Color.WHITE);

         PointF p1 = new PointF(this.xStartPoint.x - this.markSize, this.xStartPoint.y);


         this.currentCanvas.drawLine(p1.x, p1.y, this.xEndPoint.x, this.xEndPoint.y, paint);
      }
   }

   /**
    * Horizontal counterpart of drawBarSerie. Each value becomes a bar from the Y axis, right for
    * positive and left for negative, scaled by the span right of the origin over
    * maximumDisplayValueX; loadData swapped the ranges for this orientation. Bars occupy
    * y-barWidth to y, each category moves up by categorySpacing, and no 3D faces are drawn.
    */
   private void drawBarSerieHorizontal(SwingChartSerie serie, float barWidth, int startingPoint) {


      float y = startingPoint;

      int defaultColor = serie.getSerieColor();

      int index = 0;
      for (double xDataValue : serie.getDataY()) {
         Integer dynamicColor = serie.getDynamicColor().get(index);
         int color = dynamicColor != null ? dynamicColor : defaultColor;

         float xValue = 0;
         if (xDataValue != 0) {
            double proportion = xDataValue * (this.xEndPoint.x - this.originPoint.x);
            proportion = proportion / this.maximumDisplayValueX;

            xValue = Math.round(proportion);
         }

         float y2 = y - barWidth;

         RectF rectF = new RectF(this.originPoint.x, y2, this.originPoint.x + xValue, y);
         if (xDataValue < 0) {
            rectF = new RectF(this.originPoint.x + xValue, y2, this.originPoint.x, y);
         }

         if (xDataValue != 0) {
            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            p1.setStyle(Paint.Style.FILL);
            p1.setColor(color);
            this.currentCanvas.drawRect(rectF, p1);
         }

         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);


         RectF newRectF = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, xDataValue, newRectF);
         this.serieDataItems.add(dataItem);

         y = (float) (y - this.categorySpacing);

         index++;
      }
   }

   /**
    * Stacks the visible series horizontally per category. Positive widths extend right after the
    * running positive stack, and negative ones extend left past the running negative width.
    * Example: 30 and -10 over maximum 60 with a 300 px span give a bar 150 px right of the axis
    * and one 50 px left of it.
    */
   private void drawBarCumulativeSerieHorizontal(ArrayList<SwingChartSerie> series, float barWidth, int startingPoint) {
      float y = startingPoint;

      int dataYSize = firstVisibleSerieDataYSize(series);

      for (int i = 0; i < dataYSize; i++) {

         float positiveValue = 0, negativeValue = 0;

         for (SwingChartSerie serie : series) {
            if (!serie.isVisible()) {
               continue;
            }

            double xDataValue = serie.getDataY().get(i);

            Integer dynamicColor = serie.getDynamicColor().get(i);
            int color = dynamicColor != null ? dynamicColor : serie.getSerieColor();


            float xValue = 0;
            if (xDataValue != 0) {
               double proportion = xDataValue * (this.xEndPoint.x - this.originPoint.x);
               proportion = proportion / this.maximumDisplayValueX;

               xValue = Math.round(proportion);
            }


            float y2 = y - barWidth;

            RectF rectF = new RectF(this.originPoint.x + positiveValue, y2, this.originPoint.x + positiveValue + xValue, y);
            if (xDataValue < 0) {
               // negativeValue holds the width already stacked left of the origin
               rectF = new RectF(this.originPoint.x + xValue - negativeValue, y2, this.originPoint.x - negativeValue, y);
            }

            if (xDataValue != 0) {
               Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
               p1.setStyle(Paint.Style.FILL);
               p1.setColor(color);
               this.currentCanvas.drawRect(rectF, p1);

               if (xDataValue > 0) {
                  positiveValue = positiveValue + xValue;
               } else {
                  negativeValue = negativeValue - xValue;
               }
            }


            String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(i);

            RectF newRectF = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);

            SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, xDataValue, newRectF);
            this.serieDataItems.add(dataItem);
         }

         y = (float) (y - this.categorySpacing);
      }
   }

   /**
    * Plots each value as an 8 px square centred on its category, starting half a category right of
    * the origin, with a 16 px square as its hit area. Negative values scale by the span under the
    * origin over minimumDisplayValueY. Example: -50 with 80 px below and minimum -100 sits 40 px
    * under the axis.
    */
   private void drawPointSerie(SwingChartSerie serie) {
      Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
      p1.setColor(serie.getSerieColor());
      p1.setStyle(Paint.Style.FILL);

      double value = this.originPoint.x + (this.categorySpacing / 2.0);
      float x = (float) value;

      int index = 0;
      for (double yDataValue : serie.getDataY()) {

         double yValue;
         if (yDataValue >= 0) {
            double proportion = yDataValue * (this.originPoint.y - this.yEndPoint.y);
            proportion = proportion / this.maximumDisplayValueY;

            yValue = Math.round(proportion);
         } else {
            double proportion = yDataValue * (this.frameHeight - this.originPoint.y - this.marginBottom);
            proportion = proportion / this.minimumDisplayValueY;

            yValue = -Math.round(proportion);
         }


         PointF p = new PointF(x, (float) (this.originPoint.y - yValue));


         RectF rectF = new RectF(p.x - 4, p.y - 4, p.x + 4, p.y + 4);
         RectF rectFClick = new RectF(p.x - 8, p.y - 8, p.x + 8, p.y + 8);

         this.currentCanvas.drawRect(rectF, p1);

         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, yDataValue, rectFClick);
         this.serieDataItems.add(dataItem);

         x = (float) (x + this.categorySpacing);

         index++;
      }
   }

   /**
    * Joins consecutive values with 3 px segments at category centres, scaled as in drawPointSerie;
    * the first value only sets the previous point. Each value still gets a 16 px hit square,
    * although no mark is drawn.
    */
   private void drawLineSerie(SwingChartSerie serie) {
      Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
      p1.setColor(serie.getSerieColor());
      p1.setStyle(Paint.Style.FILL_AND_STROKE);
      p1.setStrokeWidth(3);


      double value = this.originPoint.x + (this.categorySpacing / 2.0);
      float x = (float) value;

      int index = 0;
      PointF previousPoint = new PointF();
      for (double yDataValue : serie.getDataY()) {

         double yValue;
         if (yDataValue >= 0) {
            double proportion = yDataValue * (this.originPoint.y - this.yEndPoint.y);
            proportion = proportion / this.maximumDisplayValueY;

            yValue = Math.round(proportion);
         } else {
            double proportion = yDataValue * (this.frameHeight - this.originPoint.y - this.marginBottom);
            proportion = proportion / this.minimumDisplayValueY;

            yValue = -Math.round(proportion);
         }


         PointF currentPoint = new PointF(x, (float) (this.originPoint.y - yValue));
         if (index != 0) {
            this.currentCanvas.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y, p1);
         }
         previousPoint = currentPoint;


         RectF rectF = new RectF(currentPoint.x - 8, currentPoint.y - 8, currentPoint.x + 8, currentPoint.y + 8);

         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, yDataValue, rectF);
         this.serieDataItems.add(dataItem);

         x = (float) (x + this.categorySpacing);

         index++;
      }
   }

   /**
    * Same path as drawLineSerie, plus a filled 8 px mark at each value.
    */
   private void drawLineWithMarksSerie(SwingChartSerie serie) {
      Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
      p1.setColor(serie.getSerieColor());
      p1.setStyle(Paint.Style.FILL_AND_STROKE);

      Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
      p2.setColor(serie.getSerieColor());
      p2.setStyle(Paint.Style.FILL);

      p1.setStrokeWidth(3);


      double value = this.originPoint.x + (this.categorySpacing / 2.0);
      float x = (float) value;

      int index = 0;
      PointF previousPoint = new PointF();
      for (double yDataValue : serie.getDataY()) {

         double yValue;
         if (yDataValue >= 0) {
            double proportion = yDataValue * (this.originPoint.y - this.yEndPoint.y);
            proportion = proportion / this.maximumDisplayValueY;

            yValue = Math.round(proportion);
         } else {
            double proportion = yDataValue * (this.frameHeight - this.originPoint.y - this.marginBottom);
            proportion = proportion / this.minimumDisplayValueY;

            yValue = -Math.round(proportion);
         }


         PointF currentPoint = new PointF(x, (float) (this.originPoint.y - yValue));
         if (index != 0) {
            this.currentCanvas.drawLine(previousPoint.x, previousPoint.y, currentPoint.x, currentPoint.y, p1);
         }
         previousPoint = currentPoint;


         RectF rectF = new RectF(currentPoint.x - 4, currentPoint.y - 4, currentPoint.x + 4, currentPoint.y + 4);
         RectF rectFClick = new RectF(currentPoint.x - 8, currentPoint.y - 8, currentPoint.x + 8, currentPoint.y + 8);

         this.currentCanvas.drawRect(rectF, p2);

         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, yDataValue, rectFClick);
         this.serieDataItems.add(dataItem);

         x = (float) (x + this.categorySpacing);

         index++;
      }
   }

   /**
    * Draws one slice per value, centred in the area left of the category legend and below the
    * series legend. The radius is the smaller half-extent minus marginPie. Example: 800x600 with a
    * 240 px legend column and a 64 px legend row puts the centre at (280, 332), radius min(280,
    * 268)-20 = 248. Each slice sweeps 360*value/total degrees, in its dynamic colour or the
    * category colour.
    */
   private void drawPieSerie(SwingChartSerie serie) {
      int legendWidth = this.categoryLegendView != null ? this.categoryLegendView.getFrameWidth() : 0;
      int legendHeight = this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0;


      float originX = (float) ((this.frameWidth - legendWidth) / 2);
      float originY = (float) ((this.frameHeight - legendHeight) / 2 + legendHeight);
      this.originPoint = new PointF(originX, originY);

      int radius = (int) ((originX <= originY - legendHeight ? originX : originY - legendHeight) - this.marginPie);


      int index = 0;
      float startAngle = 0;
      // Seeding sweepAngle with the start angle makes the first slice begin at -90. Example:
      // values 1 and 3 give one slice from -90 sweeping 90 and one from 0 sweeping 270, stored as
      // the ranges 0..90 and 90..360.
      float sweepAngle = PIE_START_ANGLE;

      Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
      p1.setStyle(Paint.Style.FILL);

      for (double yDataValue : serie.getDataY()) {


         Integer dynamicColor = serie.getDynamicColor().get(index);
         int backgroundColor = dynamicColor != null ? dynamicColor : this.chartConfig.getCategory().getColorForDataAtIndex(index);
         p1.setColor(backgroundColor);


         startAngle = sweepAngle + startAngle;

         sweepAngle = (float) (360.0 * yDataValue / serie.getDataTotalY());

         RectF rectF = new RectF(
               this.originPoint.x - radius, this.originPoint.y - radius, this.originPoint.x + radius, this.originPoint.y + radius);

         this.currentCanvas.drawArc(rectF, startAngle, sweepAngle, true, p1);


         // The item rectangle is a square of side 2*(radius/3), centred two thirds of the radius
         // out along the slice's middle angle; radius 248 gives side 164. Pie taps are matched by
         // angle, so this square only places the value label.
         double labelAngle = Math.toRadians(startAngle + sweepAngle / 2.0f);

         double x, y;
         x = this.originPoint.x + ((radius * 2 / 3) * Math.cos(labelAngle));
         y = this.originPoint.y + ((radius * 2 / 3) * Math.sin(labelAngle));

         x = x - radius / 3;
         y = y - radius / 3;
         double width = 2 * (radius / 3);
         double height = 2 * (radius / 3);

         RectF clickRect = new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));


         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, yDataValue, startAngle - PIE_START_ANGLE, startAngle + sweepAngle - PIE_START_ANGLE, clickRect);
         this.serieDataItems.add(dataItem);

         index++;
      }
   }


   /**
    * Fills a square with one horizontal band per value and then cuts it to a theme image. The
    * square's side is the smaller free extent minus two mask margins, and each band's height is
    * ceil(size*value/total). Bands are painted top to bottom into an offscreen bitmap, and the
    * click rectangles stack the same heights from the square's top.
    */
   private void drawMaskSerie(SwingChartSerie serie) {
      int legendWidth = this.categoryLegendView != null ? this.categoryLegendView.getFrameWidth() : 0;
      int legendHeight = this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0;

      int size = (this.frameWidth - legendWidth <= this.frameHeight - legendHeight ? this.frameWidth - legendWidth : this.frameHeight - legendHeight) - this.marginMask * 2;

      double originX = (this.frameWidth - legendWidth - size) / 2.0f;
      double originY = legendHeight + (this.frameHeight - legendHeight - size) / 2.0;
      this.originPoint = new PointF((float) originX, (float) originY);


      int index = 0;
      float positionTop = this.originPoint.y;


      boolean isHorizontal = serie.getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal;
      // A horizontal mask rotates the canvas by -90 about (size, 0) while the bitmaps are drawn;
      // the click rectangles are computed without this rotation.
      if (isHorizontal) {
         this.currentCanvas.save();
         this.currentCanvas.rotate(-90, size, 0);
      }

      Bitmap drawingBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

      Canvas drawingCanvas = new Canvas(drawingBitmap);

      for (double yDataValue : serie.getDataY()) {
         Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);

         p1.setColor(this.chartConfig.getCategory().getColorForDataAtIndex(index));


         double value = size * yDataValue / serie.getDataTotalY();
         value = Math.ceil(value);
         float colorHeight = (float) value;

         drawingCanvas.drawRect(new RectF(0, 0, size, colorHeight), p1);


         String keyValue = this.chartConfig.getCategory().getPrimaryKeyValues().get(index);

         float positionBottom = (float) (value + positionTop);

         RectF clickRect = new RectF(this.originPoint.x, positionTop, (float) (this.originPoint.x + (double) size), positionBottom);

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, -1, yDataValue, clickRect);
         this.serieDataItems.add(dataItem);

         drawingCanvas.translate(0, colorHeight);

         index++;
         positionTop = positionBottom;
      }

      // The mask image named by the series is scaled to the square, and each of its pixels is
      // turned into alphaMask by the arithmetic below. DST_IN then keeps what is already painted
      // under the square only as far as the mask's alpha allows.
      Bitmap b = this.appliData.getUITheme().themeImageDrawable(serie.getMaskImageCode()).getBitmap();
      Bitmap bmAlpha = Bitmap.createScaledBitmap(b, size, size, false);

      Bitmap alphaMask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      int[] pixels = new int[size * size];

      bmAlpha.getPixels(pixels, 0, size, 0, 0, size, size);
      for (int i = 0; i < pixels.length; i++) {
         pixels[i] = 255 - pixels[i];
         pixels[i] = pixels[i] << 8;
      }
      alphaMask.setPixels(pixels, 0, size, 0, 0, size, size);


      Paint alphaClear = new Paint();
      alphaClear.setAntiAlias(true);
      alphaClear.setDither(true);
      alphaClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));


      this.currentCanvas.drawBitmap(drawingBitmap, this.originPoint.x, this.originPoint.y, null);
      this.currentCanvas.drawBitmap(alphaMask, this.originPoint.x, this.originPoint.y, alphaClear);

      if (isHorizontal) {
         this.currentCanvas.restore();
      }
   }


   /**
    * Plots each pair of X and Y values on both axis ranges as an 8 px square that is also its hit
    * area, with an empty key. X uses the span right of the origin over maximumDisplayValueX for
    * non-negative values, and the span left of it over minimumDisplayValueX for negative ones; Y
    * is scaled the same way. Example: x -50 with 200 px left and minimum -100 lands 100 px left.
    * dataX needs at least as many values as dataY.
    */
   private void drawPointXYSerie(SwingChartSerie serie) {
      Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
      p1.setColor(serie.getSerieColor());


      for (int i = 0; i < serie.getDataY().size(); i++) {
         double xDataValue = serie.getDataX().get(i);
         double xValue = this.originPoint.x;
         if (xDataValue >= 0) {
            double proportion = (this.xEndPoint.x - this.originPoint.x) * xDataValue;
            proportion = proportion / this.maximumDisplayValueX;

            xValue = xValue + Math.round(proportion);
         } else {
            double proportion = (this.originPoint.x - this.xStartPoint.x) * xDataValue;
            proportion = proportion / this.minimumDisplayValueX;

            xValue = xValue - Math.round(proportion);
         }

         // Adds half a pixel to a positive coordinate and subtracts half a pixel otherwise.
         xValue += xValue > 0 ? 0.5 : -0.5;


         double yDataValue = serie.getDataY().get(i);
         double yValue = this.originPoint.y;
         if (yDataValue >= 0) {
            double proportion = yDataValue * (this.originPoint.y - this.yEndPoint.y);
            proportion = proportion / this.maximumDisplayValueY;

            yValue = yValue - Math.round(proportion);
         } else {
            double proportion = yDataValue * (this.yStartPoint.y - this.originPoint.y);
            proportion = proportion / this.minimumDisplayValueY;

            yValue = yValue + Math.round(proportion);
         }


         PointF p = new PointF((float) xValue, (float) yValue);


         RectF rectFClick = new RectF(p.x - 4, p.y - 4, p.x + 4, p.y + 4);

         this.currentCanvas.drawRect(rectFClick, p1);

         String keyValue = "";

         SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, keyValue, xDataValue, yDataValue, rectFClick);
         this.serieDataItems.add(dataItem);
      }

      p1.setColor(Color.WHITE);

      p1.setTextSize(SwingConvert.spFontSize(15));
      // Axis titles are translated and drawn white at 15 sp. The X title is centred under the
      // plot, 23 px above the bottom of the view; the Y title is rotated and centred along the Y
      // axis, 8 px from the left edge.
      if (serie.getDescriptionX() != null) {
         String text = this.appliData.getTranslator().getTranslatedString(serie.getDescriptionX());

         float fontWidth = p1.measureText(text);

         float drawingX = this.xStartPoint.x + (this.xEndPoint.x - this.xStartPoint.x) / 2 - fontWidth / 2;
         float drawingY = this.frameHeight - 15 - 8;


         drawingX = Math.round(drawingX);
         drawingY = Math.round(drawingY);


         PointF p = new PointF(drawingX, drawingY);
         this.currentCanvas.drawText(text, p.x, p.y, p1);
      }

      if (serie.getDescriptionY() != null) {
         String text = this.appliData.getTranslator().getTranslatedString(serie.getDescriptionY());

         float fontWidth = p1.measureText(text);
         float fontHeight = p1.descent() - p1.ascent();

         float drawingX = 0 + 8;
         float drawingY = this.yStartPoint.y - (this.yStartPoint.y - this.yEndPoint.y) / 2 + fontWidth / 2;

         drawingY = Math.round(drawingY);

         PointF p = new PointF(drawingX, drawingY);

         float underlineY = this.yStartPoint.y - (this.yStartPoint.y - this.yEndPoint.y) / 2 + fontHeight / 2;
         PointF underline = new PointF(drawingX, Math.round(underlineY));

         this.drawTextVertical(text, this.currentCanvas, p, underline, p1);
      }
   }


   /**
    * Draws dashed lines, 2 px on and 2 px off, at the mean of the X values and of the Y values
    * when the series asks for them, each with a formatted label. Example: Y values 10, 20 and 30
    * average 20; with maximum 40 and a 200 px span, the line sits 100 px above the origin. Without
    * a display mask, the mean is printed in a 15-wide field with one decimal.
    */
   private void drawSerieAverage(SwingChartSerie serie) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(serie.getSerieColor());

      Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setColor(serie.getSerieColor());

      paint.setStrokeWidth(1);
      paint.setStyle(Paint.Style.STROKE);


      float intervals[] = new float[]{2, 2};
      DashPathEffect effects = new DashPathEffect(intervals, 0);
      paint.setPathEffect(effects);


      //DRAW Y
      if (serie.isShowAverageX() && serie.getDataX().size() > 0) {
         double average = serie.getDataTotalX() / serie.getDataX().size();

         double xValue = this.originPoint.x;

         if (average >= 0) {
            double proportion = (this.xEndPoint.x - this.originPoint.x) * average;
            proportion = proportion / this.maximumDisplayValueX;

            xValue = xValue + Math.round(proportion);
         } else {

            double proportion = (this.originPoint.x - this.xStartPoint.x) * average;
            proportion = proportion / this.minimumDisplayValueX;

            xValue = xValue - Math.round(proportion);
         }

         PointF p1 = new PointF((float) xValue, this.yStartPoint.y);
         PointF p2 = new PointF((float) xValue, this.yEndPoint.y);

         this.currentCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);


         String displayMask = this.chartConfig.getDisplayMask();

         String value = String.format(displayMask == null ? "%1$15.1f" : displayMask, average);

         textPaint.setTextSize(this.sectionFontSize);


         float fontWidth = paint.measureText(value);
         float fontHeight = paint.descent() - paint.ascent();

         // The X-average label is rotated to end 30 px below the bottom of the plot, or centred
         // under the line one font height lower when the category asks for horizontal display.
         float maskHeight = 30;

         float textX = (float) Math.round(xValue - fontHeight / 2.0f);
         float textY = this.yStartPoint.y + fontWidth + maskHeight;

         textY = Math.round(textY);


         PointF point = new PointF(textX, textY);


         float textX2 = (float) Math.round(xValue - fontWidth / 2.0f);
         float textY2 = this.yStartPoint.y + fontHeight + maskHeight;

         textY2 = Math.round(textY2);


         PointF point2 = new PointF(textX2, textY2);


         textPaint.setStyle(Paint.Style.FILL);
         this.drawTextVertical(value, this.currentCanvas, point, point2, textPaint);
      }

      //DRAW X
      if (serie.isShowAverageY() && serie.getDataY().size() > 0) {
         double average = serie.getDataTotalY() / serie.getDataY().size();

         double yValue = this.originPoint.y;

         if (average >= 0) {
            double proportion = average * (this.originPoint.y - this.yEndPoint.y);
            proportion = proportion / this.maximumDisplayValueY;

            yValue = yValue - Math.round(proportion);
         } else {
            double proportion = average * (this.yStartPoint.y - this.originPoint.y);
            proportion = proportion / this.minimumDisplayValueY;

            yValue = yValue + Math.round(proportion);
         }

         PointF p1 = new PointF(this.xStartPoint.x, (float) yValue);
         PointF p2 = new PointF(this.xEndPoint.x, (float) yValue);

         this.currentCanvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);


         String displayMask = this.chartConfig.getDisplayMask();

         String value = String.format(displayMask != null ? displayMask : "%1$15.1f", average);

         textPaint.setTextSize(this.sectionFontSize);


         float fontWidth = paint.measureText(value);
         float fontHeight = paint.descent() - paint.ascent();

         // The Y-average label is right-aligned left of the Y axis and centred vertically on its
         // line, like the section labels.
         float textX = (float) Math.round(this.originPoint.x - fontWidth - this.markSize - 4);
         float textY = (float) Math.round(yValue + fontHeight / 2);

         PointF point = new PointF(textX, textY);


         textPaint.setStyle(Paint.Style.FILL);
         this.currentCanvas.drawText(value, point.x, point.y, textPaint);
      }
   }

   /**
    * Draws the single queued label once, clearing the queue first, so a later redraw without a new
    * selection or drawText shows no label. The alignment type picks the text baseline start around
    * the item's hit rectangle, and a fill in the series colour with 4 px padding goes behind the
    * text. Example: TopCenter over a rectangle from x 100 to 140 places a 20 px text at x 110.
    */
   private void drawSerieDataValue() {
      SwingChartSerieDataDisplay serieDataDisplay = this.currentSerieDataDisplay;
      RectF itemDrawRect = this.currentSerieItemDrawRect;

      this.currentSerieDataDisplay = null;
      this.currentSerieItemDrawRect = null;
      this.drawSerieDataValue = false;


      if (serieDataDisplay != null) {
         Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
         paint.setTypeface(serieDataDisplay.getFont());
         paint.setTextSize(SwingConvert.dpValueOf(serieDataDisplay.getTextSize(), this.getContext()));
         paint.setColor(serieDataDisplay.getTextColor());


         float fontWidth = paint.measureText(serieDataDisplay.getText());
         float fontHeight = paint.descent() - paint.ascent();

         SwingChartDisplayAlignmentType alignmentType = serieDataDisplay.getDisplayAlignmentType();

         PointF point = new PointF();


         int margin = 3;
         switch (alignmentType) {
            case TopLeft:
               point = new PointF(itemDrawRect.left - fontWidth / 2 - margin, itemDrawRect.top - fontHeight - margin);
               break;
            case TopCenter:
               point = new PointF(itemDrawRect.left + itemDrawRect.width() / 2 - fontWidth / 2, itemDrawRect.top - fontHeight / 2 - margin);
               break;
            case TopRight:
               point = new PointF(itemDrawRect.left + itemDrawRect.width() + margin, itemDrawRect.top - fontHeight / 2 - margin);
               break;
            case MiddleLeft:
               point = new PointF(itemDrawRect.left - fontWidth / 2 - margin, itemDrawRect.top + itemDrawRect.height() / 2 - fontHeight / 2);
               break;
            case MiddleCenter:
               point = new PointF(itemDrawRect.left + itemDrawRect.width() / 2 - fontWidth / 2, itemDrawRect.top + itemDrawRect.height() / 2 - fontHeight / 2);
               break;
            case MiddleRight:
               point = new PointF(itemDrawRect.left + itemDrawRect.width() + margin, itemDrawRect.top + itemDrawRect.height() / 2 - fontHeight / 2);
               break;
            case BottomLeft:
               point = new PointF(itemDrawRect.left - fontWidth / 2 - margin, itemDrawRect.top + itemDrawRect.height() + margin);
               break;
            case BottomCenter:
               point = new PointF(itemDrawRect.left + itemDrawRect.width() / 2 - fontWidth / 2, itemDrawRect.top + itemDrawRect.height() + margin);
               break;
            case BottomRight:
               point = new PointF(itemDrawRect.left + itemDrawRect.width() + margin, itemDrawRect.top + itemDrawRect.height() + margin);
               break;
            default:
               break;
         }


         // When a save count is recorded, the canvas returns to it and is saved again before the
         // label is painted.
         if (this.drawSerieDataValueSaveCount != -1) {
            this.currentCanvas.restoreToCount(this.drawSerieDataValueSaveCount);
            this.drawSerieDataValueSaveCount = this.currentCanvas.save();
         }

         Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         backgroundPaint.setColor(serieDataDisplay.getserieColor());
         this.currentCanvas.drawRect(point.x - 4, point.y + 4, point.x + fontWidth + 4, point.y - fontHeight, backgroundPaint);

         this.currentCanvas.drawText(serieDataDisplay.getText(), point.x, point.y, paint);
      }
   }


      //##################################
      //   CONTROL
      //##################################

   private boolean loadConfiguration(String xmlData) {
      // Parses the XML into chartConfig and returns true only when a config comes back. Null or
      // empty XML and parse failures both show an info box with a localized message and return
      // false, leaving chartConfig null.
      boolean success = false;

      if (xmlData != null && xmlData.length() > 0) {
         SwingChartXmlParser configParser = new SwingChartXmlParser(xmlData, this.appliData.getTranslator());

         this.chartConfig = configParser.parseXmlData();
         if (this.chartConfig != null) {
            success = true;
         } else {
            SwingMessageBox.showInfoMessage("Chart", SwingLanguage.getInstance().getTextWithKey("SwingChart_mgConfigXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), this.getContext());
         }
      } else {
         SwingMessageBox.showInfoMessage("Chart", SwingLanguage.getInstance().getTextWithKey("SwingChart_mgConfigXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), this.getContext());
      }

      return success;
   }

   /**
    * Stores the selection and, when the series asks for it, queues a value label for the next draw
    * and keeps it in the display list. PointXY labels read "x / y". Font size falls back to 16; an
    * unset alignment falls back to MiddleCenter for masks and TopCenter otherwise. The item must
    * not be null.
    */
   private void setSelectedSerieDataItem(SwingChartSerieDataItem selectedSerieDataItem, boolean withEvent) {
      this.selectedSerieDataItem = selectedSerieDataItem;

      if (this.selectedSerieDataItem.getSerie().isDisplayValueOnClick()) {
         String value;
         if (this.selectedSerieDataItem.getSerie().getChartType() == SwingChartType.PointXY) {
            value = String.format("%s / %s",
                  SwingConvert.cleanDoubleString(SwingConvert.doubleToString(this.selectedSerieDataItem.getDataValueX())),
                  SwingConvert.cleanDoubleString(SwingConvert.doubleToString(this.selectedSerieDataItem.getDataValueY())));
         } else {
            value = SwingConvert.cleanDoubleString(SwingConvert.doubleToString(this.selectedSerieDataItem.getDataValueY()));
         }

         Typeface font = SwingFontManager.getFont(selectedSerieDataItem.getSerie().getFontName(), this.getContext());
         int fontSize = selectedSerieDataItem.getSerie().getFontSize() > 0 ? selectedSerieDataItem.getSerie().getFontSize() : 16;
         int textColor = selectedSerieDataItem.getSerie().getTextColor();

         SwingChartDisplayAlignmentType displayAlignmentType = selectedSerieDataItem.getSerie().getDisplayAlignmentType() != SwingChartDisplayAlignmentType.Unknown ? selectedSerieDataItem.getSerie().getDisplayAlignmentType() : (selectedSerieDataItem.getSerie().getChartType() == SwingChartType.Mask ? SwingChartDisplayAlignmentType.MiddleCenter : SwingChartDisplayAlignmentType.TopCenter);

         SwingChartSerieDataDisplay serieDataDisplay = new SwingChartSerieDataDisplay(selectedSerieDataItem.getSerie().getSerieCode(), selectedSerieDataItem.getPrimaryKeyValue(), font, fontSize, textColor, selectedSerieDataItem.getSerie().getSerieColor(), value, displayAlignmentType);

         this.currentSerieDataDisplay = serieDataDisplay;
         this.currentSerieItemDrawRect = selectedSerieDataItem.getDrawRect();
         this.drawSerieDataValue = true;

         this.invalidate();

         this.serieDataDisplayList.add(serieDataDisplay);
      }

      if (withEvent) {
         // The control's inner value becomes the item's key, or null when the key is empty, as it
         // is for XY points; then value-changed listeners run.
         String primaryKeyValue = (this.selectedSerieDataItem.getPrimaryKeyValue().length() > 0 ? this.selectedSerieDataItem.getPrimaryKeyValue() : null);
         this.controlProperties.setInnerValue(primaryKeyValue);

         this.valueChangedEventManager.setParams(this);
         this.valueChangedEventManager.callMethod();
      }
   }

   //SHOW STATISTICS
   private void showStat() {
      // Refreshes the child views from the last load. The category legend comes first, because the
      // series legend's width depends on whether it exists. Then the series legend is built when
      // there is data, or a centred no-data label is shown otherwise. Saved value labels are
      // dropped and a redraw is posted.
      if (this.showCategoryLegend) {
         this.showCategoryLegend();
      }

      if (this.hasData) {
         if (this.lbNoData != null) {
            this.lbNoData.setVisibility(View.GONE);
         }

         this.refreshUI_serieLegend = true;
         this.showSerieLegend();
      } else {
         // The no-data label is created once, sized to the frame width at that moment, and
         // afterwards only has its visibility switched.
         if (this.lbNoData == null) {
            this.lbNoData = new TextView(this.getContext());
            this.lbNoData.setTextSize(SwingConvert.spFontSize(18));
            this.lbNoData.setBackgroundColor(Color.TRANSPARENT);
            this.lbNoData.setSingleLine(false);
            this.lbNoData.setGravity(Gravity.CENTER);
            this.lbNoData.setText(SwingLanguage.getInstance().getTextWithKey("SwingChart_mgNoData", SwingLanguageKeys.App_NoData));
            this.lbNoData.setTextColor(Color.WHITE);

            android.widget.RelativeLayout.LayoutParams lbNoDataParam = new RelativeLayout.LayoutParams(this.frameWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lbNoDataParam.leftMargin = SwingConvert.dpValueOf(20, this.getContext());
            lbNoDataParam.rightMargin = SwingConvert.dpValueOf(20, this.getContext());
            lbNoDataParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            this.addView(this.lbNoData, lbNoDataParam);
         }
         this.lbNoData.setVisibility(View.VISIBLE);


         // Without data the series legend leaves the layout, but the field keeps it; the next
         // showSerieLegend with data rebuilds it, because showStat sets its refresh flag first.
         if (this.serieLegendView != null) {
            this.removeView(this.serieLegendView);
         }
      }

      //Clearing displayList
      this.serieDataDisplayList.clear();

      //Refresh draw
      this.postInvalidate();
   }

   /**
    * Builds the series legend when it is missing or flagged, across the frame width minus the
    * category legend column, and hands it every series on each call. Nothing happens when the
    * config hides legends.
    */
   private void showSerieLegend() {
      if (!this.chartConfig.isHideLegend()) {

         if (this.serieLegendView == null || this.refreshUI_serieLegend) {
            // Stays true while the frame is unmeasured, so the legend is rebuilt with real sizes
            // later.
            this.refreshUI_serieLegend = (this.frameHeight == 0 || this.frameWidth == 0);

            if (this.serieLegendView != null) {
               this.removeView(this.serieLegendView);
            }

            int legendWidth = (this.categoryLegendView != null ? this.frameWidth - this.categoryLegendWidth : this.frameWidth);
            this.serieLegendView = new SwingChartSerieLegendView(legendWidth, this.serieLegendHeight, this.getContext(), this.appliData.getTranslator());
            this.serieLegendView.setTextColor(this.textColor);

            this.addView(this.serieLegendView);
         }
         this.serieLegendView.showLegend(this.chartConfig.getSeries());
      }
   }

   /**
    * Builds the category legend from the first series as a column categoryLegendWidth wide at the
    * right, below the series legend row, with this view as the listener for category picks.
    */
   private void showCategoryLegend() {
      if (!this.chartConfig.isHideLegend()) {
         if (this.categoryLegendView == null || this.refreshUI_categoryLegend) {
            this.refreshUI_categoryLegend = (this.frameHeight == 0 || this.frameWidth == 0);

            if (this.categoryLegendView != null) {
               this.removeView(this.categoryLegendView);
            }

            SwingChartSerie currentSerie = this.chartConfig.getSeries().get(0);
            this.categoryLegendView = new SwingChartCategoryLegendView(currentSerie, this.frameWidth - this.categoryLegendWidth, this.serieLegendHeight, this.categoryLegendWidth, this.frameHeight, this, this.getContext());
            this.categoryLegendView.setTextColor(this.textColor);

            this.addView(this.categoryLegendView);
         }
         this.categoryLegendView.showLegend(this.chartConfig.getCategory());
      }
   }



      //#################################
      //   SHOW SERIE DATA DISPLAY
      //#################################

   public void drawText(SwingChartDrawTextParam param) {

      // Queues a label with the caller's text against the first item drawn with the given series
      // code and key. It only works after a draw has filled serieDataItems, and does nothing when
      // no item matches. The label shows on the next draw and is kept in the display list.
      SwingChartSerieDataItem serieDataItem = null;
      for (SwingChartSerieDataItem dataItem : this.serieDataItems) {
         if (dataItem.getSerie().getSerieCode().equals(param.getSerieCode()) && dataItem.getPrimaryKeyValue().equals(param.getPrimaryKey())) {
            serieDataItem = dataItem;
            break;
         }
      }


      if (serieDataItem != null) {
         int textColor = serieDataItem.getSerie().getTextColor();

         Typeface font = SwingFontManager.getFont(serieDataItem.getSerie().getFontName(), this.getContext());
         int fontSize = serieDataItem.getSerie().getFontSize() > 0 ? serieDataItem.getSerie().getFontSize() : 16;
         SwingChartDisplayAlignmentType displayAlignmentType = serieDataItem.getSerie().getDisplayAlignmentType() != SwingChartDisplayAlignmentType.Unknown ? serieDataItem.getSerie().getDisplayAlignmentType() : (serieDataItem.getSerie().getChartType() == SwingChartType.Mask ? SwingChartDisplayAlignmentType.MiddleCenter : SwingChartDisplayAlignmentType.TopCenter);
         SwingChartSerieDataDisplay serieDataDisplay = new SwingChartSerieDataDisplay(serieDataItem.getSerie().getSerieCode(), serieDataItem.getPrimaryKeyValue(), font, fontSize, textColor, serieDataItem.getSerie().getSerieColor(), param.getText(), displayAlignmentType);


         this.currentSerieDataDisplay = serieDataDisplay;
         this.currentSerieItemDrawRect = serieDataItem.getDrawRect();
         this.drawSerieDataValue = true;

         this.invalidate();

         this.serieDataDisplayList.add(serieDataDisplay);
      }
   }



      //#################################
      //   DATA
      //#################################

   private void loadData() {
      // Runs the translated query, loads the category and then each visible series, and collects
      // the overall X and Y ranges, which start at zero. Pie and mask series turn off axes and
      // category ticks and turn on the category legend; XY points turn off category ticks. When no
      // table comes back, the previous section data stays. hasData is true only when at least one
      // row came back.
      this.showAxis = true;
      this.showCategory = true;
      this.showCategoryLegend = false;


      this.maximumSerieValueY = 0;
      this.minimumSerieValueY = 0;
      this.maximumSerieValueX = 0;
      this.minimumSerieValueX = 0;


      String sqlQuery = this.appliData.getTranslator().getTranslatedString(this.chartConfig.getSqlQuery());


      this.debug.addDebug("Chart", "Chart", "loadData", String.format("Query for chart '%s'", this.chartConfig.getCategory().getCategoryName()), sqlQuery, SwingDebugLogLevel.INFORMATION, this.getContext());

      SwingDatabaseQuery dbQuery = null;
      SwingDataTable dataTable = null;
      // The query is closed in finally, whether execution succeeded or threw; a failure shows a
      // message box and leaves dataTable null.
      try {
         dbQuery = this.appliData.getDatabase().databaseQueryFactoryWithQuery(sqlQuery);
         if (dbQuery != null) {
            dataTable = dbQuery.executeAdapterQuery();
         }
      } catch (Exception e) {
         SwingMessageBox.showInfoMessage("Chart", SwingDebug.getExceptionShortMsg(e), this.appliData.getActivity());
      } finally {
         if (dbQuery != null) {
            dbQuery.closeQuery();
         }
      }


      if (dataTable != null) {
         // The category loads before the series, so its primary keys line up with data indexes
         // that the draw methods read together.
         this.chartConfig.getCategory().loadData(dataTable, this.chartConfig.getDataRepresentationType());


         for (SwingChartSerie serie : this.chartConfig.getSeries()) {
            if (serie.isVisible()) {
               serie.loadData(dataTable, this.chartConfig.getDataRepresentationType());


               if (serie.getMinimumValueX() < this.minimumSerieValueX) {
                  this.minimumSerieValueX = serie.getMinimumValueX();
               }
               if (serie.getMaximumValueX() > this.maximumSerieValueX) {
                  this.maximumSerieValueX = serie.getMaximumValueX();
               }

               if (serie.getMinimumValueY() < this.minimumSerieValueY) {
                  this.minimumSerieValueY = serie.getMinimumValueY();
               }
               if (serie.getMaximumValueY() > this.maximumSerieValueY) {
                  this.maximumSerieValueY = serie.getMaximumValueY();
               }


               if (serie.getChartType() == SwingChartType.Pie || serie.getChartType() == SwingChartType.Mask) {
                  this.showAxis = false;
                  this.showCategory = false;
                  this.showCategoryLegend = true;
               } else if (serie.getChartType() == SwingChartType.PointXY) {
                  this.showCategory = false;
               }
            }
         }


         // Stacked bars need the range of the per-category sums, with positive and negative parts
         // summed separately. Example: 10, 20 and -5 at one index give 30 and -5, widening the Y
         // range to at least -5..30. Every series must hold as many values as the first.
         if (this.chartConfig.isCumulateSeries()) {
            int dataCount = this.chartConfig.getSeries().get(0).getDataY().size();
            for (int i = 0; i < dataCount; i++) {
               double totalValue = 0, negTotalValue = 0;
               for (SwingChartSerie serie : this.chartConfig.getSeries()) {
                  double xValue = serie.getDataY().get(i);
                  if (xValue < 0) {
                     negTotalValue = negTotalValue + xValue;
                  } else {
                     totalValue = totalValue + xValue;
                  }
               }
               if (this.maximumSerieValueY < totalValue) {
                  this.maximumSerieValueY = totalValue;
               }
               if (this.minimumSerieValueY > negTotalValue) {
                  this.minimumSerieValueY = negTotalValue;
               }
            }
         }

         // Horizontal bars draw their values along X, so the gathered ranges trade axes.
         if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal) {
            double swapValue = this.minimumSerieValueX;
            this.minimumSerieValueX = this.minimumSerieValueY;
            this.minimumSerieValueY = swapValue;

            swapValue = this.maximumSerieValueX;
            this.maximumSerieValueX = this.maximumSerieValueY;
            this.maximumSerieValueY = swapValue;
         }

         //ALWAYS CALCULATE SECTION DATA
         this.loadSerieSectionData();
      }


      this.hasData = !(dataTable == null || dataTable.rows.size() <= 0);

   }


   /**
    * Only replaces the query in the config; the new data appears after the next loadData, for
    * example through refreshDataDisplay.
    */
   public void setSqlQuery(String sqlQuery) {
      this.chartConfig.setSqlQuery(sqlQuery);
   }

   /**
    * Changes the visibility of the first series with the given code and reloads everything from
    * the database; an unknown code does nothing.
    */
   public void showSerie(String serieCode, boolean status) {
      boolean found = false;
      for (SwingChartSerie serie : this.chartConfig.getSeries()) {
         if (serie.getSerieCode().equals(serieCode)) {
            found = true;
            serie.setVisible(status);
            break;
         }
      }

      if (found) {
         this.refreshDataDisplay();
      }
   }

   /**
    * Full refresh: query, ranges and section data first, then legends and the no-data label, then
    * a redraw.
    */
   public void refreshDataDisplay() {
      this.loadData();

      //SHOW STAT
      this.showStat();

      //REDRAW
      this.postInvalidate();
   }

   /**
    * Derives the grid step per axis and widens the display range to whole steps around the data.
    * Example: Y from -30 to 250 gives step 100, maximum 300 (stepping 0, 100, 200, 300) and
    * minimum -100. An end that is zero stays zero, and a positive minimum is rounded up to the
    * next step.
    */
   private void loadSerieSectionData() {

      //#############################
      // CALCULATE SERIE SECTION DATA
      //#############################

      this.sectionIntervalX = 0;
      this.sectionIntervalY = 0;

      this.maximumDisplayValueX = 0;
      this.maximumDisplayValueY = 0;

      this.minimumDisplayValueX = 0;
      this.minimumDisplayValueY = 0;


      this.sectionIntervalX = this.getSectionInterval(this.minimumSerieValueX, this.maximumSerieValueX);
      if (this.sectionIntervalX > 0) {
         //MAX X
         if (this.maximumSerieValueX > 0) {
            while (this.maximumDisplayValueX < this.maximumSerieValueX) {
               this.maximumDisplayValueX += this.sectionIntervalX;
            }
         } else if (this.maximumSerieValueX < 0) {
            while (this.maximumDisplayValueX > this.maximumSerieValueX) {
               this.maximumDisplayValueX -= this.sectionIntervalX;
            }
         }

         //MIN X
         if (this.minimumSerieValueX < 0) {
            while (this.minimumDisplayValueX > this.minimumSerieValueX) {
               this.minimumDisplayValueX -= this.sectionIntervalX;
            }
         } else if (this.minimumSerieValueX > 0) {
            while (this.minimumDisplayValueX < this.minimumSerieValueX) {
               this.minimumDisplayValueX += this.sectionIntervalX;
            }
         }
      }

      this.sectionIntervalY = this.getSectionInterval(this.minimumSerieValueY, this.maximumSerieValueY);
      if (this.sectionIntervalY > 0) {
         //MAX Y
         if (this.maximumSerieValueY > 0) {
            while (this.maximumDisplayValueY < this.maximumSerieValueY) {
               this.maximumDisplayValueY += this.sectionIntervalY;
            }
         } else if (this.maximumSerieValueY < 0) {
            while (this.maximumDisplayValueY > this.maximumSerieValueY) {
               this.maximumDisplayValueY -= this.sectionIntervalY;
            }
         }

         //MIN Y
         if (this.minimumSerieValueY < 0) {
            while (this.minimumDisplayValueY > this.minimumSerieValueY) {
               this.minimumDisplayValueY -= this.sectionIntervalY;
            }
         } else if (this.minimumSerieValueY > 0) {
            while (this.minimumDisplayValueY < this.minimumSerieValueY) {
               this.minimumDisplayValueY += this.sectionIntervalY;
            }
         }
      }

   }


      //#################################
      //   OTHER FUNCTIONS
      //#################################

   private double getSectionInterval(double min, double max) {
      // Returns the smallest power of ten, starting one digit below the larger absolute end, that
      // covers the value in at most 10 steps, counted by repeated subtraction. Example: 250 has
      // three digits, so 10 is tried first (25 steps, too many), then 100 (3 steps). A value of
      // 9.6 rounds to 10 and gives 1; zero gives 0.1, because no step is counted.
      double value;
      if (Math.abs(min) > Math.abs(max)) {
         value = Math.round(Math.abs(min));
      } else {
         value = Math.round(Math.abs(max));
      }

      String valueStr = SwingConvert.integerToString((int) value);
      int initExponent = valueStr.length() - 2;

      // smallest power of ten that splits the value into at most 10 sections
      double interval;
      int count;
      for (int exponent = initExponent; true; exponent++) {
         interval = Math.pow(10, exponent);

         count = 0;
         double tmpValue = value;
         while (tmpValue > 0) {
            tmpValue = tmpValue - interval;
            count++;
         }

         if (count <= 10) {
            break;
         }
      }
      return interval;
   }

   /**
    * Scales red, green and blue by the factor, each capped at 255, and keeps alpha; the 3D faces
    * use 1.2 for lighter and 0.8 for darker. Example: red 128, green 64 and blue 32 at 1.2 become
    * 153, 76 and 38.
    */
   private int changeTintColor(int color, float times) {
      // extract the ARGB components
      int A = 0xff & (color >> 24);
      int R = 0xff & (color >> 16);
      int G = 0xff & (color >> 8);
      int B = 0xff & (color);
      R = (int) (R * times);
      G = (int) (G * times);
      B = (int) (B * times);

      R = Math.min(R, 255);
      G = Math.min(G, 255);
      B = Math.min(B, 255);

      return Color.argb(A, R, G, B);
   }

   /**
    * Draws at the horizontal anchor when the category asks for horizontal display; otherwise draws
    * rotated 90 degrees counter-clockwise about the vertical anchor, so the text reads upward.
    * save and restore keep the rotation from reaching later drawing.
    */
   private void drawTextVertical(String text, Canvas canvas, PointF pointVertical, PointF pointHorizontal, Paint textPaint) {
      canvas.save();
      if (this.chartConfig.getCategory().isHorizontalDisplay()) {
         canvas.drawText(text, pointHorizontal.x, pointHorizontal.y, textPaint);
      } else {
         canvas.rotate(-90, pointVertical.x, pointVertical.y);
         canvas.drawText(text, pointVertical.x, pointVertical.y, textPaint);
      }
      canvas.restore();
   }


   /**
    * Last selected item, or null before any selection.
    */
   public SwingChartSerieDataItem getSelection() {
      return this.selectedSerieDataItem;
   }

   @Override
   public SwingEventManager getValueChangedEventManager() {
      return this.valueChangedEventManager;
   }

   public SwingEventManager getDoubleTapEventManager() {
      return this.doubleTapEventManager;
   }


   /**
    * Tests every item drawn in the last pass, pie slices by angle and all others by hit rectangle,
    * and handles each hit without stopping, so overlapping items are all selected in turn. A
    * single tap selects with a value-changed event; a double tap selects silently and then fires
    * the double-tap event. Touches are ignored while the control is disabled.
    */
   @Override
   public void didMakeGesture(SwingGestureDetector.SwingGestureEvent event) {
      if (this.controlProperties.isEnabled()) {
         SwingGestureDetector.SwingGestureTouchEventType eventType = event.getEventType();
         PointF point = event.getEventLocation();

         for (SwingChartSerieDataItem dataItem : this.serieDataItems) {
            if (dataItem.getSerie().getChartType() == SwingChartType.Pie && this.isTouchInsideSlice(point, dataItem) || dataItem.getSerie().getChartType() != SwingChartType.Pie && dataItem.getDrawRect().contains(point.x, point.y)) {
               switch (eventType) {
                  case Single_Tap:
                     this.setSelectedSerieDataItem(dataItem, true);
                     break;

                  case Double_Tap:
                     this.setSelectedSerieDataItem(dataItem, false);
                     //doubleTap
                     this.doubleTapEventManager.setParams(this);
                     this.doubleTapEventManager.callMethod();
                     break;

                  default:
                     break;
               }
            }
         }
      }
   }

   /**
    * Converts the touch into a clockwise angle from twelve o'clock and compares it with the
    * slice's stored range; distance from the centre is not compared. Y is flipped so atan2 counts
    * counter-clockwise, the result is mapped to clockwise degrees from three o'clock, then shifted
    * by 90. Example: a touch straight right of the centre maps to 360, then 90; straight above
    * maps to 270, then 0.
    */
   private boolean isTouchInsideSlice(PointF touch, SwingChartSerieDataItem dataItem) {
      double dx = touch.x - this.originPoint.x;
      double dy = this.originPoint.y - touch.y;

      double degreesFromX = Math.toDegrees(Math.atan2(dy, dx));

      // clockwise angle, measured from the pie start angle
      double degrees = degreesFromX >= 0 ? 360 - degreesFromX : -degreesFromX;

      if (degrees >= PIE_START_ANGLE + 360) {
         degrees = degrees - (PIE_START_ANGLE + 360);
      } else {
         degrees = degrees - PIE_START_ANGLE;
      }

      return dataItem.getStartAngle() <= degrees && dataItem.getEndAngle() >= degrees;
   }

   @Override
   public SwingControlProperties getControlProperties() {
      return this.controlProperties;
   }


   /**
    * Begin this control edition.
    */
   @Override
   public void beginEdition() {
   }

   /**
    * End this control edition.
    */
   @Override
   public void endEdition() {
   }

   @Override
   public void updateImage() {
   }

}
