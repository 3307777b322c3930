/*
 * Watches one touch gesture at a time on a view and tells DismissCallbacks whether it ended as a
 * fast rightward swipe. ACTION_DOWN records the start point and, only if canDismiss allows it,
 * creates the VelocityTracker; later events are ignored while that tracker is null. ACTION_MOVE
 * feeds the tracker and marks a horizontal swipe. ACTION_UP judges distance and speed, and both UP
 * and CANCEL report onDismiss once and reset the gesture state.
 */
package com.syrorix.myflare.common.utils;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A {@link View.OnTouchListener} that detects a horizontal swipe on a single view and reports the
 * outcome to its {@link DismissCallbacks}.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener
{
    // Fixed properties
    private View mView;
    private DismissCallbacks mCallbacks;
    private Object mToken;
    /**
     * Starts at 1 so that onTouch reads the real width on first use. Before layout getWidth can
     * return 0, which keeps the retry going.
     */
    private int mViewWidth = 1;

    private int mSlop;
    /**
     * 300 until the width is known, then 0.75 of the width, in pixels per second.
     */
    private int mMinFlingVelocity;

    // State
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * Reset to 0 at the end of each tracked gesture; it is applied to every incoming event's x
     * position.
     */
    private float mTranslationX;

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     */
    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks)
    {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = 300;
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {

        motionEvent.offsetLocation(mTranslationX, 0);

        // Width is read lazily once the view has been laid out
        if (mViewWidth < 2)
        {
            mViewWidth = mView.getWidth();
            // Example: a width of 400 gives a threshold of 300 px/s, and ACTION_UP then also needs
            // more than 200 px of horizontal travel.
            mMinFlingVelocity = (int) (mViewWidth * 0.75);
        }

        switch (motionEvent.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                if (mCallbacks.canDismiss(mToken))
                {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }

                // Returns false so the down event is not consumed by this listener.
                return false;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                if (mVelocityTracker == null)
                {
                    break;
                }

                // A cancelled gesture always reports not dismissed.
                mCallbacks.onDismiss(mView, false);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (mVelocityTracker == null)
                {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                mVelocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocity in pixels per second, matching mMinFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                boolean swipe = false;
                boolean swipeRight = false;
                // Both conditions must hold. mViewWidth / 2 is integer division, and a leftward
                // swipe of any size still reports false.
                if (Math.abs(deltaX) > mViewWidth / 2 && mMinFlingVelocity <= velocityX) {
                    swipe = true;
                    swipeRight = deltaX > 0;
                }
                if (swipe && swipeRight)
                {
                    mCallbacks.onDismiss(mView, true);
                }
                else
                    mCallbacks.onDismiss(mView, false);

                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (mVelocityTracker == null)
                {
                    break;
                }
                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // Swiping starts once horizontal travel passes the touch slop and vertical travel
                // is under half of it. Once set, it stays set until the gesture ends.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
                {
                    mSwiping = true;
                }

                // Called on every tracked move, whether or not a swipe has started.
                mCallbacks.isOnMotion();
                if (mSwiping)
                    return true;
                else
                    break;
            }
        }
        return false;
    }
}
