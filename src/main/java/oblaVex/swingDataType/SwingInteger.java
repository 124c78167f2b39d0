/*
 * Wraps a mutable int, which stays Integer.MIN_VALUE when nothing or only a null Integer is
 * supplied.
 */
package oblaVex.swingDataType;

public class SwingInteger {
    private int value;

    public SwingInteger(){
        value = Integer.MIN_VALUE;
    }

    public SwingInteger(int pValue){
        value = pValue;
    }

    public SwingInteger(Integer pValue){
        this();
        if(pValue != null){
           value = pValue;
        }
    }

    //Return int value
    public int value(){
      return value;
    }

    public void setValue(int pValue){
        value = pValue;
    }

    /**
     * A null argument leaves the current value unchanged.
     */
    public void setValue(Integer pValue){
        if(pValue != null){
            value = pValue;
        }
    }
}
