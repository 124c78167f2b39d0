/*
 * Holds the configuration of one search result display: scalar options such as mode, row height,
 * query settings and badge style; ordered lists of line definitions, line themes and column
 * definitions; and single thumbnail, button bar and studio player definitions. Definitions arrive
 * through the add methods in reading order. Each column theme attaches to whichever column was
 * added last, tracked by lastColumnAddedIndex. A column flagged as extended config is kept out of
 * the list and serves as the template that addExtendedColumns copies onto each column built from
 * query rows in grid mode. getDescription and toString render the whole configuration as
 * multi-line text.
 */
package oblaVex.swingUniSearch.swingUniSearchDisplay;

import android.graphics.Bitmap;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;

public class SwingUniSearchDisplay
{
    // *********************************************************************************************************************************
    // *********************************************************************************************************************************
    // This class will manage the search results display
    // *********************************************************************************************************************************
    // *********************************************************************************************************************************

        private SwingUniSearchDisplayModeType                                displayMode;                             // Display Mode
        private int                                                          modelVersion;
        private String                                                       displayCode;
        private String                                                       displayName;
        private String                                                       languageKey;
        private String                                                       selectionMode;
        private int                                                          fixedColumn;
        private int                                                          rowHeight;                               // Row Height
        private boolean                                                      autosizeExtendedColumns;
        private boolean                                                      displayOnly;
        private boolean                                                      automaticQueryExecution;
        private int                                                          queryExecutionInterval;
        private int                                                          resultLimitCount;
        private int                                                          simpleSearchMinimumTextLength;
        private String                                                       badgeText;
        private String                                                       badgeFontName;
        private float                                                        badgeFontSize;
        /**
         * Kept in the order of addLineDefinitionToDisplay calls; created empty in the constructor
         * and never reassigned, so it is not null.
         */
        private ArrayList<SwingUniSearchDisplayLineDefinition>               lineDefinitions;
        private ArrayList<SwingUniSearchDisplayLineTheme>                    lineThemes;
        /**
         * Holds regular and extended columns in insertion order but never the extended config
         * column, which lives in extendedConfigColumnDefinition. The positions in this list are
         * what columnIndexWithColumnID returns and what lastColumnAddedIndex points to.
         */
        private ArrayList<SwingUniSearchDisplayColumnDefinition>             columnDefinitions;
        private SwingUniSearchDisplayThumbnailsDefinition                    thumbnailsDefinition;
        private SwingUniSearchDisplayButtonBarDefinition                     buttonBarDefinition;
        private SwingUniSearchDisplayStudioPlayerDefinition                  studioPlayerDefinition;
        private String                                                       columnSorting;
        private boolean                                                      groupingMode;
        private boolean                                                      hideHeader;
        private boolean                                                      hideSearch;
        private boolean                                                      hideVerticalSeparators;
        private boolean                                                      noResizableColumn;
        private boolean                                                      canStopQuery;
        private boolean                                                      hasExtendedColumns;
        private Bitmap                                                       thumbnailActionBitmap;                   // Bitmap used for the thumbnail action
        private SwipeRefreshLayout                                           swipeRefreshLayout;
        /**
         * Starts at 0 because the constructor does not set it, so a column theme added before any
         * column looks for index 0 of an empty list and is dropped. After an extended config is
         * added it stays -1 until the next regular column is added.
         */
        private int                                                          lastColumnAddedIndex;                    // Last Column Added (-1 = extended config)
        /**
         * Stays null until a column flagged as extended config is added or set directly.
         * extendedColumnThemeWithName, and addExtendedColumns in GRID mode, read through it, so it
         * must be set before either runs.
         */
        private SwingUniSearchDisplayColumnDefinition                        extendedConfigColumnDefinition;          // Default config for extended columns
        private int                                                          dynamicColumnWidth;
        private int                                                          dynamicColumnAlignmentHeader;               // column alignment in the header text        
        private String                                                       dynamicColumnFontNameHeader;                // Name of the font to use in the header
        private float                                                        dynamicColumnFontSizeHeader;                // column font size in the header
        private String                                                       dynamicColumnFontName;                      // Name of the font to use
        private float                                                        dynamicColumnFontSize;                      // column font size
        private Integer                                                      dynamicColumnTextColor;                     // the column's text color    

