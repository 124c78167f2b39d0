/*
 * Lays out a scrolling bar of item views as a carousel, in cylinder, standard or coverflow mode,
 * along a horizontal or vertical axis, and turns drags and flings into moves that end with an item
 * snapped onto viewPortOffset. Items live in an ordered list plus an identifier map, and selection
 * is kept as a list of identifiers whose handling depends on the selection mode. Touches pass
 * through onInterceptTouchEvent, which tells taps from drags, into a GestureDetector whose
 * onScroll and onFling feed trackMotionScroll, either directly or through the self-reposting
 * animTask steps. In standard and coverflow mode trackMotionScroll recomputes every item position
 * from the accumulated moveOffsetFromBase, attaching and detaching item views as they enter or
 * leave the screen, while cylinder mode rotates item angles instead. Each child's stored X, Y, Z,
 * rotation and scale are turned into a camera matrix in getChildStaticTransformation when the
 * children are drawn.
 */
package telroRo.swingButtonBar.forms;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import telroRo.SwingControlMotionEventHandlerListener;
import telroRo.swingButtonBar.classes.SwingButtonBarItemState;
import telroRo.swingButtonBar.classes.SwingCarrouselDisplayMode;
import telroRo.swingButtonBar.classes.SwingCarrouselSelectionMode;

public class SwingButtonBarView extends ViewGroup implements GestureDetector.OnGestureListener, SwingControlMotionEventHandlerListener {

