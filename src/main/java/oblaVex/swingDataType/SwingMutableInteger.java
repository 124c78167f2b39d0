package oblaVex.swingDataType;

/**
 * Integer passed by reference (out-parameter). setValue comes from SwingInteger.
 */
public class SwingMutableInteger extends SwingInteger {

    public SwingMutableInteger(int pValue){
        super(pValue);
    }

    public int getValue(){
        return value();
    }
}