        // *****************************************************************************************************************************
        public SwingUniSearchDisplay()
        {
            // Default values
            modelVersion = 0;
            // LIST is the default, and addExtendedColumns reads nothing unless the mode has been
            // changed to GRID.
            displayMode = SwingUniSearchDisplayModeType.LIST;
            // The three lists start empty, so the add methods, the loops in getDescription and
            // isGrouped, and the column lookups all work before anything is added. The thumbnail,
            // button bar and studio player definitions start null.
            lineDefinitions = new ArrayList<>();
            lineThemes = new ArrayList<>();
            columnDefinitions = new ArrayList<>();
        }

         //region >>> Getter and Setter

        public int getModelVersion()
        {
            return modelVersion;
        }

        public void setModelVersion(int mVersion)
        {
            modelVersion = mVersion;
        }

        public String getDisplayCode()
        {
            return displayCode;
        }

        public void setDisplayCode(String displayCode)
        {
            this.displayCode = displayCode;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }

        public String getLanguageKey()
        {
            return languageKey;
        }

        public void setLanguageKey(String languageKey)
        {
            this.languageKey = languageKey;
        }

        public SwingUniSearchDisplayModeType getDisplayMode()
        {
            return displayMode;
        }

        public void setDisplayMode(SwingUniSearchDisplayModeType displayMode)
        {
            this.displayMode = displayMode;
        }

        public String getSelectionMode()
        {
            return selectionMode;
        }

        public void setSelectionMode(String selectionMode)
        {
            this.selectionMode = selectionMode;
        }

        public int getFixedColumn()
        {
            return fixedColumn;
        }

        public void setFixedColumn(int fixedColumns)
        {
            fixedColumn = fixedColumns;
        }

        public boolean isHideHeader()
        {
            return hideHeader;
        }

        public void setHideHeader(boolean pHideHeader)
        {
            hideHeader = pHideHeader;
        }

        public boolean isNoResizableColumn()
        {
            return noResizableColumn;
        }

        public void setNoResizableColumn(boolean pNoResizableColumn)
        {
           noResizableColumn = pNoResizableColumn;
        }
        
        public int getRowHeight()
        {
            return rowHeight;
        }

        public void setRowHeight(int pRowHeight)
        {
            rowHeight = pRowHeight;
        }

        public boolean isDisplayOnly()
        {
            return displayOnly;
        }

        public void setDisplayOnly(boolean pDisplayOnly)
        {
            displayOnly = pDisplayOnly;
        }

        public boolean isAutomaticQueryExecution()
        {
            return automaticQueryExecution;
        }

        public void setAutomaticQueryExecution(boolean pAutomaticQueryExecution)
        {
            automaticQueryExecution = pAutomaticQueryExecution;
        }

        public int getQueryExecutionInterval()
        {
            return queryExecutionInterval;
        }

        public void setQueryExecutionInterval(int pQueryExecutionInterval)
        {
            queryExecutionInterval = pQueryExecutionInterval;
        }

        public String getColumnSorting()
        {
            return columnSorting;
        }

        public void setColumnSorting(String pColumnSorting)
        {
            columnSorting = pColumnSorting;
        }

        public int getResultLimitCount()
        {
            return resultLimitCount;
        }

        public void setResultLimitCount(int pResultLimitCount)
        {
            resultLimitCount = pResultLimitCount;
        }

        public boolean isCanStopQuery()
        {
            return canStopQuery;
        }

        public void setCanStopQuery(boolean pCanStopQuery)
        {
            canStopQuery = pCanStopQuery;
        }

