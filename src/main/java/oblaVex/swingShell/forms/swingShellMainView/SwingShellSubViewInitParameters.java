/*
 * Holds the settings used to open a child view of the main view. These cover which form element,
 * node and function to show, the search model and filter, display and popover options, the calling
 * script, and the layout and transition types. It is a plain mutable holder with no validation:
 * each setter overwrites one field, and each getter returns the stored value unchanged. The two
 * type fields start as Unknown. Strings and objects start as null, and popover size and position
 * stay null until their setters are called.
 */
package oblaVex.swingShell.forms.swingShellMainView;

import android.graphics.Point;

import oblaVex.swingNavigationController.SwingNavigationTransition;
import oblaVex.swingScript.SwingScript;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;
import oblaVex.swingShell.swingShellElement.SwingShellElement;

/**
 * Parametres d'initialisation d'une fenetre enfant du main view
 */
public class SwingShellSubViewInitParameters {

    /**
     * The ids are stored as plain strings without checks; their getters return null until set.
     */
    private String formelement_ID;
    private String formnoeud_ID;
    private String formfonction_ID;
    private String searchXmlmodel_ID;
    private String title;
    private String searchExtraFilter;
    private SwingShellElement shellElement;
    private SwingFunctionParam functionParam;
    /**
     * Script that requested the opening, if any; null otherwise.
     */
    private SwingScript openingScriptOrigin;
    /**
     * Both popover flags default to false.
     */
    private boolean isPopoverView;
    private boolean isPopoverMapView;
    /**
     * Null until setPopoverSize is called. Each call stores a new Point, so a Point returned
     * earlier is not changed by later calls.
     */
    private Point popoverSize;
    private Point popoverPosition;
    /**
     * Defaults to 0 when never set.
     */
    private int iconSize;

    /**
     * Starts as Unknown rather than null, so its getter returns null only if null is set
     * explicitly.
     */
    private SwingShellSubViewLayoutType shellSubViewLayoutType = SwingShellSubViewLayoutType.Unknown;
    private SwingNavigationTransition.Type navigationTransitionType = SwingNavigationTransition.Type.Unknown;

    public String getFormelement_ID() {
        return formelement_ID;
    }

    public void setFormelement_ID(String formelement_ID) {
        this.formelement_ID = formelement_ID;
    }

    public String getFormnoeud_ID() {
        return formnoeud_ID;
    }

    public void setFormnoeud_ID(String formnoeud_ID) {
        this.formnoeud_ID = formnoeud_ID;
    }

    public String getFormfonction_ID() {
        return formfonction_ID;
    }

    public void setFormfonction_ID(String formfonction_ID) {
        this.formfonction_ID = formfonction_ID;
    }

    public String getSearchXmlmodel_ID() {
        return this.searchXmlmodel_ID;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged as the search
     * model id.
     */
    public void setSearchXmlmodel_ID(String searchLayoutKey) {
        this.searchXmlmodel_ID = searchLayoutKey;
    }

    public String getSearchExtraFilter() {
        return this.searchExtraFilter;
    }

    public void setSearchExtraFilter(String searchExtraFilter) {
        this.searchExtraFilter = searchExtraFilter;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SwingShellElement getShellElement() {
        return this.shellElement;
    }

    public void setShellElement(SwingShellElement shellElement) {
        this.shellElement = shellElement;
    }

    public SwingFunctionParam getFunctionParam() {
        return functionParam;
    }

    public void setFunctionParam(SwingFunctionParam functionParam) {
        this.functionParam = functionParam;
    }

    public SwingScript getOpeningScriptOrigin() {
        return openingScriptOrigin;
    }

    public void setOpeningScriptOrigin(SwingScript openingScriptOrigin) {
        this.openingScriptOrigin = openingScriptOrigin;
    }

    public SwingShellSubViewLayoutType getShellSubViewLayoutType() {
        return this.shellSubViewLayoutType;
    }

    public void setShellSubViewLayoutType(SwingShellSubViewLayoutType shellSubViewLayoutType) {
        this.shellSubViewLayoutType = shellSubViewLayoutType;
    }

    public SwingNavigationTransition.Type getNavigationTransitionType() {
        return this.navigationTransitionType;
    }

    public void setNavigationTransitionType(SwingNavigationTransition.Type navigationTransitionType) {
        this.navigationTransitionType = navigationTransitionType;
    }

    public boolean isPopoverView() {
        return this.isPopoverView;
    }

    public void setPopoverView(boolean popoverView) {
        this.isPopoverView = popoverView;
    }

    public boolean isPopoverMapView() {
        return this.isPopoverMapView;
    }

    public void setPopoverMapView(boolean popoverMapView) {
        this.isPopoverMapView = popoverMapView;
    }

    public Point getPopoverSize() {
        return this.popoverSize;
    }

    /**
     * Width and height are stored as the x and y of a Point.
     */
    public void setPopoverSize(int width, int height) {
        this.popoverSize = new Point(width, height);
    }

    public Point getPopoverPosition() {
        return this.popoverPosition;
    }

    /**
     * Replaces any earlier position with a new Point. The getter returns the stored Point itself,
     * so changes a caller makes to it show up in this holder.
     */
    public void setPopoverPosition(int x, int y) {
        this.popoverPosition = new Point(x, y);
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }
}
