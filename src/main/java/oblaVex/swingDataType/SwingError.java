package oblaVex.swingDataType;

/**
 * Out-parameter that carries the error of a call back to its caller.
 * getError() == null means the call succeeded; setError(null) clears a previous error.
 */
public class SwingError {
    private Exception error;

    public SwingError(){
        error = null;
    }

    public Exception getError(){
        return error;
    }

    public void setError(Exception pError){
        error = pError;
    }
}