        public int getSimpleSearchMinimumTextLength()
        {
            return simpleSearchMinimumTextLength;
        }

        public void setSimpleSearchMinimumTextLength(int pSimpleSearchMinimumTextLength)
        {
            simpleSearchMinimumTextLength = pSimpleSearchMinimumTextLength;
        }

        public String getBadgeText()
        {
            return badgeText;
        }

        public void setBadgeText(String pBadgeText)
        {
            badgeText = pBadgeText;
        }

        public String getBadgeFontName()
        {
            return badgeFontName;
        }

        public void setBadgeFontName(String pBadgeFontName)
        {
            badgeFontName = pBadgeFontName;
        }

        public float getBadgeFontSize()
        {
            return badgeFontSize;
        }

        public void setBadgeFontSize(float pBadgeFontSize)
        {
            badgeFontSize = pBadgeFontSize;
        }

        /**
         * Returns the live list itself, so additions or removals made by the caller change this
         * display and what getDescription prints.
         */
        public ArrayList<SwingUniSearchDisplayLineDefinition> getLineDefinitions()
        {
            return lineDefinitions;
        }

        public ArrayList<SwingUniSearchDisplayLineTheme> getLineThemes()
        {
            return lineThemes;
        }

        /**
         * Also the live list; it contains the regular and extended columns, not the extended
         * config column.
         */
        public ArrayList<SwingUniSearchDisplayColumnDefinition> getColumnDefinitions()
        {
            return columnDefinitions;
        }

        public SwingUniSearchDisplayColumnDefinition getColumnDefinition(String pFieldName)
        {
            // Linear scan that returns the first column whose field name matches ignoring case, so
            // "Name" finds a column stored as "NAME". The extended config column is never searched
            // because it is not in the list, and null comes back when nothing matches.
            for (SwingUniSearchDisplayColumnDefinition def : columnDefinitions)
            {
                if (def.getFieldName().equalsIgnoreCase(pFieldName))
                {
                    // We found the column
                    return def;
                }
            }
            // Didn't find the column we need
            return null;
        }
        
        public SwingUniSearchDisplayThumbnailsDefinition getThumbnailsDefinition()
        {
            return thumbnailsDefinition;
        }
        
        public SwingUniSearchDisplayButtonBarDefinition getButtonBarDefinition()
        {
            return buttonBarDefinition;
        }
        
        public SwingUniSearchDisplayStudioPlayerDefinition getStudioPlayerDefinition()
        {
            return studioPlayerDefinition;
        }
        
         //endregion

        // *****************************************************************************************************************************
        // Add a line definition
        // *****************************************************************************************************************************
        public void addLineDefinitionToDisplay(SwingUniSearchDisplayLineDefinition pLineDefinition)
        {
            // No checks are made, so duplicates are kept; the list keeps the call order.
            lineDefinitions.add(pLineDefinition);
        }

        // *****************************************************************************************************************************
        // Add a line theme
        // *****************************************************************************************************************************
        public void addLineThemeToDisplay(SwingUniSearchDisplayLineTheme pLineTheme)
        {
            lineThemes.add(pLineTheme);
        }

        // *****************************************************************************************************************************
        // Add a column definition
        // *****************************************************************************************************************************
        public void addColumnDefinitionToDisplay(SwingUniSearchDisplayColumnDefinition pColumnDefinition)
        {
            // We test if this new column is the <extendedConfig>
            if (pColumnDefinition.isExtendedColumnConfig() == true)
            {
                // We have to store extendedConfig for other columns
                lastColumnAddedIndex = -1;  // No column set for now
                // The config column replaces any earlier one and is not put into
                // columnDefinitions. The -1 set just above makes the following
                // addColumnThemeToDisplay calls go to this config.
                extendedConfigColumnDefinition = pColumnDefinition;
            }
            else
            {
                // Set Last Column Added
                lastColumnAddedIndex = columnDefinitions.size();
                // The index is taken before the add, so it equals the new column's position: with
                // two columns already present it becomes 2.
                columnDefinitions.add(pColumnDefinition);
            }
        }

