package oblaVex.swingSynchro.swingSyncTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 
 * Class SwingSelector
 * 
 * Cette classe permet le lancement d'une méthode déclarée dans la classe du receveur
 * Cette classe implemente l'interface Runnable qui permet de les passer comme paramètre en méthodes.
 * 
 */
public class SwingSelector implements Runnable {
	private Object receiver;
	private Method method;
	private Object arg;

	public SwingSelector(Object receiver, String method, Object arg) throws NoSuchMethodException {
		this.receiver = receiver;
		this.arg = arg;
		// A null arg means the method must take no parameters. Otherwise lookup uses the
		// argument's exact runtime class and only methods declared on the receiver's own class.
		if (null == arg)
			this.method = receiver.getClass().getDeclaredMethod(method);
		else
			this.method = receiver.getClass().getDeclaredMethod(method, this.arg.getClass());
	}

	@Override
	public void run(){
		// Reflection failures are printed and swallowed, so run never propagates them.
		try {
			if (null == this.arg)
                this.method.invoke(receiver);
            else
                this.method.invoke(receiver, this.arg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
