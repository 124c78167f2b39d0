/*
 * Shows the rows of a search-result data table as items of a button bar (carrousel) view instead
 * of a scrolling table. The four-argument constructor stores the database and calls initTable,
 * which builds and configures the bar from the display's button bar definition and prepares a
 * scaled default image. reloadData then clears the bar and calls loadButtonBarItems, which adds
 * one item per row whose image comes either from an SQL blob query or from a file path. Clicking
 * an item records it as the selected row and forwards that row to the listener. Most inherited
 * scrolling, multi-selection and image-release hooks do nothing here.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchButtonBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import telroRo.swingButtonBar.classes.SwingCarrouselSelectionMode;
import telroRo.swingButtonBar.forms.SwingButtonBarItemView;
import telroRo.swingButtonBar.forms.SwingButtonBarView;
import telroRo.swingButtonBar.forms.SwingButtonBarViewListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayButtonBarDefinition;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * table view or collection view based on button bar.
 */
public class SwingUnisearchTableViewButtonBar extends SwingUniSearchTableView implements SwingButtonBarViewListener
{
    /**
     * Created only in initTable when the display has a button bar definition; reloadData,
     * selectRow, loadButtonBarItems and scrollToRowIndex use it without a null check, so they need
     * that definition to exist.
     */
    private SwingButtonBarView    buttonBarView;

    /**
     * Default image scaled once in initTable; rows whose own image cannot be loaded show it
     * instead. Stays null when there is no button bar definition.
     */
    private Bitmap                resizedDefaultImage;
    /**
     * Used to build the image queries when the image source type is "sql"; only the four-argument
     * constructor sets it.
     */
    private SwingDatabase         database;
    /**
     * Query strings that failed or returned no row, so later rows with the same query skip the
     * database. Only the keys matter; values are empty strings. Created lazily and not cleared by
     * reloadData, so it persists across reloads.
     */
    private HashMap<String,String>  queriesReturningNoRow;