        // *****************************************************************************************************************************
        // Add a column theme
        // The theme goes to the last added column, or to the <extendedConfig> column
        // *****************************************************************************************************************************
        public void addColumnThemeToDisplay(SwingUniSearchDisplayColumnTheme pColumnTheme)
        {
            // Select the <extendedConfig> columnDefinition
            if (lastColumnAddedIndex == -1)
            {
                // Default <extendedConfig>
                SwingUniSearchDisplayColumnDefinition lastDef = extendedConfigColumnDefinition;
                // Just add this new theme
                if (lastDef != null)
                {
                    // Only reached once an extended config exists; otherwise the theme is dropped
                    // without notice.
                    lastDef.getColumnThemes().add(pColumnTheme);
                }
            }
            else
            {
                // Last Added columnDefinition
                SwingUniSearchDisplayColumnDefinition lastDef;
                // Covers the starting index of 0 on an empty list, so a theme added before the
                // first column is dropped instead of raising IndexOutOfBoundsException.
                if (lastColumnAddedIndex < columnDefinitions.size())
                {
                    lastDef = columnDefinitions.get(lastColumnAddedIndex);
                }
                else
                {
                    lastDef = null;
                }
                // Just add this new theme
                if (lastDef != null)
                {
                    // The theme is appended to that column's own theme list, which keeps the call
                    // order.
                    lastDef.getColumnThemes().add(pColumnTheme);
                }
            }
        }

        // *****************************************************************************************************************************
        // Find an extended column theme by name
        // *****************************************************************************************************************************
        public SwingUniSearchDisplayColumnTheme extendedColumnThemeWithName(String pThemeName)
        {
            // Requires an extended config column, since its theme list is read without a null
            // check. Returns the first theme whose name matches ignoring case, or null if none
            // does.
            for (SwingUniSearchDisplayColumnTheme theme : extendedConfigColumnDefinition.getColumnThemes())
            {
                if (theme.getColumnThemeName().equalsIgnoreCase(pThemeName))
                {
                    // We found it
                    return theme;
                }
            }
            // Nothing found
            return null;
        }
        
        // *****************************************************************************************************************************
        // Add a Thumbnails Definition
        // *****************************************************************************************************************************
        public void addThumbnailsDefinitionToDisplay(SwingUniSearchDisplayThumbnailsDefinition pThumbnailsDefinition)
        {
            // Despite the add prefix, this replaces any earlier thumbnails definition; only one is
            // kept.
            thumbnailsDefinition = pThumbnailsDefinition;
        }
        
        // *****************************************************************************************************************************
        // Add a ButtonBar definition
        // *****************************************************************************************************************************
        public void addButtonBarDefinitionToDisplay(SwingUniSearchDisplayButtonBarDefinition pButtonBarDefinition)
        {
            // Replaces any earlier button bar definition; only the last one given is kept.
            buttonBarDefinition = pButtonBarDefinition;
        }
        
        // *****************************************************************************************************************************
        // Add a studio player definition
        // *****************************************************************************************************************************
        public void addStudioPlayerDefinitionToDisplay(SwingUniSearchDisplayStudioPlayerDefinition pStudioPlayerDefinition)
        {
            // Replacing the studio player definition also discards any initialisation fields added
            // to the previous one, because those fields are stored inside it.
            studioPlayerDefinition = pStudioPlayerDefinition;
        }
        
