/*
 * Player overlay layout that sorts its children into controllers, controller backgrounds, state
 * views and plain touch views, and drives controller visibility from touches it watches but does
 * not take over. A full-size player layer view is added first, and later children are registered
 * into their group by the viewType in their layout params when addView runs.
 * handleInterceptTouchEvent records down and move points in EventPointInfo and hides the
 * controllers on a down outside every controller and normal view, or on a move past moveThreshold.
 * It shows them on a short tap made while none were visible, or after a press is held for
 * longPressTimeout. controllerHideTimer then hides them again after autoHideDelay.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.utils.TickTimer;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.RectPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BasePlayerLayout extends ConstraintLayout {
    /**
     * A blank view constrained to all four parent edges, so it covers the whole layout; its touch
     * listener is set through setPlayerLayerOnTouchListener.
     */
    protected View playerLayer = null;
    /**
     * A down landing on one of these keeps visible controllers up instead of hiding them.
     */
    protected List<View> normalTouchViews = new ArrayList<>();
    /**
     * Rebuilt by every showController and hideController call to list the controllers those calls
     * left invisible.
     */
    protected List<View> hiddenControllers = new ArrayList<>();
    protected List<View> controllerViews = new ArrayList<>();
    protected List<View> controllerBackgroundViews = new ArrayList<>();
    protected List<View> hiddenStateViews = new ArrayList<>();
    protected List<View> stateViews = new ArrayList<>();
    /**
     * Supplies the scratch Rect for isTouchInView, which returns it in a finally block.
     */
    protected RectPool rectPool = new RectPool(4);

    /**
     * Countdown passed to controllerHideTimer each time it is restarted.
     */
    protected long autoHideDelay = 4500; //ms
    /**
     * How long a press must last before delayedToggleRunnable shows the controllers; any move,
     * pointer down, up or cancel removes it first.
     */
    protected long longPressTimeout = 300; //ms
    private Runnable delayedToggleRunnable = new Runnable() {
        @Override
        public void run() {
            showController();
        }
    };
    /**
     * Compared with the down-to-move distance in pixels; at 0, any displacement at all hides the
     * controllers.
     */
    protected int moveThreshold = 0;
    protected EventPointInfo actionDownInfo = new EventPointInfo();
    protected EventPointInfo actionMoveInfo = new EventPointInfo();
    /**
     * The controller under the first down of a sequence, or null; while it is set, moves keep
     * restarting the hide countdown instead of hiding.
     */
    protected View touchTargetView = null;
    protected boolean multiTouch = false;
    /**
     * Set only when a down arrives while a controller is visible; it stops the following up from
     * counting as a show tap.
     */
    protected boolean inTouchSequence = false;
    /**
     * When the countdown finishes, every controller is hidden through hideController.
     */
    protected TickTimer controllerHideTimer = new TickTimer(50, TimeUnit.MILLISECONDS, new TickTimer.CountDownCallback() {
        @Override
        public void onFinish(TickTimer timer) { hideController(); }

        @Override
        public void onTick(TickTimer timer, long timeStamp) { }
    });
    /**
     * Its finish shows the controllers; in this class it is only cancelled, on a down that hides
     * them.
     */
    protected TickTimer touchDelayTimer = new TickTimer(50, TimeUnit.MILLISECONDS, new TickTimer.CountDownCallback() {
        @Override
        public void onFinish(TickTimer timer) { showController(); }

        @Override
        public void onTick(TickTimer timer, long timeStamp) { }
    });

    protected final String tag = this.getClass().getSimpleName();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Snapshot of at most two pointers plus the wall-clock time of the last update. The valid flag
     * is set only by callers, never by update.
     */
    public static class EventPointInfo {
        long timestamp = 0L;
        boolean valid = false;
        int pointCount = 0;
        TouchPoint[] points = new TouchPoint[2];

        public EventPointInfo() {
            points[0] = new TouchPoint();
            points[1] = new TouchPoint();
        }

        /**
         * Uses pointer 0 on both sides; getX() throws when pointCount is 0, so callers check
         * getPointCount first.
         */
        public double distanceTo(MotionEvent event) {
            return Math.sqrt(Math.pow(getX() - event.getX(), 2) + Math.pow(getY() - event.getY(), 2));
        }

        public double distanceTo(EventPointInfo info) {
            return Math.sqrt(Math.pow(getX() - info.getX(), 2) + Math.pow(getY() - info.getY(), 2));
        }

        public float getX(int pointerIndex) {
            // Guards against reading slots that the last update did not fill, such as slot 1 after
            // a one-finger event.
            if (pointerIndex >= pointCount) {
                throw new IllegalArgumentException("EventPointInfo invalid pointerIndex. pointCount: " + pointCount + " but pointerIndex: " + pointerIndex);
            }

            return points[pointerIndex].x;
        }

        public float getX() {
            return getX(0);
        }

        public float getY(int pointerIndex) {
            if (pointerIndex >= pointCount) {
                throw new IllegalArgumentException("EventPointInfo invalid pointerIndex. pointCount: " + pointCount + " but pointerIndex: " + pointerIndex);
            }

            return points[pointerIndex].y;
        }

        public float getY() {
            return getY(0);
        }

        public int getPointCount() {
            return pointCount;
        }

        public boolean isValid() {
            return valid;
        }

        public void checkValid() {
            if (!valid) {
                throw new IllegalStateException("valid is false");
            }
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        /**
         * Example: a three-finger event gives pointCount 2 and stores pointers 0 and 1. Slot 1 is
         * written only when more than one pointer is present, so after a one-finger event it keeps
         * old coordinates, hidden behind pointCount 1.
         */
        public void update(MotionEvent event) {
            pointCount = Math.min(2, event.getPointerCount());
            // Wall-clock time rather than the event's own time, matching the timestamp that
            // handleInterceptTouchEvent compares against.
            timestamp = System.currentTimeMillis();

            TouchPoint point = points[0];
            point.x = event.getX();
            point.y = event.getY();

            if (event.getPointerCount() > 1) {
                point = points[1];
                point.x = event.getX(1);
                point.y = event.getY(1);
            }
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    protected static class TouchPoint {
        float x = 0;
        float y = 0;
    }

    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_STATE = 1;
        public static final int TYPE_CONTROLLER = 2;
        public static final int TYPE_BACKGROUND = 3;
        /**
         * Read from index 0 of the BasePlayerLayout_Layout styleable, and used by addView to
         * choose the group; 0 means no group.
         */
        public int viewType = 0;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.BasePlayerLayout_Layout);
            viewType = typedArray.getInt(0, TYPE_NONE);
            typedArray.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * viewType starts at TYPE_NONE here, even when the source is itself one of these params.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ConstraintLayout.LayoutParams source) {
            super(source);
        }
    }


    public BasePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Added before any child from XML, so it is the first child and is drawn beneath the
        // others; its params carry TYPE_NONE, so addView registers it in no group.
        playerLayer = new View(context);
        playerLayer.setId(R.id.view_player_layer);
        BasePlayerLayout.LayoutParams params = new BasePlayerLayout.LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        addView(playerLayer, params);
        ConstraintSet constraintSet = new ConstraintSet();
        // The set must be cloned after addView so it includes the new layer; MATCH_CONSTRAINT with
        // all four edges tied to the parent stretches the layer to fill the layout.
        constraintSet.clone(this);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(R.id.view_player_layer, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    // Shows all controllers except the given ids, which are hidden, and restarts the auto hide timer.
    public final void showController(@IdRes int... hiddenIds) {
        // Cancelling and starting again restarts the countdown from the full autoHideDelay.
        controllerHideTimer.cancel();
        controllerHideTimer.start(autoHideDelay);

        hiddenControllers.clear();

        int size = controllerViews.size();
        for (int i = 0; i < size; i++) {
            View controller = controllerViews.get(i);
            if (containsId(hiddenIds, controller.getId())) {
                controller.setVisibility(View.INVISIBLE);
                hiddenControllers.add(controller);
            } else {
                controller.setVisibility(View.VISIBLE);
            }
        }

        // no ids given: every background becomes visible
        hideControllerBackgrounds();
    }

    // Hides all controllers except the given ids, which stay visible.
    public final void hideController(@IdRes int... shownIds) {
        // Drops a pending long-press show so the controllers are not brought back right after
        // being hidden; the hide countdown itself is left running.
        removeCallbacks(delayedToggleRunnable);

        hiddenControllers.clear();

        int size = controllerViews.size();
        for (int i = 0; i < size; i++) {
            View controller;
            try {
                controller = controllerViews.get(i);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                continue;
            }

            if (containsId(shownIds, controller.getId())) {
                controller.setVisibility(View.VISIBLE);
            } else {
                controller.setVisibility(View.INVISIBLE);
                hiddenControllers.add(controller);
            }
        }

        // no ids given: every background becomes invisible
        showControllerBackgrounds();
    }

    /**
     * Walks up the parent chain starting at the child's parent, so the layout itself and detached
     * views give false.
     */
    protected boolean isDescendant(View child) {
        ViewParent parent = null;
        do {
            if (parent != null) {
                parent = parent.getParent();
            } else {
                parent = child.getParent();
            }

            if (parent == this) {
                return true;
            }

        } while (parent != null);

        return false;
    }

    /**
     * An empty varargs array matches nothing, so calls with no ids treat every view as not listed.
     */
    protected boolean containsId(int[] array, @IdRes int target) {
        for (int i = 0; i < array.length; ++i) {
            if (array[i] == target) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first hit in registration order.
     */
    protected View findControllerViewAt(MotionEvent event) {
        View result = null;

        for (View view : controllerViews) {
            if (isTouchInView(view, event)) {
                result = view;
                break;
            }
        }

        return result;
    }

    protected boolean isTouchInView(View view, MotionEvent event) {
        // offsetDescendantRectToMyCoords throws for a view that is not a descendant, so such views
        // are rejected here first.
        if (!isDescendant(view)) {
            return false;
        }

        boolean result = false;
        Rect rect = rectPool.acquire();
        try {
            // The view's bounds are mapped into this layout's coordinates; any pointer inside
            // counts, with float positions truncated to int.
            rect.set(0, 0, view.getWidth(), view.getHeight());
            offsetDescendantRectToMyCoords(view, rect);
            for (int i = 0; i < event.getPointerCount(); ++i) {
                if (rect.contains((int)event.getX(i), (int)event.getY(i))) {
                    result = true;
                    break;
                }
            }
        } finally {
            rectPool.release(rect);
        }

        return result;
    }

    /**
     * Returns the result of the ConstraintLayout handling, so the bookkeeping here never changes
     * which view receives the events.
     */
    protected final boolean handleInterceptTouchEvent(MotionEvent event) {
        long timestamp = System.currentTimeMillis();

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                actionDownInfo.setValid(true);
                actionDownInfo.update(event);
                // With controllers showing, a down outside every controller and normal view hides
                // them and stops both timers; otherwise a long-press show is scheduled.
                if (hasVisibleController()) {
                    inTouchSequence = true;
                    touchTargetView = findControllerViewAt(event);
                    if ((null == touchTargetView) && !isTouchOnNormalView(event)) {
                        hideController();

                        controllerHideTimer.cancel();
                        touchDelayTimer.cancel();
                    } else {
                        postDelayed(delayedToggleRunnable, longPressTimeout);
                    }
                } else {
                    postDelayed(delayedToggleRunnable, longPressTimeout);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // The long-press removal below runs for every move, so even the smallest move
                // cancels the hold-to-show.
                if (event.getPointerCount() > 0) {
                    actionMoveInfo.setValid(true);
                    actionMoveInfo.update(event);
                    handleTouchMove(event);
                }

                //remove long click runnable
                removeCallbacks(delayedToggleRunnable);

                break;
            case MotionEvent.ACTION_CANCEL:
                actionDownInfo.update(event);
                actionDownInfo.setValid(false);
                actionMoveInfo.update(event);
                actionMoveInfo.setValid(false);
                multiTouch = false;
                inTouchSequence = false;
                touchTargetView = null;
                //remove long click runnable
                removeCallbacks(delayedToggleRunnable);
                break;
            case MotionEvent.ACTION_UP:
                //remove long click runnable
                removeCallbacks(delayedToggleRunnable);
                // inTouchSequence false means no controller was visible at down, so only a tap on
                // a bare layout can show them here.
                if (!multiTouch && !inTouchSequence) {
                    // consider as click
                    double distance = actionDownInfo.getPointCount() > 0 ? actionDownInfo.distanceTo(event) : 0;
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // The limit is a fifth of the shorter screen side with integer division; on
                    // 1080 by 1920 it is 216 pixels, and the press must also be shorter than 500
                    // ms.
                    if (distance < Math.min(metrics.widthPixels, metrics.heightPixels) / 5) {
                        long duration = timestamp - actionDownInfo.getTimestamp();
                        if (duration < 500) {
                            showController();
                        }
                    }
                }

                multiTouch = false;
                actionDownInfo.update(event);
                actionDownInfo.setValid(false);
                actionMoveInfo.update(event);
                actionMoveInfo.setValid(false);
                inTouchSequence = false;
                touchTargetView = null;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    // A second finger makes the whole sequence ineligible as a tap at up.
                    multiTouch = true;
                }
                //remove longpress runnable
                removeCallbacks(delayedToggleRunnable);
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleInterceptTouchEvent(event);
    }

    /**
     * Checks run in order: a held controller or a touch on any controller keeps them up, a
     * multi-finger move hides them, and otherwise the distance from down decides. Only the
     * multi-finger branch returns true.
     */
    protected boolean handleTouchMove(MotionEvent event) {
        if (null != touchTargetView) {
            //reset delay timer
            controllerHideTimer.start(autoHideDelay);
            return false;
        }

        if (isTouchOnController(event)) {
            //reset delay timer
            controllerHideTimer.start(autoHideDelay);
            return false;
        }

        if (event.getPointerCount() > 1) {
            hideController();
            return true;
        }

        // Both snapshots need a pointer before distanceTo, which would otherwise throw; each empty
        // case is logged and tracked, and the move is ignored.
        if (actionDownInfo.getPointCount()== 0) {
            Logger.d(tag, "processTouchEventActionMove error, actionDownPointInfo.pointCount: " + 0);
            AnalyticsEvents.trackBasePlayerLayout(getContext(), "actionDownPointInfo pointCount: " + 0);
            return false;
        }

        if (actionMoveInfo.getPointCount() == 0) {
            Logger.d(tag, "processTouchEventActionMove error, actionMovePointInfo.pointCount: " + 0);
            AnalyticsEvents.trackBasePlayerLayout(getContext(), "actionMovePointInfo pointCount: " + 0);
            return false;
        }

        // Example: down at (100, 100) and move at (103, 104) gives a distance of 5, which with
        // threshold 0 hides the controllers.
        if (actionMoveInfo.distanceTo(actionDownInfo) > moveThreshold) {
            hideController();
        } else {
            //reset delay timer and continue processing other move events
            controllerHideTimer.start(autoHideDelay);
        }

        return false;
    }

    protected boolean isChildView(View view) {
        // Matches direct children only, unlike isDescendant.
        return (-1 != indexOfChild(view));
    }

    /**
     * Only the listed backgrounds become visible; with no ids every background turns invisible.
     */
    public final void showControllerBackgrounds(@IdRes int... showedIds) {
        int size = controllerBackgroundViews.size();
        for (int i = 0; i < size; i++) {
            View view = controllerBackgroundViews.get(i);
            if (containsId(showedIds, view.getId())) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inverse of showControllerBackgrounds: only the listed backgrounds turn invisible, and with
     * no ids every one becomes visible.
     */
    public final void hideControllerBackgrounds(@IdRes int... hiddenIds) {
        int size = controllerBackgroundViews.size();
        for (int i = 0; i < size; i++) {
            View view = controllerBackgroundViews.get(i);
            if (containsId(hiddenIds, view.getId())) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public final boolean hasVisibleStateView(@IdRes int... excepts) {
        for (View v : stateViews) {
            // Checks each view's own visibility flag only, not whether an ancestor hides it.
            if (!containsId(excepts, v.getId()) && (v.getVisibility() == View.VISIBLE)) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasVisibleController(@IdRes int... excepts) {
        for (View v : controllerViews) {
            if (!containsId(excepts, v.getId()) && (v.getVisibility() == View.VISIBLE)) {
                return true;
            }
        }

        return false;
    }

    public final void registerControllerView(View controller) {
        if (null == controller) {
            throw new IllegalArgumentException("view is null");
        }

        // addView registers a child after super.addView, so by then its parent is set and this
        // check passes.
        if (!isDescendant(controller)) {
            Log.w(tag, "registerControllerView view is not descendant child of BasePlayerLayout . view id: " + ResourceNames.getName(R.id.class, controller.getId()));
            return;
        }

        // A duplicate registration is logged and the list is left unchanged.
        if (-1 == controllerViews.indexOf(controller)) {
            controllerViews.add(controller);
        } else {
            Log.w(tag, "registerControllerView view already exists. view id: " + ResourceNames.getName(R.id.class, controller.getId()));
        }
    }

    public final void unregisterControllerView(View controller) {
        controllerViews.remove(controller);
    }

    public final void registerControllerBackgroundView(View bg) {
        if (null == bg) {
            throw new IllegalArgumentException("view is null");
        }

        if (!isDescendant(bg)) {
            Log.w(tag, "registerControllerBackgroundView view is not descendant child of BasePlayerLayout . view id: " + ResourceNames.getName(R.id.class, bg.getId()));
            return;
        }

        if (-1 == controllerBackgroundViews.indexOf(bg)) {
            controllerBackgroundViews.add(bg);
        } else {
            Log.w(tag, "registerControllerBackgroundView view already exists. view id: " + ResourceNames.getName(R.id.class, bg.getId()));
        }
    }

    public final void registerTouchEventNormalView(View normalView) {
        if (null == normalView) {
            throw new IllegalArgumentException("view is null");
        }

        if (!isDescendant(normalView)) {
            Log.w(tag, "registerTouchEventNormalView view is not descendant child of BasePlayerLayout . view id: " + ResourceNames.getName(R.id.class, normalView.getId()));
            return;
        }

        if (-1 == normalTouchViews.indexOf(normalView)) {
            normalTouchViews.add(normalView);
        } else {
            Log.w(tag, "registerTouchEventNormalView view already exists. view id: " + ResourceNames.getName(R.id.class, normalView.getId()));
        }
    }

    public final void unregisterTouchEventNormalView(View normalView) {
        normalTouchViews.remove(normalView);
    }

    protected boolean isTouchOnController(MotionEvent event) {
        for (View view : controllerViews) {
            if (isTouchInView(view, event)) {
                return true;
            }
        }

        return false;
    }

    protected final boolean isTouchOnNormalView(MotionEvent event) {
        for (View view : normalTouchViews) {
                if (isTouchInView(view, event)) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Unlike the other register methods, there is no descendant check here.
     */
    public final void registerStateView(View view) {
        if (null == view) {
            throw new IllegalArgumentException("view is null");
        }

        if (-1 == stateViews.indexOf(view)) {
            stateViews.add(view);
        } else {
            Log.w(tag, "registerStateView view already exists. view id: " + ResourceNames.getName(R.id.class, view.getId()));
        }
    }

    public final void unregisterStateView(View view) {
        stateViews.remove(view);
    }

    public final void hideStateViews(@IdRes int... excepts) {
        hiddenStateViews.clear();

        int size = stateViews.size();
        for (int i = 0; i < size; i++) {
            View v = stateViews.get(i);
            // Each hidden view is recorded; listed views keep their current visibility.
            if (!containsId(excepts, v.getId())) {
                v.setVisibility(View.INVISIBLE);
                hiddenStateViews.add(v);
            }
        }
    }

    public final void showStateViews(@IdRes int... excepts) {
        hiddenStateViews.clear();

        int size = stateViews.size();
        for (int i = 0; i < size; i++) {
            View v = stateViews.get(i);
            // Listed views are left as they are, and those not currently visible are recorded in
            // hiddenStateViews.
            if (!containsId(excepts, v.getId())) {
                v.setVisibility(View.VISIBLE);
            } else if (v.getVisibility() != View.VISIBLE) {
                hiddenStateViews.add(v);
            }
        }
    }

    @Override
    public BasePlayerLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are converted through generateLayoutParams before adding, which
        // keeps the cast in addView from failing.
        return p instanceof LayoutParams;
    }

    @Override
    protected BasePlayerLayout.LayoutParams generateDefaultLayoutParams() {
        return new BasePlayerLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new BasePlayerLayout.LayoutParams(layoutParams);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // The cast holds because checkLayoutParams forces these params onto every added child.
        LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

        switch(layoutParams.viewType) {
            case LayoutParams.TYPE_NONE:
                break;
            case LayoutParams.TYPE_STATE:
                registerStateView(child);
                break;
            case LayoutParams.TYPE_CONTROLLER:
                registerControllerView(child);
                break;
            case LayoutParams.TYPE_BACKGROUND:
                registerControllerBackgroundView(child);
                break;
            default:
                // An unknown type throws after the child has already been added.
                throw new IllegalStateException("not define vieType: " + layoutParams.viewType);
        }
    }

    public final void setPlayerLayerOnTouchListener(View.OnTouchListener listener) {
        playerLayer.setOnTouchListener(listener);
    }

    public final void setChildVisibleOnFront(View view) {
        int index = indexOfChild(view);
        if (-1 == index) {
            throw new IllegalStateException("view[" + view + "] is not child of " + this.getClass().getName());
        }

        int childCount = getChildCount();
        // The last child is drawn on top, so moving it is skipped when it is already last.
        if (index < childCount-1) {
            bringChildToFront(view);
        }

        view.setVisibility(View.VISIBLE);
    }

}
