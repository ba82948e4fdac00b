package com.elvaria.android.gameday.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvaria.android.gameday.activity.MainActivity;

/**
 *
 * Draggable object, with dynamic margin settings. When release it will move to the nearest corner,
 * top left, top right, bottom left or bottom right. Top and bottom settings are for the minimum margins calculated. <br/><br/>
 * <p>Allow fullscreen will turn on settings that auto fullscreen when not touched and then touched.<br/>
 * <p>When using the callback for fullscreen and close you need to extend the View.<br/>
 * <p>Uses the OnClickListener for all actions except fullscreen and close.<br/>
 *
 *
 */
public class DragAndCornerSnapView extends FrameLayout {
    /**
     * Offset from the finger's raw position to the view's position, taken at ACTION_DOWN, so the
     * view keeps the same grip point while dragged.
     */
    private float dY;
    private float dX;

    private boolean touchEnabled = true;
    /**
     * Set by the first move past 10 px. It suppresses the click and is reset on every ACTION_UP.
     */
    private boolean hasMoved=false;
    private float leftMargin;
    private float topMargin;
    private float bottomMargin;
    private boolean allowFullScreen = true;
    /**
     * Raw position of the touch that started the gesture. ACTION_UP compares against it exactly to
     * detect a tap for fullscreen.
     */
    private float x;
    private float y;
    private View.OnClickListener actionListener;
    private float rightMargin;

    private static final int BACKGROUND_COLOR = Color.parseColor("#01000000");

    public DragAndCornerSnapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public DragAndCornerSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    public DragAndCornerSnapView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     *
     * are we touched or touchEnabled
     *
     * @param value
     */
    public void setTouchEnabled(boolean value){
        // When false, onTouchEvent returns false and touches go to the views underneath.
        touchEnabled = value;
    }

    /**
     *
     *  set up the bottom margin
     *
     * @param value
     */
    public void setBottomMargin(float value){
        bottomMargin = value;
    }
    /**
     *
     *  set up the left margin
     *
     * @param value
     */
    public void setLeftMargin(float value){
        leftMargin = value;
    }
    /**
     *
     *  set up the right margin
     *
     * @param value
     */
    public void setRightMargin(float value){
        rightMargin = value;
    }
    /**
     *
     *  set up the top margin
     *
     * @param value
     */
    public void setTopMargin(float value){
        topMargin = value;
    }


    /**
     *
     *  a way to set up onClick listener for this, I believe touch events get messed up with clickable
     *
     * @param actionListener
     */
    public void setActionListener(View.OnClickListener actionListener){
        this.actionListener = actionListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(!touchEnabled){
            return false;
        }


        // The context must be MainActivity; any other context throws ClassCastException here.
        MainActivity activity = (MainActivity) getContext();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        float curX, curY, newX, newY;
        float oldY = getY();
        float oldX = getX();


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // hasMoved is cleared on every UP, so in a normal down/move/up sequence the start
                // position is always recorded.
                if(!hasMoved) {
                    x = event.getRawX();
                    y = event.getRawY();
                }
                dX = oldX - event.getRawX();
                dY = oldY - event.getRawY();
                break;


            case MotionEvent.ACTION_MOVE:
                curX = event.getRawX();
                curY = event.getRawY();
                newX = curX + dX;
                newY = curY + dY;
                float maxX = Math.max(newX,oldX), minX = Math.min(newX,oldX);
                float maxY = Math.max(newY,oldY), minY = Math.min(newY,oldY);

                // The distance is measured from where the view still sits. Slow drags therefore
                // add up until one axis passes 10 px, and then the view jumps to the finger.
                if(maxX - minX > 10 || maxY - minY > 10) {
                    hasMoved = true;
                    animate()
                            .x(newX)
                            .y(newY)
                            .setDuration(0)
                            .start();
                }
                break;

            case MotionEvent.ACTION_UP:

                // A gesture that never passed the 10 px threshold counts as a click.
                if(!hasMoved && actionListener != null){
                    //block me
                    actionListener.onClick(this);

                }
                hasMoved = false;

                int playerWidth = getWidth();
                int playerHeight = getHeight();

                // Fullscreen needs the release point to equal the press point exactly. A tap that
                // drifts by one pixel still clicks but does not go fullscreen.
                if(x == event.getRawX() && y == event.getRawY() && allowFullScreen) {
                    fullScreen();
                }

                // Closes when the view is more than half off either side, e.g. screen 1080 and
                // player 400: close if x > 880 or x < -200.
                if(getX() > screenWidth - playerWidth/2 ||  getX() < -(playerWidth/2 )) {
                    close();

                }else{
                    //animate x
                    if (getX() + playerWidth / 2 > screenWidth / 2) {
                        // Snaps right when the player's centre is past mid-screen, e.g. x 400 +
                        // 200 = 600 > 540. The thresholds use the screen size, while the targets
                        // use the parent size.
                        animate()
                                .x(getRightX())
                                .setDuration(0)
                                .start();
                    } else {
                        animate()
                                .x(getLeftX())
                                .setDuration(0)
                                .start();
                    }
                    //animate y
                    if (getY() + 2*playerHeight / 2 > screenHeight / 2) {
                        // 2*playerHeight/2 equals playerHeight, so this compares the bottom edge
                        // with half the screen height.
                        animate()
                                .y(getBottomY())
                                .setDuration(0)
                                .start();
                    } else {
                        animate()
                                .y(getTopY())
                                .setDuration(0)
                                .start();
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                hasMoved = false;
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     *
     * calculates the bottom position for the Y
     *
     * @return
     */
    private float getBottomY(){
        int playerHeight = getHeight();
        ViewGroup parent = (ViewGroup)getParent();
        int parentHeight = parent.getHeight();
        // e.g. parent 1600, player 300, margin 20 gives 1280. A parent must be attached.
        return parentHeight - playerHeight - bottomMargin;

    }

    /**
     *
     * calculates the top position for the Y
     *
     * @return
     */
    private float getTopY(){

        return topMargin;

    }
    /**
     *
     * calculates the right position for the X
     * @return
     */
    private float getRightX(){
        int playerWidth = getWidth();
        ViewGroup parent = (ViewGroup)getParent();
        int parentWidth = parent.getWidth();
        // e.g. parent 1080, player 400, margin 16 gives 664.
        return parentWidth - playerWidth - rightMargin;

    }
    /**
     *
     * calculates the left position for the X
     * @return
     */
    private float getLeftX(){

        return leftMargin;

    }

    /**
     *
     *  Moves the view to the bottom right corner, respecting the margins.
     */
    public void reset(){
        // Needs a laid-out size and an attached parent. Before layout the width and height are 0.
        setX(getRightX());
        setY(getBottomY());
    }

    /**
     * No-op hooks for subclasses; onTouchEvent calls them on a drag-off and on an exact tap.
     */
    protected void close(){}
    protected void fullScreen(){}

}