        // *****************************************************************************************************************************
        // Add an initialisationField to the studioPlayerDefinition
        // *****************************************************************************************************************************
        public void addInitialisationFieldToDisplay(SwingUniSearchDisplayInitializationField pInitializationField)
        {
            // Validation
            if (studioPlayerDefinition == null)
            {
                // Without a studio player definition the field is silently discarded, so
                // addStudioPlayerDefinitionToDisplay must be called first. Otherwise the
                // initialisation field list is created on first use and the field is appended to
                // it.
                return;
            }
            
            // If Initialization Fields is not yet defined into the studioPlayerDefinition
            if (studioPlayerDefinition.getInitializationFields() == null)
            {
                // Create the list of initialization fields
                studioPlayerDefinition.initInitializationFields();
            }
            // We can now add this field to the list
            studioPlayerDefinition.getInitializationFields().add(pInitializationField);
        }
        
        // Get a Description
        // ******************************************************************************************************************
        public String getDescription()
        {
            // Builds the dump in a SwingStringEx, one entry per line ending in CRLF, with
            // displayMode rendered through SwingConvert.
            SwingStringEx descrEx = new SwingStringEx(">> SwingUniSearchDisplay :\r\n", 50 * 1024);

            // String fields that are null print as the word null through string concatenation.
            descrEx.innerAppend("  modelVersion = " + String.valueOf(modelVersion) + "\r\n");
            descrEx.innerAppend("  displayCode = " + displayCode + "\r\n");
            descrEx.innerAppend("  displayName = " + displayName + "\r\n");
            descrEx.innerAppend("  languageKey = " + languageKey + "\r\n");
            descrEx.innerAppend("  displayMode = " + SwingConvert.uniSearchDisplayModeTypeToString(displayMode) + "\r\n");
            descrEx.innerAppend("  selectionMode = " + selectionMode + "\r\n");
            descrEx.innerAppend("  fixedColumn = " + String.valueOf(fixedColumn) + "\r\n");
            descrEx.innerAppend("  hideHeader = " + String.valueOf(hideHeader) + "\r\n");
            descrEx.innerAppend("  noResizableColumn = " + String.valueOf(noResizableColumn) + "\r\n");
            descrEx.innerAppend("  rowHeight = " + String.valueOf(rowHeight) + "\r\n");
            descrEx.innerAppend("  displayOnly = " + String.valueOf(displayOnly) + "\r\n");
            descrEx.innerAppend("  automaticQueryExecution = " + String.valueOf(automaticQueryExecution) + "\r\n");
            descrEx.innerAppend("  queryExecutionInterval = " + String.valueOf(queryExecutionInterval) + "\r\n");
            descrEx.innerAppend("  columnSorting = " + columnSorting + "\r\n");
            descrEx.innerAppend("  resultLimitCount = " + String.valueOf(resultLimitCount) + "\r\n");
            descrEx.innerAppend("  canStopQuery = " + String.valueOf(canStopQuery) + "\r\n");
            descrEx.innerAppend("  simpleSearchMinimumTextLength = " + String.valueOf(simpleSearchMinimumTextLength) + "\r\n");
            descrEx.innerAppend("  badgeText = " + badgeText + "\r\n");
            descrEx.innerAppend("  badgeFontName = " + badgeFontName + "\r\n");
            descrEx.innerAppend("  badgeFontSize = " + String.valueOf(badgeFontSize) + "\r\n");

            // A blank line separates the scalar section from each of the list sections that
            // follow.
            descrEx.innerAppend("\r\n");

            // Line Definitions
            if (lineDefinitions != null)
            {
                // Each nested definition supplies its own text, including its line endings; an
                // empty list adds nothing between the blank lines.
                for (SwingUniSearchDisplayLineDefinition def : lineDefinitions)
                {
                    descrEx.innerAppend(def.getDescription());
                }
            }
            else
            {
                descrEx.innerAppend("lineDefinitions = No line defined\r\n");
            }

            descrEx.innerAppend("\r\n");

            // Line Themes
            if (lineThemes != null)
            {
                for (SwingUniSearchDisplayLineTheme theme : lineThemes)
                {
                    descrEx.innerAppend(theme.getDescription());
                }
            }
            else
            {
                descrEx.innerAppend("lineThemes = No line theme defined\r\n");
            }

            descrEx.innerAppend("\r\n");

            // Column Definition
            if (columnDefinitions != null)
            {
                // Only columns in the list appear. The extended config column and the button bar
                // definition are not part of this dump.
                for (SwingUniSearchDisplayColumnDefinition def : columnDefinitions)
                {
                    descrEx.innerAppend(def.getDescription());
                }
            }
            else
            {
                descrEx.innerAppend("columnDefinitions = No column defined\r\n");
            }

            descrEx.innerAppend("\r\n");

            // Add Thumbnails Definition
            if (thumbnailsDefinition != null)
            {
                // The thumbnails and studio player sections are appended only when set, with no
                // placeholder text otherwise.
                descrEx.innerAppend(thumbnailsDefinition.getDescription());
            }
            
            // Add Studio Player Definition
            if (studioPlayerDefinition != null)
            {
                descrEx.innerAppend(studioPlayerDefinition.getDescription());
            }
            
            return descrEx.getText().toString();
        }
        
