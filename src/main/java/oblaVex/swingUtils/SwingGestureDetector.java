package oblaVex.swingUtils;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * {@link SwingGestureDetector}
 * Il gesture detector è uno strumento in grado di riconoscere i principali gesti, multitouch compresi, con i quali si può interagire
 * con lo schermo. SwingGestureDetector alla fine dell'analisi dell'evento , chiama il metodo didMakeGesture() del proprio
 * listener (interfaccia SwingGestureDetectorListener) (@link #setListener(SwingGestureDetectorListener)), il quale conterrà
 * le informazioni riguardanti il {@link SwingGestureEvent} appena rilevato.
 *
 */
public class SwingGestureDetector implements GestureDetector.OnDoubleTapListener, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    /**
     * Swipe limits are in pixels and the velocity limit is in pixels per second, as
     * GestureDetector reports them. PINCH_ROTATION_THRESHOLD is in degrees and is compared with
     * the change of angle between two moves.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int PINCH_ROTATION_THRESHOLD = 30;

    // ---- PUBLIC ENUMS
    public enum SwingGestureTouchEventType{
        Pinch_In, Pinch_Out, Rotate_Clockwise, Rotate_CounterClockwise, Single_Tap, Double_Tap, Long_Press, Swipe_Up, Swipe_Down, Swipe_Left, Swipe_Right, None;
    }

    // ---- PUBLIC CLASSES
    public class SwingGestureEvent{

        /**Fields*/
        private SwingGestureTouchEventType eventType;
        /**
         * Only two-finger events fill these fields. Tap, long-press and swipe events leave angle
         * and scale at 0 and the origin null. Rotation events leave pinchScale at 0, and pinch
         * events leave rotationAngle at 0 and the origin null.
         */
        private float rotationAngle;
        private float pinchScale;
        private PointF eventLocation;
        private PointF eventLocationRaw;
        private PointF eventRotationOrigin;
		
		/*Methods*/

        public SwingGestureTouchEventType getEventType(){
            return eventType;
        }
        public float getRotationAngle(){
            return rotationAngle;
        }
        public float getPinchScale(){
            return pinchScale;
        }
        public PointF getEventLocation(){
            return eventLocation;
        }
        public PointF getEventLocationRaw(){
            return eventLocationRaw;
        }
        public PointF getEventRotationOrigin(){
            return eventRotationOrigin;
        }
        @Override
        public String toString(){
            return eventType.name();
        }
    }

    //Fields
    private float sX,sY,fX,fY; //Utilizzate per memorizzare temporaneamente le coordinate necessarie per il calcolo di angoli
    private int ptrID1,ptrID2;
    private float focalX, focalY; //Punto Centrale
    private float previousAngle;
    private float previousPinchDist;

    private GestureDetector gestureDetector;
    private SwingGestureDetectorListener listener;
    private SwingGestureTouchEventType touchState;

    //Methods

    /**
     * If last touch event starts (ACTION_DOWN) from coordinate (x,y) with pointer ID pID
     * then we have:	event.getX() -> x
     * 					event.getY() -> y
     * 					event.findPointerIndex(int aPointerID) -> pID
     * These functions find the index of pointer with the corresponding PointerID.
     */
    private float getXCrdFromPointer(MotionEvent aView , int aPointerID_){
        // A pointer ID missing from the event gives index -1, which makes getX throw. The
        // exception is logged and 0 is returned, so a vanished finger reads as coordinate 0.
        try{
            int pIndex;
            pIndex = aView.findPointerIndex(aPointerID_);
            return aView.getX(pIndex);
        }catch(ArrayIndexOutOfBoundsException _oue){
            Log.e("SwingMobile", "[SwingGestureDetector]{getXCrdFromPointer}", _oue);
        }catch(IllegalArgumentException _iae){
            Log.e("SwingMobile", "[SwingGestureDetector]{getXCrdFromPointer}", _iae);
        }
        return 0;
    }

    /**
     * If last touch event starts (ACTION_DOWN) from coordinate (x,y) with pointer ID pID
     * then we have:	event.getX() -> x
     * 					event.getY() -> y
     * 					event.findPointerIndex(int aPointerID) -> pID
     * These functions find the index of pointer with the corresponding PointerID.
     */
    private float getYCrdFromPointer(MotionEvent aView , int aPointerID_){
        // Same fallback as getXCrdFromPointer: 0 when the ID is not in the event.
        try{
            int pIndex;
            pIndex = aView.findPointerIndex(aPointerID_);
            return aView.getY(pIndex);
        }catch(ArrayIndexOutOfBoundsException _oue){
            Log.e("SwingMobile", "[SwingGestureDetector]{getYCrdFromPointer}", _oue);
        }catch(IllegalArgumentException _iae){
            Log.e("SwingMobile", "[SwingGestureDetector]{getYCrdFromPointer}", _iae);
        }
        return 0;
    }


    @Override
    public boolean onTouch(View v, MotionEvent aTouchEvent) {

        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // whichever finger caused them.
        int action = aTouchEvent.getAction()&MotionEvent.ACTION_MASK;
        switch(action)
            {
            case MotionEvent.ACTION_DOWN:
                previousAngle = Float.MIN_VALUE;
                previousPinchDist = Float.MIN_VALUE;
                touchState = null;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                /*
				 * Memorizzo le coordinate del primo punto toccato (sX, sY)
				 */
                sX = aTouchEvent.getX();
                sY = aTouchEvent.getY();
                ptrID1 = aTouchEvent.getPointerId(0);
                    /*
					 * Memorizzo le coordinate del secondo punto toccato (fX, fY)
					 */
                fX = aTouchEvent.getX(aTouchEvent.getActionIndex());
                fY = aTouchEvent.getY(aTouchEvent.getActionIndex());
                focalX = getMidpoint(fX,sX);
                focalY = getMidpoint(fY,sY);
                // IDs are kept instead of indexes because a pointer's index can change as other
                // fingers lift, while its ID stays fixed until that finger goes up.
                ptrID2 = aTouchEvent.getPointerId(aTouchEvent.getActionIndex());
                // Any of the four pinch/rotate types arms the ACTION_MOVE handling below; Pinch_In
                // is only the starting marker.
                touchState = SwingGestureTouchEventType.Pinch_In;

                break;

            case MotionEvent.ACTION_MOVE:
                if(touchState == SwingGestureTouchEventType.Pinch_In
                    || touchState == SwingGestureTouchEventType.Rotate_Clockwise
                    || touchState == SwingGestureTouchEventType.Pinch_Out
                    || touchState == SwingGestureTouchEventType.Rotate_CounterClockwise
                    ){
                    SwingGestureEvent gestureEvent = new SwingGestureEvent();
                    float newX1,newX2,newY1,newY2;
                    newX1 = getXCrdFromPointer(aTouchEvent, ptrID1);
                    newY1 = getYCrdFromPointer(aTouchEvent, ptrID1);
                    newX2 = getXCrdFromPointer(aTouchEvent, ptrID2);
                    newY2 = getYCrdFromPointer(aTouchEvent, ptrID2);
                    // Angle in degrees, within [-180, 180], between the stored reference line and
                    // the current line between the two fingers.
                    float angle = angleBetweenLines(fX, fY, sX, sY, newX1, newY1, newX2, newY2);
                    float newDist = 0;

                    // Float.MIN_VALUE marks "no previous sample" and is set by the constructors,
                    // ACTION_UP and ACTION_POINTER_UP. The first move after it records a baseline
                    // and reports that distance as pinchScale.
                    if(previousAngle == Float.MIN_VALUE || previousPinchDist == Float.MIN_VALUE){
                        previousPinchDist = dist(newX1,newY1,newX2,newY2);
                        previousAngle = angle;
                        if(previousAngle < angle){
                            gestureEvent.eventType = SwingGestureTouchEventType.Rotate_Clockwise;
                        }else{
                            gestureEvent.eventType = SwingGestureTouchEventType.Rotate_CounterClockwise;
                        }
                        gestureEvent.eventLocation = new PointF(aTouchEvent.getX(),aTouchEvent.getY());
                        gestureEvent.eventLocationRaw = new PointF(aTouchEvent.getRawX(),aTouchEvent.getRawY());
                        gestureEvent.rotationAngle = angle;
                        gestureEvent.eventRotationOrigin = new PointF(focalX,focalY);
                        gestureEvent.pinchScale = previousPinchDist;
                    }else{
                        // angle is already the turn since the last move. A turn of 30 degrees or
                        // more is reported as rotation, and a smaller one (a plain pinch hardly
                        // turns) falls through to the distance test. E.g. a turn of 40 gives a
                        // rotation event; a turn of 5 gives a pinch event.
                        if(Math.abs(angle)>=PINCH_ROTATION_THRESHOLD){
                            newDist = dist(newX1,newY1,newX2,newY2);
                            // A negative turn is clockwise on the screen.
                            if(angle<0){
                                gestureEvent.eventType = SwingGestureTouchEventType.Rotate_Clockwise;
                            }else{
                                gestureEvent.eventType = SwingGestureTouchEventType.Rotate_CounterClockwise;
                            }
                            gestureEvent.eventLocation = new PointF(aTouchEvent.getX(),aTouchEvent.getY());
                            gestureEvent.eventLocationRaw = new PointF(aTouchEvent.getRawX(),aTouchEvent.getRawY());
                            gestureEvent.rotationAngle = angle;
                            gestureEvent.eventRotationOrigin = new PointF(focalX,focalY);
                            previousPinchDist = newDist;
                            previousAngle = angle;
                        }else{
                            newDist = dist(newX1,newY1,newX2,newY2);

                            if(previousPinchDist<newDist){
                                gestureEvent.eventType = SwingGestureTouchEventType.Pinch_Out;
                            }else{
                                gestureEvent.eventType = SwingGestureTouchEventType.Pinch_In;
                            }
                            gestureEvent.eventLocation = new PointF(aTouchEvent.getX(),aTouchEvent.getY());
                            gestureEvent.eventLocationRaw = new PointF(aTouchEvent.getRawX(),aTouchEvent.getRawY());
                            // pinchScale is the absolute finger distance in pixels, not a ratio to
                            // the previous distance.
                            gestureEvent.pinchScale = newDist;

                            previousPinchDist = newDist;
                            previousAngle = angle;
                        }
                    }
                        /*
						 * Aggiorno le variabili fX,fY,sX,sY con le coordinate dei due
						 * puntatori (newX1, newY1) e (newX2, newY2), usate come riferimento per il calcolo
						 * della rotazione successiva
						 */
                    fX = newX1;
                    fY = newY1;
                    sX = newX2;
                    sY = newY2;

                    if(listener!=null){
                        listener.didMakeGesture(gestureEvent);
                    }
                    // Returning here keeps multi-finger moves away from GestureDetector, so they
                    // raise no scroll or fling.
                    return true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger ends the two-finger gesture. A null touchState stops move
                // handling until a new ACTION_POINTER_DOWN, and the markers force a fresh
                // baseline.
                previousAngle = Float.MIN_VALUE;
                previousPinchDist = Float.MIN_VALUE;
                touchState = null;
                break;

            case MotionEvent.ACTION_UP:
                previousAngle = Float.MIN_VALUE;
                previousPinchDist = Float.MIN_VALUE;
                touchState = null;
                break;
            }
        // All other events, ACTION_DOWN and ACTION_UP included, feed GestureDetector so taps, long
        // presses and flings are still recognised.
        return gestureDetector.onTouchEvent(aTouchEvent);
    }

    /**
     * Without a listener, events are built and dropped until setListener is called.
     */
    public SwingGestureDetector(Context aContext){
        gestureDetector = new GestureDetector(aContext, this);
        previousAngle = Float.MIN_VALUE;
        previousPinchDist = Float.MIN_VALUE;
    }
    public SwingGestureDetector(SwingGestureDetectorListener aListener,Context aContext){
        gestureDetector = new GestureDetector(aContext, this);
        listener = aListener;
        previousAngle = Float.MIN_VALUE;
        previousPinchDist = Float.MIN_VALUE;
    }

    //Dispatches a double-tap event.
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        SwingGestureEvent gestureEvent = new SwingGestureEvent();
        gestureEvent.eventType = SwingGestureTouchEventType.Double_Tap;
        gestureEvent.eventLocation = new PointF(e.getX(),e.getY());
        gestureEvent.eventLocationRaw = new PointF(e.getRawX(),e.getRawY());

        if(listener!=null){
            listener.didMakeGesture(gestureEvent);
        }
        return true;
    }

    //Dispatches an event corresponding to a confirmed single-tap event.
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        SwingGestureEvent gestureEvent = new SwingGestureEvent();
        gestureEvent.eventType = SwingGestureTouchEventType.Single_Tap;
        gestureEvent.eventLocation = new PointF(e.getX(),e.getY());
        gestureEvent.eventLocationRaw = new PointF(e.getRawX(),e.getRawY());

        if(listener!=null){
            listener.didMakeGesture(gestureEvent);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent aEvent) {
        return false;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims ACTION_DOWN. Otherwise the view stops sending the rest of the
        // gesture, and no tap, long press or fling is detected.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        SwingGestureEvent gestureEvent = new SwingGestureEvent();
        gestureEvent.eventType = SwingGestureTouchEventType.Long_Press;
        gestureEvent.eventLocation = new PointF(e.getX(),e.getY());
        gestureEvent.eventLocationRaw = new PointF(e.getRawX(),e.getRawY());

        if(listener!=null){
            listener.didMakeGesture(gestureEvent);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * A vertical swipe needs more than 250 px of vertical travel, at most 250 px sideways and at
     * least 200 px/s vertical speed. Otherwise the horizontal test needs only 200 px/s and 120 px.
     * E.g. y from 600 to 300 with 40 px sideways at -1500 px/s gives Swipe_Up. A fling matching
     * neither fires nothing but is still consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        SwingGestureEvent gestureEvent = new SwingGestureEvent();
        // The location is where the fling started, not where it ended.
        gestureEvent.eventLocation = new PointF(e1.getX(),e1.getY());
        gestureEvent.eventLocationRaw = new PointF(e1.getRawX(),e1.getRawY());
        //vertical swipe
        if(Math.abs(e1.getY()-e2.getY())>SWIPE_MAX_OFF_PATH)
        {
            if(Math.abs(e1.getX()-e2.getX())>SWIPE_MAX_OFF_PATH||Math.abs(velocityY)<SWIPE_THRESHOLD_VELOCITY)
            {

            }else{
                if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE)
                {
                    gestureEvent.eventType = SwingGestureTouchEventType.Swipe_Up;
                    if(listener!=null){
                        listener.didMakeGesture(gestureEvent);
                    }
                }else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)
                {
                    gestureEvent.eventType = SwingGestureTouchEventType.Swipe_Down;
                    if(listener!=null){
                        listener.didMakeGesture(gestureEvent);
                    }
                }
            }
        }else
        {
            if(Math.abs(velocityX)<SWIPE_THRESHOLD_VELOCITY)
            {

            }else{
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
                {
                    gestureEvent.eventType = SwingGestureTouchEventType.Swipe_Left;
                    if(listener!=null){
                        listener.didMakeGesture(gestureEvent);
                    }
                }else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
                {
                    gestureEvent.eventType = SwingGestureTouchEventType.Swipe_Right;
                    if(listener!=null){
                        listener.didMakeGesture(gestureEvent);
                    }
                }
            }
        }
        return true;
    }

    /**
     * @param aX1 : 1st point (x)
     * @param aY1 : 1st point (y)
     * @param aX2 : 2nd point (x)
     * @param aY2 : 2nd point (y)
     * @return the distance between the two points (aX1,aY1) and (aX2,aY2)
     */
    private float dist(float aX1, float aY1, float aX2,float aY2){
        return (float) Math.sqrt((aY2 - aY1) * (aY2 - aY1) + (aX2 - aX1) * (aX2 - aX1));
    }

    /**
     *
     * @param ax0 fX
     * @param ay0 fY
     * @param ax1 sX
     * @param ay1 sY
     * @param bx0 newX1
     * @param by0 newY1
     * @param bx1 newX2
     * @param by1 newY2
     *
     * @return Funzione utilizzata per il calcolo della rotazione
     */
    private float angleBetweenLines (float ax0, float ay0, float ax1,
                                     float ay1, float bx0, float by0, float bx1, float by1) {
        // atan2 gives each line's direction in radians from -π to π, and both are converted to
        // degrees before the difference is taken.
        float angleA = (float) Math.atan2((ay0 - ay1),(ax0 - ax1));
        float angleB = (float) Math.atan2( (by0 - by1),(bx0 - bx1));
        return findAngleDelta((float) Math.toDegrees(angleA), (float) Math.toDegrees(angleB));
    }


    /**
     * @param aAngNewDeg
     * @param aAngOldDeg
     *
     * Makes sure we find the shortest angle difference between
     * 		two increasing or decreasing angles.
     */
    private float findAngleDelta(float aAngNewDeg, float aAngOldDeg){
        // % keeps the sign. Since both inputs lie within [-180, 180], one ±360 step puts the
        // difference in [-180, 180]; e.g. 170 and -170 give 340, wrapped to -20.
        float angNew = ClipAngleTo0_360(aAngNewDeg);
        float angOld = ClipAngleTo0_360(aAngOldDeg);

        float diff = angNew - angOld;
        if(diff < -180.0f){
            diff += 360.0f;
        }else if(diff > 180.0f){
            diff -= 360.0f;
        }

        return diff;
    }

    /**
     * Reduces the angle modulo 360 (the sign of the input is kept)
     */
    private float ClipAngleTo0_360(float aAngDeg){

        return aAngDeg % 360.0f;
    }

    /**
     * @param aV0 first value
     * @param aV1 second value
     * @return The midpoint between the two values aV0 & aV1
     */
    private float getMidpoint(float aV0, float aV1){
        return (aV0 + aV1)/2;
    }

    public void setListener(SwingGestureDetectorListener aListener){
        listener = aListener;
    }
}