    private final float MAX_ITEM_ROTATION_Y = 60.0f;
    private final int MIN_ITEM_OPACITY = 40;
    private final boolean isUseOpacity = false;
    /**
     * True only while onLayout runs layout(); helpers then use the measured size minus padding and
     * addViewInLayout, which does not request another layout, instead of getWidth/getHeight and
     * addView.
     */
    private boolean mInLayout = false;
    SwingButtonBarViewListener listener;
    /**
     * Set once a move exceeds the touch slop; while it stays true every ACTION_MOVE is intercepted
     * from the children and handled by onTouchEvent.
     */
    private boolean mIsBeingDragged = false;
    private float parentTop = 0;
    /**
     * One step of the running fling or snap animation; onAnimateStep reposts this same runnable
     * until the duration has elapsed. An exception is printed instead of thrown, and since no new
     * post happens after it, the animation chain simply stops.
     */
    private Runnable animTask = new Runnable() {
        public void run() {
            try {
                onAnimateStep();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Wall-clock bounds in milliseconds; progress is (now - start) / (end - start), clamped to 1.
     */
    private long animStartTime;
    private long animEndTime;
    /**
     * Total displacement the current animation must apply; the animLast fields hold how much has
     * already been applied, so each step passes only the increment to trackMotionScroll.
     */
    private float animTotalDx;
    private float animTotalDy;
    private float animLastDx;
    private float animLastDy;
    /**
     * Replaced on each animation start: onFling uses a DecelerateInterpolator factor of 0.8 and
     * snapToItem a factor of 0.5.
     */
    private Interpolator animInterpolator;
    /**
     * Position of the last ACTION_DOWN; it is not updated on moves, so the slop test measures
     * total travel from the down point.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private int mTouchSlop;
    /**
     * Device maximum fling velocity, used by onFling to rescale velocities onto a fixed 8000
     * scale.
     */
    private int mMaximumFlingVelocity;
    /**
     * Receives ACTION_DOWN from onInterceptTouchEvent and every event that reaches onTouchEvent;
     * long press is turned off in the constructor.
     */
    private GestureDetector mGestureDetector;

    // Public properties
    private SwingCarrouselDisplayMode displayMode;
    /**
     * The constructor does not set this, so it starts as null; with null, selectItemAtIndex
     * changes no selection state but still invalidates and notifies the listener.
     */
    private SwingCarrouselSelectionMode selectionMode;
    /**
     * Display order of the items; an item's index here is the index every index-based method and
     * listener callback uses.
     */
    private ArrayList<SwingButtonBarItemView> items;
    /**
     * Items created by insertItemWithImage that have never been added as children; getView adds
     * them with new layout params and removes them from this list.
     */
    private ArrayList<SwingButtonBarItemView> newItemsToAddInView;
    /**
     * Items detached from this view because their position left the screen area; they are detached
     * rather than removed, so removeItemAtIndex must finish them with removeDetachedView.
     */
    private ArrayList<SwingButtonBarItemView> offscreenItems;
    /**
     * Identifiers of selected items in selection order; single and centered modes treat the last
     * entry as the current selection.
     */
    private ArrayList<String> selectedItems;
    /**
     * Identifier to item map; putting a duplicate identifier replaces the earlier mapping, leaving
     * that older item without an identifier for idOfItemAtIndex to find.
     */
    private HashMap<String, SwingButtonBarItemView> itemsHashTable;
    /**
     * Index of the item last targeted by snapToItem; it is also adjusted on removal and read by
     * the previous/next methods and by the cylinder layout.
     */
    private int currentItemIndex;
    /**
     * Index of the item under the finger at ACTION_DOWN, or -1; it is cleared when a drag starts,
     * on cancel and whenever onTouchEvent runs, and a value still set at ACTION_UP becomes a
     * click.
     */
    private int currentItemClickedIndex;
    private boolean centerSelectedItem;
    private boolean isVertical;
    /**
     * Defaults to true; with wrapping the position calculation lists each item twice so the
     * carousel can show items on both sides of the ends.
     */
    private boolean shouldWrap;
    private boolean shouldBounce;
    /**
     * Point at which an item rests when snapped; distances from it drive snapping, depth and
     * scale.
     */
    private Point viewPortOffset;
    /**
     * Cell size of one item; its width or height plus itemPadding is the spacing between
     * neighbouring item origins.
     */
    private Rect itemSize;
    private Rect itemImageSize;
    private float itemPadding;
    /**
     * Scale an item reaches at a distance of half the view size from viewPortOffset; the default 1
     * means items do not shrink.
     */
    private float itemMinimumScaleFactor;
    /**
     * Clamped to [-PI/2, PI/2] by its setter; it multiplies the cosine curve that offsets items on
     * the cross axis, so the default 0 keeps them on a straight line.
     */
    private float itemsOxOzAngle;
    private boolean itemTextAboveImage;
    private boolean itemShowText;
    private Integer itemBackgroundColor;
    private Integer selectedItemBackgroundColor;
    private Drawable itemBackgroundImage;
    private Drawable selectedItemBackgroundImage;
    private Typeface itemFont;
    private Typeface selectedItemFont;
    private Integer itemFontSize;
    private Integer selectedItemFontSize;
    private Integer itemFontColor;
    private Integer selectedItemFontColor;

    /**
     * Scroll distance accumulated along the scroll axis; getNewXPositionsForChildren adds every
     * delta to it and, without wrapping, resets it when the items are pushed past an end.
     */
    private double moveOffsetFromBase;
    /**
     * One Camera shared by all children; getChildStaticTransformation wraps each use in
     * save/restore so one child's translation and rotation do not carry over to the next.
     */
    private Camera camera;

    /**
     * Sets defaults of standard mode, wrapping on, no padding, scale 1 and text hidden, and
     * enables static transformations so getChildStaticTransformation is consulted for each child
     * when it is drawn.
     */
    public SwingButtonBarView(Context context) {
        super(context);

        // Initialization
        ViewConfiguration configuration = ViewConfiguration.get(getContext());

        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mGestureDetector = new GestureDetector(getContext(), this);
        // With long press enabled, a held finger would produce a long press and no further scroll
        // events from the detector.
        mGestureDetector.setIsLongpressEnabled(false);
        camera = new Camera();
        displayMode = SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE;
        items = new ArrayList<SwingButtonBarItemView>();
        newItemsToAddInView = new ArrayList<SwingButtonBarItemView>();
        offscreenItems = new ArrayList<SwingButtonBarItemView>();
        selectedItems = new ArrayList<String>();
        itemsHashTable = new HashMap<String, SwingButtonBarItemView>();
        currentItemIndex = 0;
        currentItemClickedIndex = -1;
        centerSelectedItem = false;
        isVertical = false;
        shouldWrap = true;
        shouldBounce = false;
        viewPortOffset = new Point();
        itemSize = new Rect();
        itemImageSize = new Rect();
        itemPadding = 0.0f;
        itemMinimumScaleFactor = 1.0f;
        itemTextAboveImage = false;
        itemShowText = false;

        // Position info
        moveOffsetFromBase = 0;

        // Turn on static transformation in child views
        setStaticTransformationsEnabled(true);
    }

    /**
     * Distance between neighbouring item origins along the scroll axis; for example a width of 100
     * with padding 10 gives 110.
     */
    float scrollOffsetBetweenViews() {
        return (isVertical ? (itemSize.height() + itemPadding) : (itemSize.width() + itemPadding));
    }

    /**
     * Removes every child, releases each item and nulls the lists; afterwards methods that read
     * items or selectedItems throw, while a pending animation step returns early because
     * onAnimateStep checks items for null.
     */
    public void release() {
        removeAllViews();

        for (SwingButtonBarItemView item : items) {
            item.release();
        }

        items.clear();
        items = null;

        selectedItems.clear();
        selectedItems = null;

        itemsHashTable.clear();
        itemsHashTable = null;

        itemBackgroundImage = null;
        selectedItemBackgroundImage = null;
    }

    /**
     * No bounds check is made here; an index outside the list makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public void enableItem(boolean enabled, int index) {
        items.get(index).setEnabled(enabled);
    }

    /**
     * An unknown identifier gets -1 from indexOfItemWithIdentifier and is ignored.
     */
    public void enableItem(boolean enabled, String identifier) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            enableItem(enabled, index);
        }
    }

    public void insertItemWithImage(Drawable image, String text, String badgeValue, int index, String identifier, boolean enabled) {
        insertItemWithImage(image, null, null, text, badgeValue, index, identifier, enabled);
    }

    /**
     * Builds the item with the bar's current normal and selected styles, inserts it at index and
     * queues it for attachment; it becomes a child only when getView runs during the requested
     * layout.
     */
    public void insertItemWithImage(Drawable image, Drawable selectedImage, Drawable disabledImage, String text, String badgeValue, int index, String identifier, boolean enabled) {
        SwingButtonBarItemView item = new SwingButtonBarItemView(getContext(), index, image, itemImageSize, itemTextAboveImage, itemShowText, itemSize);

        item.setBackgroundColor(itemBackgroundColor, SwingButtonBarItemState.STATE_NORMAL);
        item.setBackgroundImage(itemBackgroundImage, SwingButtonBarItemState.STATE_NORMAL);
        item.setTextFont(itemFont, SwingButtonBarItemState.STATE_NORMAL);
        item.setTextSize(itemFontSize, SwingButtonBarItemState.STATE_NORMAL);
        item.setTextColor(itemFontColor, SwingButtonBarItemState.STATE_NORMAL);

        item.setBackgroundColor(selectedItemBackgroundColor, SwingButtonBarItemState.STATE_SELECTED);
        item.setBackgroundImage(selectedItemBackgroundImage, SwingButtonBarItemState.STATE_SELECTED);
        item.setTextFont(selectedItemFont, SwingButtonBarItemState.STATE_SELECTED);
        item.setTextSize(selectedItemFontSize, SwingButtonBarItemState.STATE_SELECTED);
        item.setTextColor(selectedItemFontColor, SwingButtonBarItemState.STATE_SELECTED);
        item.setImage(selectedImage, SwingButtonBarItemState.STATE_SELECTED);
        item.setImage(disabledImage, SwingButtonBarItemState.STATE_DISABLED);

        item.setBadgeValue(badgeValue);
        item.setText(text);
        // The index is looked up when the click happens rather than captured now, so it stays
        // correct after later inserts and removals.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an item is clicked, select the item
                SwingButtonBarItemView clickedItem = (SwingButtonBarItemView) v;
                int clickedIndex = items.indexOf(clickedItem);

                selectItemAtIndex(clickedIndex);
            }
        });
        // index must lie in 0..items.size(); ArrayList.add throws otherwise.
        items.add(index, item);
        newItemsToAddInView.add(item);

        // Set positions of items to right
        for (int i = index + 1; i < items.size(); i++) {
            // Every item after the insertion point moves one position to the right, keeping
            // positions in step with list order.
            items.get(i).setPosition(items.get(i).getPosition() + 1);
        }

        // A repeated identifier replaces the previous entry in the map.
        itemsHashTable.put(identifier, item);
        // Triggers onLayout, where getNewPositionsAndUpdate or the cylinder layout attaches the
        // queued item.
        requestLayout();
    }

    /**
     * Appends by inserting at items.size().
     */
    public void addItemWithImage(Drawable image, String text, String badgeValue, String identifier, boolean enabled) {
        insertItemWithImage(image, text, badgeValue, items.size(), identifier, enabled);
    }

    public void addItemWithImage(Drawable image, Drawable selectedImage, Drawable disabledImage, String text, String badgeValue, String identifier, boolean enabled) {
        insertItemWithImage(image, selectedImage, disabledImage, text, badgeValue, items.size(), identifier, enabled);
    }

    /**
     * The identifier is looked up through items.get(index), so the selection and map entries are
     * removed before the item leaves the list; reversing that order would remove the identifier of
     * the next item instead.
     */
    public void removeItemAtIndex(final int index, boolean animated) {
        // Check the number of items
        if (items.size() > 0) {
            // Check position of item object in local offscreen items List
            SwingButtonBarItemView item = items.get(index);

            // Three ownership cases: an offscreen item is already detached and only needs
            // removeDetachedView, an attached item is detached first, and an item still queued was
            // never added and is only dropped from the queue.
            if (offscreenItems.contains(item)) {
                removeDetachedView(item, false);
                offscreenItems.remove(item);
            } else if (!newItemsToAddInView.contains(item)) {
                detachViewFromParent(item);
                removeDetachedView(item, false);
            } else {
                newItemsToAddInView.remove(item);
            }

            // Remove item from selected items if it's exists
            selectedItems.remove(idOfItemAtIndex(index));

            // Update hash table
            itemsHashTable.remove(idOfItemAtIndex(index));

            // Remove item from items
            items.remove(index);

            // Keeps the current index on the same item or within range; e.g. with five items and
            // current 3, removing index 1 gives 2, and with current 4, removing index 4 leaves
            // four items so current becomes 3.
            if (currentItemIndex > index || currentItemIndex >= items.size()) {
                currentItemIndex = Math.max(0, currentItemIndex - 1);
            }
            // The next layout recomputes positions without the removed item.
            requestLayout();
        }
    }

    public void removeItemWithIdentifier(String itemName, boolean animated) {
        int index = indexOfItemWithIdentifier(itemName);

        if (index > -1) {
            this.removeItemAtIndex(index, animated);
        }
    }

    /**
     * Does nothing on an empty list.
     */
    public void removeLastItemAnimated(boolean animated) {
        if (items.size() > 0) {
            removeItemAtIndex(items.size() - 1, animated);
        }
    }

    /**
     * Each call shifts the remaining items down, so index 0 is removed until the list is empty.
     */
    public void removeAllItems() {
        while (items.size() > 0) {
            removeItemAtIndex(0, false);
        }
    }

    /**
     * Movement goes through snapToItem, whose animation runs for a fixed 150 ms whatever duration
     * is passed.
     */
    public void scrollToItemAtIndex(int index, int duration) {
        snapToItem(items.get(index));
    }

    /**
     * animated maps to 300 and not animated to 0.
     */
    public void scrollToItemAtIndex(int index, boolean animated) {
        int duration = (animated ? 300 : 0);
        scrollToItemAtIndex(index, duration);
    }

    public void scrollToItemWithIdentifier(String identifier, int duration) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            scrollToItemAtIndex(index, duration);
        }
    }

    public void scrollToItemWithIdentifier(String identifier, boolean animated) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            scrollToItemAtIndex(index, (animated ? 300 : 0));
        }
    }

    /**
     * At the first item this wraps to the last only when shouldWrap is set; otherwise the call
     * does nothing.
     */
    public void scrollToPreviousItemAnimated(boolean animated) {
        if (currentItemIndex == 0) {
            if (shouldWrap) {
                scrollToItemAtIndex(items.size() - 1, animated);
            }
        } else {
            scrollToItemAtIndex(currentItemIndex - 1, animated);
        }
    }

    /**
     * At the last item this wraps to the first only when shouldWrap is set; otherwise the call
     * does nothing.
     */
    public void scrollToNextItemAnimated(boolean animated) {
        if (currentItemIndex == items.size() - 1) {
            if (shouldWrap) {
                scrollToItemAtIndex(0, animated);
            }
        } else {
            scrollToItemAtIndex(currentItemIndex + 1, animated);
        }
    }

    /**
     * Applies the tap to the selection according to selectionMode, redraws, may centre the item
     * and then notifies the listener, including when the tap deselected the item.
     */
    public void selectItemAtIndex(int index) {
        if (selectionMode == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_NONE)
            return;

        SwingButtonBarItemView item = items.get(index);
        // The most recent selection, taken from the last identifier in selectedItems.
        SwingButtonBarItemView lastSelectedItem = (selectedItems.size() == 0 ? null : itemsHashTable.get(selectedItems.get(selectedItems.size() - 1)));

        String identifier = idOfItemAtIndex(index);

        // Single mode toggles the tapped item and clears the previous one; tapping the selected
        // item again sets it false twice and removes its identifier, leaving nothing selected.
        if (selectionMode == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_SINGLE) {
            // Select current item
            item.setSelected(!item.isSelected());

            // Unselect last selected item
            if (lastSelectedItem != null) lastSelectedItem.setSelected(false);

            // Store current selection
            if (selectedItems.size() > 0) selectedItems.remove(selectedItems.size() - 1);

            // The identifier is stored only when the toggle ended in the selected state.
            if (item.isSelected()) selectedItems.add(identifier);
        } else if (selectionMode == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_MULTIPLE) {
            // Multiple mode toggles membership of this identifier without touching other
            // selections.
            if (selectedItems.contains(identifier)) {
                item.setSelected(false);
                selectedItems.remove(identifier);
            } else {
                item.setSelected(true);
                selectedItems.add(identifier);
            }
        } else if (selectionMode == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_CENTERED) {
            // Select current item
            item.setSelected(true);

            // if selected is different from previous selected
            if (item != lastSelectedItem) {
                // Unselect the last one
                if (lastSelectedItem != null) lastSelectedItem.setSelected(false);

                // Store current selection
                if (selectedItems.size() > 0) selectedItems.remove(selectedItems.size() - 1);

                // Centered mode always selects; the previous selection is replaced only when a
                // different item was tapped.
                if (item.isSelected()) selectedItems.add(identifier);
            }
        }

        invalidate();

        // Scrolls only when centring is on, the selection changed and the item is not already the
        // current one.
        if (centerSelectedItem && item != lastSelectedItem && item != items.get(currentItemIndex)) {
            snapToItem(item);
        }

        // Called for every tap that passes the NONE check, with the item's current list index and
        // identifier.
        if (listener != null) {
            listener.onButtonBarItemClicked(this, item, index, identifier);
        }
    }

    public void selectItemWithIdentifier(String identifier) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            selectItemAtIndex(index);
        }
    }

    /**
     * Each stored identifier is still in the map, because removeItemAtIndex drops removed items
     * from both lists.
     */
    public void clearSelection() {
        for (int i = 0; i < selectedItems.size(); i++) {
            itemsHashTable.get(selectedItems.get(i)).setSelected(false);
        }

        selectedItems.clear();
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public SwingButtonBarItemView itemAtIndex(int index) {
        return (index >= 0 && index < items.size() ? items.get(index) : null);
    }

    public SwingButtonBarItemView itemWithIdentifier(String identifier) {
        int index = indexOfItemWithIdentifier(identifier);

        return (index > -1 ? itemAtIndex(index) : null);
    }

    // Internal methods
    private int indexOfItemWithIdentifier(String identifier) {
        // An unknown identifier yields a null item, and items.indexOf(null) then returns -1
        // because the list holds no null entries.
        SwingButtonBarItemView item = itemsHashTable.get(identifier);

        return items.indexOf(item);
    }

    /**
     * Reverse lookup by a linear scan of the map; it returns null when no identifier maps to this
     * item, for example after a duplicate identifier replaced it.
     */
    private String idOfItemAtIndex(int index) {
        SwingButtonBarItemView item = items.get(index);

        for (Map.Entry<String, SwingButtonBarItemView> cursor : itemsHashTable.entrySet()) {
            if (cursor.getValue().equals(item)) {
                return cursor.getKey();
            }
        }

        return null;
    }

    // OVERRIDE
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */

        /*
         * Shortcut the most recurring case: the user is in the dragging state and he is moving his finger.
         * We want to intercept this motion.
         */
        final int action = ev.getAction();
        // Once dragging has started, every further move belongs to this view.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }

        float y = ev.getY();
        float x = ev.getX();

        switch (action) {
            // Movement beyond the slop on either axis, measured from the down point, turns the
            // touch into a drag and cancels the pending click.
            case MotionEvent.ACTION_MOVE: {
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                if (yDiff > mTouchSlop || xDiff > mTouchSlop) {
                    currentItemClickedIndex = -1;
                    mIsBeingDragged = true;
                }

                break;
            }
            // The detector is fed the DOWN here because onTouchEvent only receives events after
            // interception; onDown stops any animation and records the item under the finger.
            case MotionEvent.ACTION_DOWN: {
                mLastMotionY = y;
                mLastMotionX = x;
                mGestureDetector.onTouchEvent(ev);
                mIsBeingDragged = false;

                break;
            }
            // A cancelled gesture neither drags nor clicks.
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                currentItemClickedIndex = -1;

                break;
            // A touch that never became a drag clicks the item found at ACTION_DOWN; returning
            // true intercepts the UP, so the child receives ACTION_CANCEL instead of handling the
            // touch itself.
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;

                if (currentItemClickedIndex != -1) {
                    View itemClicked = items.get(currentItemClickedIndex);
                    itemClicked.performClick();
                    return true;
                }

                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any event reaching this method is part of a drag or an untargeted touch, so no click may
        // follow.
        currentItemClickedIndex = -1;

        final int action = ev.getAction();

        // While moving, the parent is asked not to intercept, so a scrolling parent cannot take
        // over the carousel drag.
        if (action == MotionEvent.ACTION_MOVE) {
            // Stop parent from intercepting gesture when there is a direction conflict
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Return parent intercepting gesture when finger going up
            if (getParent() != null) {
                // Lifting or cancelling hands interception rights back to the parent.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        // The detector returns true on UP when it handled a fling; otherwise the carousel is
        // snapped here, and after a fling the snap happens when the animation ends.
        boolean finished = mGestureDetector.onTouchEvent(ev);

        if (action == MotionEvent.ACTION_UP && !finished) {
            snapToNearestItem();
        }

        return finished;
    }

    /**
     * Hit-tests with the child's hit rectangle in this view's coordinates and leaves outLocalPoint
     * untouched.
     */
    protected boolean isTransformedTouchPointInView(float x, float y, View child, PointF outLocalPoint) {
        Rect frame = new Rect();
        child.getHitRect(frame);

        if (frame.contains((int) x, (int) y)) {
            return true;
        }

        return false;
    }

    // Implement GestureDetector Listener
    @Override
    public boolean onDown(MotionEvent e) {
        // removeCallbacks stops a running fling or snap so the finger catches the carousel where
        // it is.
        if (items.size() == 0) return false;

        removeCallbacks(animTask);
        currentItemClickedIndex = pointToPosition((int) e.getX(), (int) e.getY());
        return true;
    }

    /**
     * Scans the items from the end of the Z-ordered list, which holds the smallest Z values, so
     * where items overlap the one nearest the viewport wins; it returns a list index, or -1 when
     * no attached visible item contains the point.
     */
    private int pointToPosition(int x, int y) {
        Rect frame = new Rect();
        ArrayList<SwingButtonBarItemView> itemsInZ = getItemsZOrder();

        for (int i = itemsInZ.size() - 1; i >= 0; i--) {
            final View child = itemsInZ.get(i);

            if (child.getParent() != null && child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);

                if (frame.contains(x, y)) {
                    return items.indexOf(child);
                }
            }
        }

        return -1;
    }

    /**
     * Turns a fling into one decelerating animation: cylinder mode moves 0.2 degrees per unit of
     * velocity, while standard and coverflow move 0.3 times the rescaled velocity in pixels.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (items.size() == 0) return false;

        float adx = 0.0f;
        float ady = 0.0f;

        final float MAX_FLING_VELOCITY = 8000;
        final float MAX_FLING_DURATION = 200; //milliseconds
        final float MAX_FLING_DISTANCE_COVERED_PROPORTION = 0.3f;
        // Rescales velocities as if the device maximum were 8000; a device whose maximum is 16000
        // gives a factor of 0.5.
        final float SCALE_FACTOR = MAX_FLING_VELOCITY / mMaximumFlingVelocity;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            adx = velocityX * 0.2f;
            ady = velocityY * 0.2f;
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE || displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            adx = MAX_FLING_DISTANCE_COVERED_PROPORTION * velocityX * SCALE_FACTOR;
            ady = MAX_FLING_DISTANCE_COVERED_PROPORTION * velocityY * SCALE_FACTOR;
        }

        animInterpolator = new DecelerateInterpolator(0.8f);
        animStartTime = System.currentTimeMillis();
        // The duration grows with horizontal speed: with a factor of 1 and velocityX 2000 it is
        // 2000/4 + 200 = 700 ms, with a distance of 0.3 * 2000 = 600 px.
        animEndTime = animStartTime + (long) (Math.abs((velocityX * SCALE_FACTOR) / 4.0f) + MAX_FLING_DURATION);
        animTotalDx = adx;
        animTotalDy = ady;
        animLastDx = 0.0f;
        animLastDy = 0.0f;
        // Posting runs the first step on a later pass of the message loop rather than inside the
        // gesture callback.
        post(animTask);

        return true;
    }

    /**
     * The detector reports the previous point minus the current one, so the distances are negated
     * to move items with the finger; cylinder mode takes a quarter as degrees, the other modes
     * half as pixels.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (items.size() == 0) return false;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            trackMotionScroll(-distanceX / 4.0f, -distanceY / 4.0f);
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE || displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            trackMotionScroll(-distanceX / 2.0f, -distanceY / 2.0f);
        }

        return true;
    }

    /**
     * Each step works out where the interpolated curve should be and applies only the difference
     * from the last step; e.g. with a total of 600 and factor 0.8, halfway gives 1 - 0.5^1.6 ≈
     * 0.67, a target of about 402, so after 300 already applied the step moves 102.
     */
    private void onAnimateStep() {
        if (items == null || items.size() == 0) return;

        // calculate how far we are in the animation
        long currTime = System.currentTimeMillis();
        // The curve is indexed by wall-clock time, so a slow frame makes a larger step instead of
        // slowing the animation.
        float percentDone = Math.min(1.0f, (float) (currTime - animStartTime) / (animEndTime - animStartTime));

        // figure out the difference between where we currently ar and where we should be
        float targetDx = animInterpolator.getInterpolation(percentDone) * animTotalDx;
        float targetDy = animInterpolator.getInterpolation(percentDone) * animTotalDy;

        // Increments rather than absolute positions, because trackMotionScroll adds its delta to
        // the accumulated offset.
        float dx = targetDx - animLastDx;
        float dy = targetDy - animLastDy;

        // move that amount and update our last position
        trackMotionScroll(dx, dy);

        // Keeps the sum of applied steps equal to the interpolated target.
        animLastDx += dx;
        animLastDy += dy;

        // if we're not done, post a delayed runnable to take another step
        if (percentDone < 1.0f) {
            // Without wrapping, snap back to the first or last item once it passes the edge
            if (!shouldWrap && displayMode != SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
                // Without wrapping, a fling that carries the first or last item more than half a
                // cell past viewPortOffset is cut short and turned into a snap back to that item;
                // vertical Y values are stored negated, hence the opposite signs.
                if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE || displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
                    if (isVertical) {
                        if (items.get(0).getY() - viewPortOffset.y < -itemSize.height() / 2) {
                            snapToItem(items.get(0));
                            return;
                        } else if (items.get(items.size() - 1).getY() - viewPortOffset.y > itemSize.height() / 2) {
                            snapToItem(items.get(items.size() - 1));
                            return;
                        }

                    } else {
                        if (items.get(0).getX() - viewPortOffset.x > itemSize.width() / 2) {
                            snapToItem(items.get(0));
                            return;
                        } else if (items.get(items.size() - 1).getX() - viewPortOffset.x < -itemSize.width() / 2) {
                            snapToItem(items.get(items.size() - 1));
                            return;
                        }
                    }
                }
            }

            // The next step is posted only while percentDone is below 1.
            post(animTask);
        } else {
            // At the end the nearest item is snapped; once an item sits exactly on viewPortOffset,
            // getNearestItem returns null and the chain of animations ends.
            snapToNearestItem();
        }

    }

    /**
     * Applies one drag or animation delta, then restacks the children by depth and redraws.
     */
    private void trackMotionScroll(float deltaX, float deltaY) {
        if (items.size() == 0) return;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            for (int i = 0; i < items.size(); i++) {
                SwingButtonBarItemView item = items.get(i);
                // Cylinder mode treats deltaX as degrees and folds each angle back into [0, 360];
                // e.g. 350 + 20 gives 370, which becomes 10.
                float autoDeltaAngle = item.getCurrentAngle() + deltaX;

                while (autoDeltaAngle > 360)
                    autoDeltaAngle -= 360;
                while (autoDeltaAngle < 0)
                    autoDeltaAngle += 360;

                item.setCurrentAngle(autoDeltaAngle);
                Calculate3DPosition(item, getWidth(), autoDeltaAngle);
            }
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE) {
            // Only the component along the scroll axis is used; both linear modes share the same
            // position calculation.
            getNewPositionsAndUpdate(viewPortOffset.x, viewPortOffset.y, (isVertical ? deltaY : deltaX), getWidth(), getHeight(), itemSize.width(), itemSize.height(), itemPadding);
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            getNewPositionsAndUpdate(viewPortOffset.x, viewPortOffset.y, (isVertical ? deltaY : deltaX), getWidth(), getHeight(), itemSize.width(), itemSize.height(), itemPadding);
        }

        // Bringing items to the front from the largest Z to the smallest leaves the nearest item
        // drawn on top; on API 16 and later each visible item is also invalidated.
        for (SwingButtonBarItemView item : getItemsZOrder()) {
            if (item.getParent() != null && item.getVisibility() == View.VISIBLE) {
                item.bringToFront();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    item.invalidate();
                }
            }
        }

        invalidate();
    }

    /**
     * Snaps to the nearest item when one is off position; if none is, centered selection mode
     * selects the current item instead.
     */
    private void snapToNearestItem() {
        SwingButtonBarItemView nearestItem = getNearestItem();

        if (nearestItem != null) {
            snapToItem(nearestItem);
        } else if (selectionMode == SwingCarrouselSelectionMode.SWING_CARROUSEL_SELECTION_MODE_CENTERED) {
            // Select current item
            selectItemAtIndex(currentItemIndex);
        }
    }

    private SwingButtonBarItemView getNearestItem() {
        SwingButtonBarItemView result = null;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            // Keyed by angle, so items with identical angles keep only the last one; the smallest
            // angle and the smallest gap to 360 are the two candidates nearest the front at 0.
            SortedMap<Float, SwingButtonBarItemView> anglesTable = new TreeMap<Float, SwingButtonBarItemView>();

            for (int i = 0; i < items.size(); i++) {
                SwingButtonBarItemView item = items.get(i);
                anglesTable.put(item.getCurrentAngle(), item);
            }

            float firstAngle = anglesTable.firstKey();
            float lastDiffAngle = 360 - anglesTable.lastKey();

            // E.g. angles {20, 100, 340} give a first angle of 20 and a gap of 360 - 340 = 20;
            // with no strict win for the first, the 340 item is chosen. An item already at exactly
            // 0 or 360 gives null.
            if (firstAngle < lastDiffAngle) {
                if (firstAngle != 0) result = anglesTable.get(anglesTable.firstKey());
            } else {
                if (lastDiffAngle != 0) result = anglesTable.get(anglesTable.lastKey());
            }
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE || displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            float minValueOffset = Float.MAX_VALUE;

            for (int index = 0; index < items.size(); index++) {
                SwingButtonBarItemView currentItem = items.get(index);
                float offset = 0.0f;

                // Takes the item with the smallest distance to viewPortOffset along the scroll
                // axis; ties keep the earlier index because the comparison is strict.
                if (isVertical && (offset = Math.abs(currentItem.getY() - viewPortOffset.y)) < minValueOffset) {
                    minValueOffset = offset;
                    result = currentItem;
                } else if (!isVertical && (offset = Math.abs(currentItem.getX() - viewPortOffset.x)) < minValueOffset) {
                    minValueOffset = offset;
                    result = currentItem;
                }
            }

            // A distance of exactly zero means an item is already in place, so no snap is needed.
            if (minValueOffset == 0) result = null;
        }

        return result;
    }

    /**
     * Starts a 150 ms animation that moves the given item onto the rest position and marks it
     * current.
     */
    private void snapToItem(SwingButtonBarItemView item) {
        if (item == null) return;

        float newDeltaOffset = 0;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            float currentAngle = item.getCurrentAngle();
            float diffAngle = 360 - currentAngle;

            // Picks the shorter rotation to 0: an angle of 30 gives -30, an angle of 300 gives
            // +60.
            newDeltaOffset = (currentAngle <= diffAngle ? -currentAngle : diffAngle);
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE || displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            // The distance the item must travel to reach viewPortOffset along the scroll axis.
            newDeltaOffset = (isVertical ? (-item.getY() + viewPortOffset.y) : (-item.getX() + viewPortOffset.x));
        }

        animInterpolator = new DecelerateInterpolator(0.5f);
        animStartTime = System.currentTimeMillis();
        animEndTime = animStartTime + 150;
        animTotalDx = newDeltaOffset;
        // Vertical items are stored with negated Y, so the delta fed through deltaY is negated to
        // move them towards, not away from, the rest position.
        animTotalDy = -newDeltaOffset;
        animLastDx = 0.0f;
        animLastDy = 0.0f;        // Update current position
        // The item becomes current when the snap starts, not when it finishes.
        currentItemIndex = items.indexOf(item);

        // Cancels any pending step of an earlier animation so that only one chain runs.
        removeCallbacks(animTask);

        post(animTask);
    }

    /**
     * Builds each item's drawing matrix from its stored values: the camera translates by X and Y
     * (and Z in cylinder mode) and rotates about Y, then the scale is applied about the child's
     * centre.
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Check swing carrousel item view instance
        if (!(child instanceof SwingTransformableItemInterface)) return false;

        SwingButtonBarItemView item = (SwingButtonBarItemView) child;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        // Center of the view
        final float centerX = item.getWidth() / 2.0f;
        final float centerY = item.getHeight() / 2.0f;

        camera.save();

        Matrix matrix = t.getMatrix();

        // Apply translate distance 3D
        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            camera.translate(item.getX(), item.getY(), item.getZ());
        } else {
            camera.translate(item.getX(), item.getY(), 0);
        }

        // Apply rotate Y
        if (!floatIsAlmostEqual(item.getRotationY(), 0)) {
            camera.rotateY(item.getRotationY());
        }

        // Apply translate to adjust center of bitmap
        camera.getMatrix(matrix);

        if (item.getScale() != 1.0f) {
            matrix.preScale(item.getScale(), item.getScale());
        }

        // preTranslate and postTranslate wrap the scale and camera transform so they act about the
        // view's centre: the point is moved to the origin, scaled, transformed, then moved back.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

        // Set the transformation matrix to display
        item.setTransformationMatrix(matrix);

        // Pairs with camera.save so the shared camera is clean for the next child.
        camera.restore();

        return true;
    }

    /**
     * Copies the items sorted from the largest Z to the smallest; the comparator truncates the
     * float difference to int, so Z values less than 1 apart compare equal and keep list order,
     * since Collections.sort is stable.
     */
    private ArrayList<SwingButtonBarItemView> getItemsZOrder() {
        ArrayList<SwingButtonBarItemView> result = new ArrayList<SwingButtonBarItemView>();

        for (int i = 0; i < items.size(); i++) {
            result.add(items.get(i));
        }

        Collections.sort(result, new Comparator<SwingButtonBarItemView>() {
            @Override
            public int compare(SwingButtonBarItemView view1, SwingButtonBarItemView view2) {
                return (int) (view2.getZ() - view1.getZ());
            }
        });

        return result;
    }

    /**
     * Places an item on a circle of radius half the width seen from the front: angle 0 sits at the
     * centre with z 0, 90 at x = r and z = r, and 180 at the back with z = 2r. For width 400 and
     * angle 90 this gives x 200, z 200 and y = -h/2 + 200 * sin(10°) ≈ -h/2 + 34.7.
     */
    private void Calculate3DPosition(SwingButtonBarItemView item, int width, float angle) {
        float radius = width / 2;
        float radian = angle * (float) (Math.PI / 180);

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            double x = radius * Math.sin(radian);
            double y = -(getHeight() / 2);
            float z = (float) (radius * (1 - Math.cos(radian)));

            // Lift the item as it moves back, as if seen from 10 degrees above
            y = y + z * Math.sin((float) (10 * Math.PI / 180));

            item.setX((float) x);
            item.setY((float) y);
            item.setZ(z);
            item.setScale(1f);
        }
    }

    /**
     * Derives an item's cross-axis position, depth and scale from its distance to viewPortOffset
     * along the scroll axis; borderFactor is half the view's width or height. Depth equals that
     * distance, so nearer items are drawn on top.
     */
    private void updateChildInfos(final SwingButtonBarItemView item, float borderFactor) {
        if (isVertical) {
            // A distance of one item height plus borderFactor maps to an angle of PI/2, where the
            // cosine offset on the cross axis reaches zero.
            float newAngle = (item.getY() - viewPortOffset.y) / (itemSize.height() + borderFactor) * (float) (Math.PI / 2);

            float newX = (float) (((borderFactor / 2.0f + itemSize.width()) * Math.cos(newAngle) * itemsOxOzAngle)) - viewPortOffset.x;
            float newZ = Math.abs(item.getY() - viewPortOffset.y);
            // Linear shrink towards the minimum scale, floored at 0.01; e.g. borderFactor 200 and
            // minimum 0.5 give 0.75 at a distance of 100, 0.5 at 200 and 0.01 at 600, where the
            // formula would go negative.
            float newScale = Math.max(0.01f, 1.0f - (Math.abs(item.getY() - viewPortOffset.y) / borderFactor) * (1.0f - itemMinimumScaleFactor));

            item.setX(newX);
            item.setZ(newZ);
            item.setScale(newScale);
            item.setRotationY(0);

            if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
                // In coverflow mode this forces itemPadding to 20, overriding any value from
                // setItemPadding for later spacing calculations.
                itemPadding = 20;
            }
        } else {
            // The angle reaches PI/2 at twice borderFactor, a whole view width away from the rest
            // position.
            float newAngle = (item.getX() - viewPortOffset.x) / (borderFactor + borderFactor) * (float) (Math.PI / 2);

            int[] im = new int[2];
            this.getLocationOnScreen(im);

            // With the default itemsOxOzAngle of 0 the cosine term vanishes and every item sits at
            // -viewPortOffset.y.
            float newY = (float) (((getHeight() / 2 + itemSize.height()) * Math.cos(newAngle) * -(itemsOxOzAngle))) - viewPortOffset.y;
            float newZ = Math.abs(item.getX() - viewPortOffset.x);
            // Same shrink rule as the vertical branch, using the horizontal distance.
            float newScale = Math.max(0.01f, 1.0f - (Math.abs(item.getX() - viewPortOffset.x) / borderFactor) * (1.0f - itemMinimumScaleFactor));

            item.setY(newY);
            item.setZ(newZ);
            item.setScale(newScale);
            item.setRotationY(0);

            if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
                itemPadding = 20;
            }
        }
    }

    /**
     * Cylinder items are always kept; in the linear modes an item counts as off screen only when
     * its half cell lies wholly beyond one full view size on either side, e.g. width 400 with a
     * 110 cell gives a margin of 55, so x 460 is off screen and x 440 is shown.
     */
    private boolean isItemDisplayedOnScreen(float width, float height, SwingButtonBarItemView item) {
        float x;
        float y;
        float offsetX = (itemSize.width() + itemPadding) / 2.0f;
        float offsetY = itemSize.height() / 2;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            return true;
        }

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE ||
                displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            x = item.getX();
            y = item.getY();


            if ((x + offsetX < -width) || (x - offsetX > width) ||
                    (y + offsetY < -height) || (y - offsetY > height)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The flag must bracket the call so that the helpers use measured sizes and layout-safe
        // add methods only during this pass.
        mInLayout = true;
        layout();
        mInLayout = false;
    }

    /**
     * Rebuilds the children for the current mode: cylinder mode re-adds every item at a fresh
     * angle, and the linear modes detach everything and let a zero-delta position pass reattach
     * what is visible.
     */
    private void layout() {
        int count = items.size();

        if (count == 0) return;

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            removeAllViewsInLayout();

            // Spreads the items over 180 degrees and turns the current one to 0; e.g. 4 items with
            // current 1 give a unit of 45 and angles 135, 0, 45 and 90.
            float angleUnit = 180f / count;
            float fixCurrentItemIndex = (currentItemIndex < 0 ? 0 : currentItemIndex);
            float angleOffset = fixCurrentItemIndex * angleUnit;

            for (int index = 0; index < count; index++) {
                float newAngle = index * angleUnit - angleOffset;

                if (newAngle < 0) newAngle += 180;

                // Add new item
                makeAndAddView(index, newAngle);
            }
        } else if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_STANDARD_MODE ||
                displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_COVERFLOW_MODE) {
            // Everything is detached first; getNewPositionsAndUpdate then reattaches visible items
            // through getView and records the others in offscreenItems.
            detachAllViewsFromParent();

            int height = (mInLayout ? getMeasuredHeight() - getPaddingBottom() - getPaddingTop() : getHeight());
            int width = (mInLayout ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getWidth());

            // A zero delta leaves moveOffsetFromBase unchanged and only recomputes positions for
            // the new size.
            getNewPositionsAndUpdate(viewPortOffset.x, viewPortOffset.y, 0, width, height, itemSize.width(), itemSize.height(), itemPadding);
        }

        // Restacks children by depth so the item nearest the rest position is drawn last.
        for (SwingButtonBarItemView item : getItemsZOrder()) {
            if (item.getParent() != null && item.getVisibility() == View.VISIBLE) {
                item.bringToFront();
            }
        }

        invalidate();
    }

    /**
     * Applies freshly computed axis positions to every item, negated on the vertical axis, updates
     * depth and scale, then detaches items outside the screen area and attaches visible ones, also
     * measuring and laying them out during a layout pass. wdth or hght, chosen by isVertical, is
     * the cell size.
     */
    private void getNewPositionsAndUpdate(int viewPortOriginX, int viewPortOriginY, double newOffsetFromBase, int width, int height, int wdth, int hght, float gap) {
        ArrayList<Double> newPoints = (isVertical ? getNewXPositionsForChildren(viewPortOriginY, newOffsetFromBase, hght, gap) : getNewXPositionsForChildren(viewPortOriginX, newOffsetFromBase, wdth, gap));

        for (int index = 0; index < newPoints.size(); index++) {
            SwingButtonBarItemView item = items.get(index);

            if (isVertical) {
                item.setY(-(float) ((double) newPoints.get(index)));
            } else {
                item.setX((float) ((double) newPoints.get(index)));
            }

            updateChildInfos(item, (float) (isVertical ? height : width) / 2.0f);

            if (!isItemDisplayedOnScreen((float) width, (float) height, item)) {
                // Items never added, or already detached, are left alone; others are detached if
                // still children and tracked so they can be reattached or removed later.
                if (!newItemsToAddInView.contains(item) && !offscreenItems.contains(item)) {
                    if (isChildInView(item)) {
                        detachViewFromParent(item);
                    }
                    offscreenItems.add(item);
                }

                continue;
            }

            // Attach the item if it is not in the view yet
            getView(item);

            // A reattached item must leave offscreenItems so that removeItemAtIndex later treats
            // it as attached.
            if (offscreenItems.contains(item)) {
                offscreenItems.remove(item);
            }

            // Only a layout pass gives the children real bounds; during scrolling the stored X and
            // Y change only the transformation.
            if (mInLayout) {
                measureAndLayoutItem(item);
            }
        }
    }

    /**
     * Runs the full calculation for one item; the delta is still added to moveOffsetFromBase, so a
     * nonzero delta shifts the base of the whole carousel.
     */
    private double getNewXPositionsForChild(int newViewPortOrigin, double newOffsetFromBase, int width, float gap, SwingButtonBarItemView itemCurrent) {
        return getNewXPositionsForChildren(newViewPortOrigin, newOffsetFromBase, width, gap, items.indexOf(itemCurrent)).get(0);
    }

    private ArrayList<Double> getNewXPositionsForChildren(int newViewPortOrigin, double newOffsetFromBase, int width, float gap) {
        return getNewXPositionsForChildren(newViewPortOrigin, newOffsetFromBase, width, gap, -1);
    }

    /**
     * Maps the accumulated offset to one position per item. Slots in indices hold item indices;
     * the reference slot is the one that holds the item at the rest position, and each item is
     * placed by its distance in slots from it times the cell size, plus the remainder within the
     * current cell.
     */
    private ArrayList<Double> getNewXPositionsForChildren(int newViewPortOrigin, double newOffsetFromBase, int width, float gap, int indexUpdate) {
        int count = items.size();
        ArrayList<Double> newSwingCarrouselItemData = new ArrayList<Double>();
        float offsetBetweenCells = ((float) width + gap) * 1.0f; // Add space between two items
        double offsetToFirstElementIndex = (count * offsetBetweenCells); // base offset
        ArrayList<Integer> indices = new ArrayList<Integer>(); // index positions

        // With wrapping each item appears in two copies, so getClosestIndexInList can put an item
        // on whichever side of the reference slot is nearer.
        if (shouldWrap) {
            for (int n = 0; n < count; n++) {
                indices.add(n);
            }
        }

        for (int n = 0; n < count; n++) {
            indices.add(n);
        }

        int firstEditableCell = (shouldWrap ? count : 0);

        moveOffsetFromBase += newOffsetFromBase;

        // Whole cells scrolled, rounded down, so a negative offset counts as a step to the left;
        // e.g. -120 with a cell of 110 gives -2.
        long itemsFromOrigin = (long) Math.floor((moveOffsetFromBase + newViewPortOrigin) / offsetBetweenCells);

        if (shouldWrap) {
            itemsFromOrigin = (itemsFromOrigin % count);
        }

        // Java's % keeps the sign of the dividend, so a negative result is moved into [0, cell);
        // e.g. -120 % 110 = -10 becomes 100.
        double offsetRemainder = (moveOffsetFromBase + newViewPortOrigin) % (double) offsetBetweenCells;

        if (offsetRemainder < 0) {
            offsetRemainder += offsetBetweenCells;
        }

        int rightMostLocalCellIndex = firstEditableCell;

        // Rotates the slot list one place per whole cell: right for positive counts, the last slot
        // moving to the front, and left for negative ones. E.g. 3 items with a cell of 110 and an
        // offset of 120 give one right rotation to [2,0,1,2,0,1] and a remainder of 10, so items
        // 0, 1 and 2 land at 120, -100 and 10.
        if (shouldWrap) {
            for (int i1 = 0; i1 < Math.abs(itemsFromOrigin); i1++) {
                if (itemsFromOrigin < 0) {
                    int i = indices.get(0);

                    indices.remove(0);
                    indices.add(i);
                } else {
                    int k = indices.get(indices.size() - 1);

                    indices.remove(indices.size() - 1);
                    indices.add(0, k);
                }
            }

            // The rotation already accounts for the scrolled cells, so no extra origin shift is
            // added.
            newViewPortOrigin = 0;
        } else {
            //If the 0th item has come this way, reduce it to be only in the view point limit
            int leftmostSafeIndex;
            double leftmostSafePosition;
            float originOfItem0 = -newViewPortOrigin;

            double numberOfCellsToSkip = (originOfItem0 / offsetBetweenCells);

            if (numberOfCellsToSkip <= 0) {
                leftmostSafeIndex = (int) Math.floor(numberOfCellsToSkip);
                leftmostSafePosition = newViewPortOrigin % offsetBetweenCells;

                if (leftmostSafePosition == 0) {
                    leftmostSafeIndex -= 1;
                }
            } else {
                leftmostSafeIndex = (int) Math.floor(numberOfCellsToSkip);
                leftmostSafePosition = originOfItem0 % offsetBetweenCells;

                if (leftmostSafePosition > 0) {
                    leftmostSafePosition = offsetBetweenCells - leftmostSafePosition;
                } else {
                    leftmostSafeIndex += 1;
                }
            }

            // If the right most position is too far right, then make it so it is at the edge
            int rightmostSafeIndex = (indices.size() + leftmostSafeIndex + 1);

            rightMostLocalCellIndex = (int) (rightMostLocalCellIndex - itemsFromOrigin);

            // Outside the safe range the reference slot and moveOffsetFromBase are reset to fixed
            // edge values; e.g. 3 items and an offset of -400 give slot 4, which is past the limit
            // of 3, so the offset is reset to -330, that is -count * cell.
            if (rightMostLocalCellIndex < leftmostSafeIndex || (rightMostLocalCellIndex == leftmostSafeIndex && offsetRemainder > leftmostSafePosition)) {
                rightMostLocalCellIndex = 0;
                offsetRemainder = offsetBetweenCells;
                moveOffsetFromBase = offsetRemainder;
            } else if (rightMostLocalCellIndex > rightmostSafeIndex || (rightMostLocalCellIndex == rightmostSafeIndex && offsetRemainder < leftmostSafePosition)) {
                rightMostLocalCellIndex = (indices.size() - 1);
                moveOffsetFromBase = -offsetToFirstElementIndex;
                offsetRemainder = -offsetBetweenCells;
            } else {
                // Inside the safe range but beyond the list, the slot is clamped to the list and
                // the overflow becomes a shift of whole cells in newViewPortOrigin.
                if (rightMostLocalCellIndex < 0) {
                    newViewPortOrigin = (int) (-rightMostLocalCellIndex * offsetBetweenCells);
                    rightMostLocalCellIndex = 0;
                } else if (rightMostLocalCellIndex > indices.size() - 1) {
                    newViewPortOrigin = (int) (-(rightMostLocalCellIndex - (indices.size() - 1)) * offsetBetweenCells);
                    rightMostLocalCellIndex = (indices.size() - 1);
                } else {
                    newViewPortOrigin = 0;
                }
            }
        }

        for (int i = 0; i < count; i++) {
            if (indexUpdate == -1 || indexUpdate == i) {
                // Position = (slot of the item - reference slot) * cell + remainder + origin;
                // indexUpdate limits the output to a single item.
                double newPoint = (getClosestIndexInList(indices, i, rightMostLocalCellIndex, offsetRemainder) - rightMostLocalCellIndex) * 1f * offsetBetweenCells + (float) offsetRemainder;
                newSwingCarrouselItemData.add(newViewPortOrigin + newPoint);
            }
        }

        return newSwingCarrouselItemData;
    }

    /**
     * Collects every slot that holds itemIndex and returns the one nearest indexRef. On equal
     * distance the lower slot wins unless offsetRemainder is negative, as after the right-edge
     * reset; e.g. with 2 items, slots [0,1,0,1] and reference 2, item 1 is tied between slots 1
     * and 3 and gets slot 1.
     */
    private int getClosestIndexInList(ArrayList<Integer> indices, final int itemIndex, final int indexRef, final double offsetRemainder) {
        // Get all indices
        ArrayList<Integer> itemPositions = new ArrayList<Integer>();
        for (int i = 0; i < indices.size(); i++) {
            // Comparing Integer to int unboxes the value, so this is a numeric comparison, not a
            // reference one.
            if (indices.get(i) == itemIndex) {
                itemPositions.add(i);
            }
        }

        Collections.sort(itemPositions, new Comparator<Integer>() {

            @Override
            public int compare(Integer num1, Integer num2) {
                int difference = num1 - num2;
                int distance1 = indexRef > num1 ? indexRef - num1 : num1 - indexRef;
                int distance2 = indexRef > num2 ? indexRef - num2 : num2 - indexRef;

                return (distance1 == distance2 ? (offsetRemainder < 0 ? (difference > 0 ? -1 : 1) : (difference > 0 ? 1 : -1)) : distance1 - distance2);
            }

        });

        // indices holds every item at least once, so the list is never empty here.
        return itemPositions.get(0);
    }

    /**
     * Gives a cylinder item its angle and 3D position, then adds it as a child.
     */
    private void makeAndAddView(int index, float newAngle) {
        SwingButtonBarItemView item = items.get(index);

        if (item == null) return;

        int width = (mInLayout ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getWidth());

        if (displayMode == SwingCarrouselDisplayMode.SWING_CARROUSEL_CYLINDER_MODE) {
            item.setCurrentAngle(newAngle);
            Calculate3DPosition(item, width, newAngle);
        }

        // Add child in layout
        setUpChild(item, -1);
    }

    /**
     * Adds the child inside a layout pass with fresh item-sized params, or reattaches it with its
     * existing params otherwise, then measures it and lays it out centred horizontally on
     * viewPortOffset.
     */
    private void setUpChild(SwingButtonBarItemView child, int indexInLayout) {
        if (mInLayout) {
            addViewInLayout(child, indexInLayout, new ViewGroup.LayoutParams(itemSize.width(), itemSize.height()));
        } else {
            attachViewToParent(child, indexInLayout, child.getLayoutParams());
        }


        int height = (mInLayout ? getMeasuredHeight() - getPaddingBottom() - getPaddingTop() : getHeight());
        int width = (mInLayout ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getWidth());

        // The half sizes are passed directly as measure specs, which MeasureSpec reads as
        // UNSPECIFIED mode carrying that size.
        int mChildWidthMeasureSpec = width / 2;
        int mChildHeightMeasureSpec = height / 2;

        child.measure(mChildWidthMeasureSpec, mChildHeightMeasureSpec);

        int childLeft = mChildWidthMeasureSpec + viewPortOffset.x - child.getMeasuredWidth() / 2;
        int childTop = viewPortOffset.y;

        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }

    /**
     * Does nothing for a current child; queued items are added with item-sized params and leave
     * the queue, and previously detached items are reattached with the params they already have.
     */
    private void getView(SwingButtonBarItemView item) {
        if (isChildInView(item)) return;

        if (mInLayout) {
            if (newItemsToAddInView.contains(item)) {
                addViewInLayout(item, -1, new ViewGroup.LayoutParams(itemSize.width(), itemSize.height()));
                newItemsToAddInView.remove(item);
            } else {
                attachViewToParent(item, -1, item.getLayoutParams());
            }
        } else {
            if (newItemsToAddInView.contains(item)) {
                // Outside a layout pass addView is used, which itself requests a layout and
                // redraw.
                addView(item, -1, new ViewGroup.LayoutParams(itemSize.width(), itemSize.height()));
                newItemsToAddInView.remove(item);
            } else {
                attachViewToParent(item, -1, item.getLayoutParams());
            }
        }
    }

    /**
     * Lays every attached item out on the same rectangle centred in the content area; the carousel
     * placement comes from the stored X and Y that getChildStaticTransformation applies through
     * the camera.
     */
    private void measureAndLayoutItem(SwingButtonBarItemView child) {
        int childWidthSpec, childHeightSpec;

        int height = (mInLayout ? getMeasuredHeight() - getPaddingBottom() - getPaddingTop() : getHeight());
        int width = (mInLayout ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getWidth());

        childWidthSpec = width / 2;
        childHeightSpec = height / 2;

        child.measure(childWidthSpec, childHeightSpec);

        int childLeft = childWidthSpec - child.getMeasuredWidth() / 2;
        int childTop = childHeightSpec - child.getMeasuredHeight() / 2;

        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }

    /**
     * Linear scan of the current children; detached items are not counted because detaching takes
     * them out of the child array.
     */
    private boolean isChildInView(SwingButtonBarItemView item) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == item) return true;
        }

        return false;
    }

    /**
     * Relative comparison against the larger magnitude with a tolerance of 1e-5; the exact test
     * comes first so two zeros do not divide 0 by 0. E.g. 100 and 100.0005 count as equal, while 0
     * and 0.000001 do not.
     */
    private boolean floatIsAlmostEqual(float fa, float fb) {
        if (fa == fb) return true;

        float relDiff = (Math.abs(fb) > Math.abs(fa) ? Math.abs((fa - fb) / fb) : Math.abs((fa - fb) / fa));
        return relDiff <= 0.00001f;
    }

    /*
     * Getter & Setter
     */

    public void setListener(SwingButtonBarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the selection state
     * directly.
     */
    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * No layout is requested, so a new mode takes effect at the next layout or scroll.
     */
    public void setDisplayMode(SwingCarrouselDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public SwingCarrouselSelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SwingCarrouselSelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * No layout is requested; positions switch axis at the next layout or scroll.
     */
    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    /**
     * Takes effect the next time positions are computed; moveOffsetFromBase is kept as it is.
     */
    public void setShouldWrap(boolean shouldWrap) {
        this.shouldWrap = shouldWrap;
    }

    public void setShouldBounce(boolean shouldBounce) {
        // Not implemented
    }

    public void setBackgroundImage(Drawable backgroundImage) {
        setBackgroundDrawable(backgroundImage);
    }

    /**
     * Stores the caller's Point object itself, then relayouts around the new rest position.
     */
    public void setViewPortOffset(Point viewPortOffset) {
        this.viewPortOffset = viewPortOffset;
        requestLayout();
    }

    public void setParentTop(float parentTop) {
        this.parentTop = parentTop;
    }

    public void setCenterSelectedItem(boolean centerSelectedItem) {
        this.centerSelectedItem = centerSelectedItem;
    }

    /**
     * Clamped to ±PI/2; e.g. 2.0 becomes about 1.5708 and -3 about -1.5708.
     */
    public void setItemsOxOzAngle(double itemsOxOzAngle) {
        itemsOxOzAngle = Math.min(Math.max(itemsOxOzAngle, (-Math.PI / 2)), (Math.PI / 2));

        this.itemsOxOzAngle = (float) itemsOxOzAngle;
    }

    public void setItemsOyAngle(double itemsOyAngle) {
        // Not implemented
    }

    /**
     * Updates only items whose layout params already exist; items added later take the size from
     * the constructor and from getView's item-sized params.
     */
    public void setItemSize(Rect itemSize) {
        if (!this.itemSize.equals(itemSize)) {
            this.itemSize = itemSize;

            for (SwingButtonBarItemView item : items) {
                ViewGroup.LayoutParams params = item.getLayoutParams();

                if (params != null) {
                    params.width = itemSize.width();
                    params.height = itemSize.height();
                    item.setLayoutParams(params);
                    invalidate();
                }
            }
        }
    }

    public void setItemImageSize(Rect itemImageSize) {
        // Compared with equals, so an equal Rect is not pushed to the items again.
        if (!this.itemImageSize.equals(itemImageSize)) {
            this.itemImageSize = itemImageSize;

            for (SwingButtonBarItemView item : items) {
                item.setImageSize(itemImageSize);
            }
        }
    }

    /**
     * Only redraws; the new spacing is used the next time positions are computed, and coverflow
     * mode resets it to 20 during that computation.
     */
    public void setItemPadding(float itemPadding) {
        if (this.itemPadding != itemPadding) {
            this.itemPadding = itemPadding;
            invalidate();
        }
    }

    /**
     * Only redraws; the scale changes when updateChildInfos next runs.
     */
    public void setItemMinimumScaleFactor(float itemMinimumScaleFactor) {
        this.itemMinimumScaleFactor = itemMinimumScaleFactor;
        invalidate();
    }

    public void setItemTextAboveImage(boolean itemTextAboveImage) {
        if (this.itemTextAboveImage != itemTextAboveImage) {
            this.itemTextAboveImage = itemTextAboveImage;

            for (SwingButtonBarItemView item : items) {
                item.setTextAboveImage(itemTextAboveImage);
            }
        }
    }

    public void setItemShowText(boolean itemShowText) {
        if (this.itemShowText != itemShowText) {
            this.itemShowText = itemShowText;

            for (SwingButtonBarItemView item : items) {
                item.setShowText(itemShowText);
            }
        }
    }

    public void setItemBackgroundColor(Integer itemBackgroundColor) {
        // The != test compares Integer references, so an equal value in a different box still
        // counts as a change and is pushed to every item again; the font size and colour setters
        // below behave the same way.
        if (this.itemBackgroundColor != itemBackgroundColor) {
            this.itemBackgroundColor = itemBackgroundColor;

            for (SwingButtonBarItemView item : items) {
                item.setBackgroundColor(itemBackgroundColor, SwingButtonBarItemState.STATE_NORMAL);
            }
        }
    }

    public void setSelectedItemBackgroundColor(Integer selectedItemBackgroundColor) {
        if (this.selectedItemBackgroundColor != selectedItemBackgroundColor) {
            this.selectedItemBackgroundColor = selectedItemBackgroundColor;

            for (SwingButtonBarItemView item : items) {
                item.setBackgroundColor(selectedItemBackgroundColor, SwingButtonBarItemState.STATE_SELECTED);
            }
        }
    }

    public void setItemBackgroundImage(Drawable itemBackgroundImage) {
        if (this.itemBackgroundImage != itemBackgroundImage) {
            this.itemBackgroundImage = itemBackgroundImage;

            for (SwingButtonBarItemView item : items) {
                item.setBackgroundImage(itemBackgroundImage, SwingButtonBarItemState.STATE_NORMAL);
            }
        }
    }

    public void setSelectedItemBackgroundImage(Drawable selectedItemBackgroundImage) {
        if (this.selectedItemBackgroundImage != selectedItemBackgroundImage) {
            this.selectedItemBackgroundImage = selectedItemBackgroundImage;

            for (SwingButtonBarItemView item : items) {
                item.setBackgroundImage(selectedItemBackgroundImage, SwingButtonBarItemState.STATE_SELECTED);
            }
        }
    }

    public void setItemFont(Typeface itemFont) {
        if (this.itemFont != itemFont) {
            this.itemFont = itemFont;

            for (SwingButtonBarItemView item : items) {
                item.setTextFont(itemFont, SwingButtonBarItemState.STATE_NORMAL);
            }
        }
    }

    public void setSelectedItemFont(Typeface selectedItemFont) {
        if (this.selectedItemFont != selectedItemFont) {
            this.selectedItemFont = selectedItemFont;

            for (SwingButtonBarItemView item : items) {
                item.setTextFont(selectedItemFont, SwingButtonBarItemState.STATE_SELECTED);
            }
        }
    }

    public void setItemFontSize(Integer itemFontSize) {
        if (this.itemFontSize != itemFontSize) {
            this.itemFontSize = itemFontSize;

            for (SwingButtonBarItemView item : items) {
                item.setTextSize(itemFontSize, SwingButtonBarItemState.STATE_NORMAL);
            }
        }
    }

    public void setSelectedItemFontSize(Integer selectedItemFontSize) {
        if (this.selectedItemFontSize != selectedItemFontSize) {
            this.selectedItemFontSize = selectedItemFontSize;

            for (SwingButtonBarItemView item : items) {
                item.setTextSize(selectedItemFontSize, SwingButtonBarItemState.STATE_SELECTED);
            }
        }
    }

    /**
     * The font is not stored, so it reaches only the items that exist now and not those added
     * later.
     */
    public void setItemBadgeFont(Typeface itemBadgeFont) {
        for (SwingButtonBarItemView item : items) {
            item.setBadgeFont(itemBadgeFont);
        }
    }

    public void setItemFontColor(Integer itemFontColor) {
        if (this.itemFontColor != itemFontColor) {
            this.itemFontColor = itemFontColor;

            for (SwingButtonBarItemView item : items) {
                item.setTextColor(itemFontColor, SwingButtonBarItemState.STATE_NORMAL);
            }
        }
    }

    public void setSelectedItemFontColor(Integer selectedItemFontColor) {
        if (this.selectedItemFontColor != selectedItemFontColor) {
            this.selectedItemFontColor = selectedItemFontColor;

            for (SwingButtonBarItemView item : items) {
                item.setTextColor(selectedItemFontColor, SwingButtonBarItemState.STATE_SELECTED);
            }
        }
    }

    /**
     * No bounds check is made; an invalid index makes ArrayList.get throw.
     */
    public void setItemText(String itemText, int index) {
        items.get(index).setText(itemText);
    }

    public void setItemText(String itemText, String identifier) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            setItemText(itemText, index);
        }
    }

    /**
     * Changes only the normal-state image; selected and disabled images are set when the item is
     * inserted.
     */
    public void setItemImage(Drawable itemImage, int index) {
        items.get(index).setImage(itemImage, SwingButtonBarItemState.STATE_NORMAL);
    }

    public void setItemImage(Drawable itemImage, String identifier) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            setItemImage(itemImage, index);
        }
    }

    public void setItemBadgeValue(String value, int index) {
        items.get(index).setBadgeValue(value);
    }

    public void setItemBadgeValue(String value, String identifier) {
        int index = indexOfItemWithIdentifier(identifier);

        if (index > -1) {
            setItemBadgeValue(value, index);
        }
    }

    // --------------------------------------- Override SwingControlMotionEventHandlerListener
    @Override
    public boolean onInterceptParentMotionEvent(MotionEvent ev) {
        // Events handed over by the parent go through the same intercept logic, so tap detection
        // and click dispatch also happen there.
        return this.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onContinueMotionEventThrowChildren() {
        return false;
    }

    // ---------------------------------------
    // Dummy methods
    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Taps are turned into clicks from currentItemClickedIndex in onInterceptTouchEvent; returning
     * false leaves the UP unhandled, so onTouchEvent snaps to the nearest item.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