        // ******************************************************************************************************************
        // Convert to string
        // ******************************************************************************************************************
        @Override
        public String toString()
        {
            // Declare
            String result;
            // Any exception raised while building the description, for example by a nested
            // getDescription, is printed and replaced by the default Object text, so toString does
            // not pass it on.
            try
            {
                // Class as a simple string
                result = getDescription();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                result = super.toString();
            }
            return result;
        }
        
        //****************************************************************************************************************************************
        // Add all extended columns read from the query to the display
        //****************************************************************************************************************************************
        public void addExtendedColumns(SwingDatabaseQuery pMasterQuery_Extended, int pWidth)
        {
            // Outside GRID mode the query is not read at all and no columns are added.
            if (displayMode == SwingUniSearchDisplayModeType.GRID)
            {
                // Each fetched row becomes one column until fetchQuery returns false. Each added
                // column moves lastColumnAddedIndex, so column themes added afterwards attach to
                // the last extended column rather than to the config.
                while (pMasterQuery_Extended.fetchQuery() == true)
                {
                    // 0 : column ID
                    // 1 : column label

                    // Add a New Column
                    String columnID = pMasterQuery_Extended.fieldValueAsStringAtIndex(0);
                    String label = pMasterQuery_Extended.fieldValueAsStringAtIndex(1);
                    SwingUniSearchDisplayColumnDefinition newColumnDefinition = new SwingUniSearchDisplayColumnDefinition();
                    // The ID doubles as the field name, so getColumnDefinition and
                    // columnNameIsValidExtendedColumn find the column by it. The label serves as
                    // both the language key and the column name.
                    newColumnDefinition.setExtendedColumnID(columnID);
                    newColumnDefinition.setFieldName(columnID);
                    // pWidth holds only until applyExtendedDefaultConfigToColumn, which sets the
                    // width again from the extended config.
                    newColumnDefinition.setColumnWidth(pWidth);
                    newColumnDefinition.setLanguageKey(label);
                    newColumnDefinition.setColumnName(label);
                    // This is an extended column, tag it
                    newColumnDefinition.setExtended(true);
                    // Copies the config's width and text styles, so an extended config column must
                    // have been added before this runs in GRID mode.
                    applyExtendedDefaultConfigToColumn(newColumnDefinition);
                    
                    // Add this column to the columnDefinitions list
                    addColumnDefinitionToDisplay(newColumnDefinition);
                }
            }
        }

