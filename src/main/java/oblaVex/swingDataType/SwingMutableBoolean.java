package oblaVex.swingDataType;

import org.apache.commons.lang3.mutable.MutableBoolean;

/**
 * Boolean passed by reference: a stop flag shared with callees, or an out-parameter.
 * getValue() / setValue(boolean) come from MutableBoolean. The default value is false.
 */
public class SwingMutableBoolean extends MutableBoolean {

    public SwingMutableBoolean(){
        super();
    }

    public SwingMutableBoolean(boolean pValue){
        super(pValue);
    }
}