    /**
     * The standard view constructors leave database null and do not call initTable, so no button
     * bar is built through them.
     */
    public SwingUnisearchTableViewButtonBar(Context context)
    {
        super(context);
    }
    public SwingUnisearchTableViewButtonBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public SwingUnisearchTableViewButtonBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
    }

    public SwingUnisearchTableViewButtonBar(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay, SwingDatabase database)
    {
        super(context,appliData,uniSearchDisplay,null);
        
        this.database = database;
        // Runs after database is stored and after the super constructor has set uniSearchDisplay
        // and appliData, which initTable reads.
        this.initTable();
    }
    
    public void initTable()
    {
        this.selectedRowIndex = NO_ROW_SELECTED;
        
        if(this.uniSearchDisplay.getButtonBarDefinition() != null)
        {
            SwingUniSearchDisplayButtonBarDefinition buttonBarDefinition = this.uniSearchDisplay.getButtonBarDefinition();
            // Multiple selection is downgraded to single on the definition object itself, so the
            // change stays on that shared definition; the multi-selection hooks below are empty to
            // match.
            if(buttonBarDefinition.getSelectionMode() == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_MULTIPLE)
                buttonBarDefinition.setSelectionMode(SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_SINGLE);
            
            this.itemImageSize = new Rect(0,0,buttonBarDefinition.getItemImageWidth(),buttonBarDefinition.getItemImageHeight());
            
            this.buttonBarView = new SwingButtonBarView(this.getContext());
            this.buttonBarView.setListener(this);
            // The bar fills this view in both directions.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            this.buttonBarView.setLayoutParams(params);
            
            this.buttonBarView.setDisplayMode(buttonBarDefinition.getDisplayMode());
            this.buttonBarView.setIsVertical(buttonBarDefinition.isVertical());
            this.buttonBarView.setShouldWrap(buttonBarDefinition.isShouldWrap());
            this.buttonBarView.setShouldBounce(buttonBarDefinition.isShouldBounce());
            this.buttonBarView.setCenterSelectedItem(buttonBarDefinition.isCenterSelectedItem());
            this.buttonBarView.setItemsOxOzAngle(buttonBarDefinition.getItemsOxOzAngle());
            this.buttonBarView.setItemsOyAngle(buttonBarDefinition.getItemsOyAngle());
            this.buttonBarView.setItemSize(new Rect(0,0,buttonBarDefinition.getItemWidth(),buttonBarDefinition.getItemHeight()));
            this.buttonBarView.setItemImageSize(new Rect(0,0,buttonBarDefinition.getItemImageWidth(),buttonBarDefinition.getItemImageHeight()));
            this.buttonBarView.setItemPadding(buttonBarDefinition.getItemPadding());
            this.buttonBarView.setItemMinimumScaleFactor(buttonBarDefinition.getItemMinimumScaleFactor());
            
            this.buttonBarView.setItemTextAboveImage(buttonBarDefinition.isItemTextAboveImage());
            this.buttonBarView.setItemShowText(buttonBarDefinition.isItemShowText());
            
            this.buttonBarView.setItemBackgroundColor(buttonBarDefinition.getItemBackgroundColor());
            this.buttonBarView.setSelectedItemBackgroundColor(buttonBarDefinition.getSelectedItemBackgroundColor());
            // Background images are looked up in the UI theme by their codes from the definition.
            this.buttonBarView.setItemBackgroundImage(this.appliData.getUITheme().themeImageDrawable(buttonBarDefinition.getItemBackgroundImageCode()));
            this.buttonBarView.setSelectedItemBackgroundImage(this.appliData.getUITheme().themeImageDrawable(buttonBarDefinition.getSelectedItemBackgroundImageCode()));
            this.buttonBarView.setItemFontColor(buttonBarDefinition.getItemFontColor());
            this.buttonBarView.setSelectedItemFontColor(buttonBarDefinition.getSelectedItemFontColor());
            this.buttonBarView.setViewPortOffset(new Point(buttonBarDefinition.getViewPortOffsetX(),buttonBarDefinition.getViewPortOffsetY()));
            this.buttonBarView.setSelectionMode(buttonBarDefinition.getSelectionMode());
            // The bar is added as a child only after every setting has been applied.
            this.addView(this.buttonBarView);
        }
        
        // The definition is read again here; getBitmap is called on the theme result, so the
        // default image code must resolve to a bitmap drawable whenever a definition exists.
        SwingUniSearchDisplayButtonBarDefinition buttonBarDefinition = this.uniSearchDisplay.getButtonBarDefinition();
        if(buttonBarDefinition != null)
            this.resizedDefaultImage = resizedImageWithImage(this.appliData.getUITheme().themeImageDrawable(buttonBarDefinition.getDefaultImageCode()).getBitmap());
    }
        
    /**
     * Resets the selection and replaces the data table; a null table just empties the bar.
     * stopAnimation is not used.
     */
    public void reloadData(SwingDataTable dataTable, boolean stopAnimation)
    {
        this.selectedRowIndex = NO_ROW_SELECTED;
        
        if(this.dataTable != null)
            this.dataTable = null;
        
        if(dataTable != null)
        {
            this.dataTable = dataTable;
            this.buttonBarView.removeAllItems();
            this.loadButtonBarItems();
        }
        else
            this.buttonBarView.removeAllItems();
    }
    
    /**
     * Needs a non-null dataTable and button bar definition. For each row, the image template is
     * expanded with that row's values into imageSource, which is SQL text or a file path depending
     * on the source type.
     */
    public void loadButtonBarItems()
    {
        SwingUniSearchDisplayButtonBarDefinition buttonBarDefinition = this.uniSearchDisplay.getButtonBarDefinition();
        // The comparison is case-sensitive; any other value, including null, makes imageSource a
        // file path.
        boolean imageSourceTypeSQL = "sql".equals(buttonBarDefinition.getImageSourceType());
        // Text and badges are only translated when their templates are non-empty.
        boolean provideText = (buttonBarDefinition.getTranslatorText() != null) && (buttonBarDefinition.getTranslatorText().length() > 0);
        boolean provideBadgeText = (this.uniSearchDisplay.getBadgeText() != null) && (this.uniSearchDisplay.getBadgeText().length() > 0);
        boolean someImagesMissing = false;
        for(int rowIndex = 0; rowIndex < this.dataTable.rows.size(); rowIndex++)
        {
            SwingDataRow row = this.dataTable.rows.get(rowIndex);
            String imageSource =  this.appliData.getTranslator().getTranslatedString(buttonBarDefinition.getTranslatorImage(),row);
            String text = null;
            String badgeText = null;
            
            Bitmap image = null;
            if(imageSourceTypeSQL)
            {
                // Queries already known to fail are skipped, leaving image null so the row falls
                // back to the default image.
                if(this.queriesReturningNoRow == null || (this.queriesReturningNoRow.get(imageSource) == null))
                {
                    SwingDatabaseQuery query;
                    try
                    {
                        // Factory exceptions are swallowed; a null query is then handled as a
                        // query with no row.
                        query = this.database.databaseQueryFactoryWithQuery(imageSource);
                    }
                    catch(Exception ex)
                    {
                        query = null;
                        String e = ex.getMessage();
                    }

                    // A null query or a failed fetch is recorded in the cache once per distinct
                    // query string.
                    if((query == null) || (query.fetchQuery() == false))
                    {
                        if(this.queriesReturningNoRow == null)
                            this.queriesReturningNoRow = new HashMap<String, String>();

                        if(this.queriesReturningNoRow.get(imageSource) == null)
                            this.queriesReturningNoRow.put(imageSource,"");
                    }
                    else
                    {
                        // The image is the blob in the first column of the fetched row. A null
                        // blob leaves image null but is not cached, so the same query runs again
                        // for the next row that uses it.
                        byte[] imageBytes = query.fieldValueAsBlobAtIndex(0);
                        if(imageBytes != null)
                            image = SwingConvert.bytesToBitmap(imageBytes);
                    }

                    // Every created query is closed and released, whether or not it returned a
                    // row.
                    if(query != null)
                    {
                        query.closeQuery();
                        query.dealloc();
                    }
                }
            }
            else
            {
                // Missing files are skipped silently. inSampleSize 1 decodes at full resolution,
                // and decodeStream returns null for data it cannot decode.
                if (SwingFile.fileExists(imageSource))
                {
                    InputStream in = null;
                    try
                    {
                        try
                        {
                            in = new FileInputStream(imageSource);
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            opt.inSampleSize = 1;
                            image = BitmapFactory.decodeStream(in, null, opt);
                        }
                        finally
                        {
                            // The inner finally closes the stream even when decoding throws; an
                            // IOException from close is caught by the outer handler.
                            if (in != null)
                                in.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            if(image != null)
            {
                // When scaling returns a new bitmap, the full-size original is recycled and
                // replaced. For example, a 1024x768 decode replaced by its scaled copy frees the
                // large bitmap at once. If the same instance comes back, it is kept unrecycled.
                Bitmap resizedImage = resizedImageWithImage(image);
                if(resizedImage != null && resizedImage != image)
                {
                    image.recycle();
                    image = resizedImage;
                }
            }

            // If the default image is also null, the row gets no item and only sets the
            // missing-image flag.
            if(image == null)
                image = this.resizedDefaultImage;

            if(image != null)
            {
                if(provideText)
                    text = appliData.getTranslator().getTranslatedString(buttonBarDefinition.getTranslatorText(),row);

                if(provideBadgeText)
                    badgeText =  this.appliData.getTranslator().getTranslatedString(this.uniSearchDisplay.getBadgeText(),row);

                try
                {
                    // The row's primary key is passed with the item; an exception here is printed
                    // and the row gets no item.
                    this.buttonBarView.addItemWithImage(new BitmapDrawable(this.getResources(),image),text,badgeText,row.uniSearchGetPrimaryKey(),false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                someImagesMissing = true;
        }

        // A single message is shown after the loop, however many rows lacked an image.
        if(someImagesMissing)
            SwingMessageBox.showInfoMessage(SwingLanguage.getInstance().getTextWithKey("swingUniSearchTableViewButtonBar_mgImageMissing", SwingLanguageKeys.App_mgImagesMissing),this.appliData.getActivity(),false);
    }
    
    @Override
    protected void setMultiSelectionImageWithActivatedState(String multiSelectionImageCode, String multiSelectionActivatedImageCode)
    {
        // do nothing as there is no multi selection in the table view.
    }
    
    @Override
    protected void setSelectionModeWithSelectionModeMultipleChanged(boolean selectionModeMultipleChanged, boolean stopAnimation)
    {
        // do nothing as there is no multi selection in the table view.
    }
    
    public void changeInterfaceOrientation(boolean orientation)
    {
    }
    
    /**
     * Returns -1 when there is no table or the index is out of range. Otherwise it selects that
     * item and returns the index. For example, with 5 rows, index 5 gives -1 and index 2 selects
     * item 2 and returns 2. keepAlreadySelectedRows, stopAnimation and uniSearchSelect are
     * ignored, and selectedRowIndex is not updated here.
     */
    @Override
    public int selectRow(int rowIndex, boolean keepAlreadySelectedRows, boolean stopAnimation, SwingUniSearchSelect uniSearchSelect)
    {
        int selectedRow = rowIndex;
        if((this.dataTable == null || rowIndex < 0 || rowIndex >= this.dataTable.rows.size()))
            selectedRow = -1;
        else
            this.buttonBarView.selectItemAtIndex(rowIndex);
        
        return selectedRow;
    }
    
    public void unselectAllItems()
    {
        // do nothing.
    }

    protected void releaseImages()
    {
        // do nothing.
    }

    /**
     * Returns null and does not use the itemImageSize set in initTable.
     */
    public Rect getItemImageSize()
    {
        return null;
    }

    public void resizeTable(boolean stopAnimation)
    {
        // not implemented
    }

    public void setParentTop(float parentTop)
    {
        // The check matters because the bar exists only when the display has a button bar
        // definition.
        if(this.buttonBarView != null)
            this.buttonBarView.setParentTop(parentTop);
    }

    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return false;
    }

    public Rect scrollableRect()
    {
        return null;
    }

    public void prepareRemoveItem(int itemIndex, int numberOfRows)
    {
        // do nothing.
    }

    public void onScrollStart(View view, int x, int y)
    {
        // do nothing.
    }

    public void onScrollChanged(View view, int x, int y, int oldX, int oldY)
    {
        // do nothing.
    }

    public void onScrollEnd(View view, int x, int y)
    {
        // do nothing.
    }

    public void scrollToRowIndex(int dataTableRowIndex, boolean stopAnimation)
    {
        // Out-of-range indexes and a missing table are ignored silently; otherwise the bar scrolls
        // to the item, passing stopAnimation through.
        if(this.dataTable != null && dataTableRowIndex >= 0 && dataTableRowIndex < this.dataTable.rows.size())
            this.buttonBarView.scrollToItemAtIndex(dataTableRowIndex, stopAnimation);
    }
    public void scrollViewWillBeginDecelerating()
    {
        // do nothing.
    }

    /**
     * itemIndex is used directly as the data table row index. The listener is optional and
     * receives false as its last argument.
     */
    public void onButtonBarItemClicked(SwingButtonBarView buttonBarView, SwingButtonBarItemView itemView, int itemIndex, String itemTitle)
    {
        this.selectedRowIndex = itemIndex;
        if(this.listener != null)
            this.listener.tableViewDidSelectRowIndex(itemIndex, this.dataTable.rows.get(itemIndex), false);
    }

}