        /**
         * Copies width, header alignment, header font name and size, and row text colour,
         * alignment, font name and size from extendedConfigColumnDefinition onto the given column.
         * Themes and the extended flag are not copied, and a null config throws
         * NullPointerException at the first read.
         */
        private void applyExtendedDefaultConfigToColumn(SwingUniSearchDisplayColumnDefinition pDestinationColDef)
        {
            // This routine is for extended column and GridMode Only
            
            // Source
            SwingUniSearchDisplayColumnDefinition colDef = extendedConfigColumnDefinition;
            
            // Column Size
            pDestinationColDef.setColumnWidth(colDef.getColumnWidth());
            
            // Header Text styles
            pDestinationColDef.setAlignmentHeader(colDef.getAlignmentHeader());
            pDestinationColDef.setFontNameHeader(colDef.getFontNameHeader());
            pDestinationColDef.setFontSizeHeader(colDef.getFontSizeHeader());
            
            // Row text styles
            pDestinationColDef.setTextColor(colDef.getTextColor());
            pDestinationColDef.setAlignment(colDef.getAlignment());
            pDestinationColDef.setFontName(colDef.getFontName());
            pDestinationColDef.setFontSize(colDef.getFontSize());
        }
        
        /**
         * Checks only columns flagged as extended and matches their field name ignoring case. A
         * regular column with the same name gives false, and so does the config column, which is
         * not in the list.
         */
        public boolean columnNameIsValidExtendedColumn(String pColumnName)
        {
            // Validate and find the column name
            for (SwingUniSearchDisplayColumnDefinition columnDefinition : columnDefinitions)
            {
                if (columnDefinition.isExtended() == true)
                {
                    // We have some columns defined, let's search if we find the one we are looking for
                    if (columnDefinition.getFieldName().equalsIgnoreCase(pColumnName) == true)
                    {
                        // We found it
                        return true;
                    }
                }
            }
            // If we reach this point then the column name is not found
            return false;
        }
        
        /**
         * Counts the extended columns currently in the list; it neither reads nor changes
         * hasExtendedColumns.
         */
        public int numberOfExtendedColumns()
        {
            // Enumerate all columns to find the number of extended columns
            int nbrOfExtendedColumns = 0;
            for (SwingUniSearchDisplayColumnDefinition columnDefinition : columnDefinitions)
            {
                if (columnDefinition.isExtended() == true)
                {
                    // We found one
                    nbrOfExtendedColumns++;
                }
            }
            // We have the result
            return nbrOfExtendedColumns;
        }
        
        // Return the index of the column with this column id name
        public int columnIndexWithColumnID(String pColumnID)
        {
            // Returns the list position of the first match ignoring case, comparing the extended
            // ID for extended columns and the field name for the others, or -1 when nothing
            // matches. For columns [CODE, extended X1], "x1" gives 1 and "code" gives 0.
            for (int idx = 0; idx < columnDefinitions.size(); idx++)
            {
                SwingUniSearchDisplayColumnDefinition columnDefinition = columnDefinitions.get(idx);
                
                if (columnDefinition.isExtended() == true)
                {
                    if (columnDefinition.getExtendedColumnID().equalsIgnoreCase(pColumnID) == true)
                    {
                        // We found it 
                        return idx;
                    }
                }
                else
                {
                    if (columnDefinition.getFieldName().equalsIgnoreCase(pColumnID) == true)
                    {
                        // We found it
                        return idx;
                    }
                }
            }
            // If not found then return -1
            return -1;
        }
        
        //<editor-fold defaultstate="collapsed" desc="getter และ setter">
        public boolean isHasExtendedColumns() {
            // A stored flag changed only through its setter, not derived from the list;
            // numberOfExtendedColumns gives the actual count.
            return hasExtendedColumns;
        }

        public SwingUniSearchDisplayColumnDefinition getExtendedConfigColumnDefinition() {
            return extendedConfigColumnDefinition;
        }

        public void setExtendedConfigColumnDefinition(SwingUniSearchDisplayColumnDefinition extendedConfigColumnDefinition) {
            // Sets the template directly without touching lastColumnAddedIndex, unlike adding it
            // through addColumnDefinitionToDisplay, so later column themes still go to the last
            // regular column.
            this.extendedConfigColumnDefinition = extendedConfigColumnDefinition;
        }

        public void setHasExtendedColumns(boolean hasExtendedColumns) {
            this.hasExtendedColumns = hasExtendedColumns;
        }

        public boolean isHideSearch() {
            return hideSearch;
        }

        public void setHideSearch(boolean hideSearch) {
            this.hideSearch = hideSearch;
        }

        public boolean isHideVerticalSeparators() {
            return hideVerticalSeparators;
        }

        public void setHideVerticalSeparators(boolean hideVerticalSeparators) {
            this.hideVerticalSeparators = hideVerticalSeparators;
        }

        public boolean isAutosizeExtendedColumns() {
            return autosizeExtendedColumns;
        }

        public void setAutosizeExtendedColumns(boolean autosizeExtendedColumns) {
            this.autosizeExtendedColumns = autosizeExtendedColumns;
        }

        public Bitmap getThumbnailActionBitmap() {
            return thumbnailActionBitmap;
        }

        public void setThumbnailActionBitmap(Bitmap thumbnailActionBitmap) {
            this.thumbnailActionBitmap = thumbnailActionBitmap;
        }


        /**
         * This class only stores and returns the widget reference; nothing here reads it.
         */
        public SwipeRefreshLayout getSwipeRefreshLayout() {
            return swipeRefreshLayout;
        }

        public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
            this.swipeRefreshLayout = swipeRefreshLayout;
        }

        public int getDynamicColumnWidth() {
            return dynamicColumnWidth;
        }

        public void setDynamicColumnWidth(int dynamicColumnWidth) {
            this.dynamicColumnWidth = dynamicColumnWidth;
        }

        public int getDynamicColumnAlignmentHeader() {
            return dynamicColumnAlignmentHeader;
        }

        public void setDynamicColumnAlignmentHeader(int dynamicColumnAlignmentHeader) {
            this.dynamicColumnAlignmentHeader = dynamicColumnAlignmentHeader;
        }

        public String getDynamicColumnFontNameHeader() {
            return dynamicColumnFontNameHeader;
        }

        public void setDynamicColumnFontNameHeader(String dynamicColumnFontNameHeader) {
            this.dynamicColumnFontNameHeader = dynamicColumnFontNameHeader;
        }

        public float getDynamicColumnFontSizeHeader() {
            return dynamicColumnFontSizeHeader;
        }

        public void setDynamicColumnFontSizeHeader(float dynamicColumnFontSizeHeader) {
            this.dynamicColumnFontSizeHeader = dynamicColumnFontSizeHeader;
        }

        public String getDynamicColumnFontName() {
            return dynamicColumnFontName;
        }

        public void setDynamicColumnFontName(String dynamicColumnFontName) {
            this.dynamicColumnFontName = dynamicColumnFontName;
        }

        public float getDynamicColumnFontSize() {
            return dynamicColumnFontSize;
        }

        public void setDynamicColumnFontSize(float dynamicColumnFontSize) {
            this.dynamicColumnFontSize = dynamicColumnFontSize;
        }

        /**
         * Boxed Integer, so unlike the other dynamic values it reads as null until set.
         */
        public Integer getDynamicColumnTextColor() {
            return dynamicColumnTextColor;
        }

        public void setDynamicColumnTextColor(Integer dynamicColumnTextColor) {
            this.dynamicColumnTextColor = dynamicColumnTextColor;
        }

        public boolean isGroupingMode() {
            // A stored option only; isGrouped below derives its answer from the columns instead.
            return groupingMode;
        }

        public void setGroupingMode(boolean groupingMode) {
            this.groupingMode = groupingMode;
        }
        
        public boolean isGrouped() {
            
            // Becomes true at the first column that reports grouped, ending the loop there. It
            // stays false for an empty list, and the extended config column is not checked.
            boolean out = false;
            
            // Check if one of the columns is grouped
            for (SwingUniSearchDisplayColumnDefinition columnDefinition : columnDefinitions) {
                
                if(columnDefinition.isGrouped()) {
                    
                    // Return
                    out = true;
                    break;
                }
            }
            
            // return
            return out;
        }
        

    //</editor-fold>
}
