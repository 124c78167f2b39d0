package oblaVex.swingStudioPlayer.swingStudioPlayerIObj;

import oblaVex.swingStudioPlayer.SwingStudioPlayerPopoverView;
import oblaVex.swingStudioPlayer.SwingStudioPlayerUserActionEnum;

/**
 * Callback for the end of popover processing, which receives the popover view and the action the
 * user performed.
 */
public interface SwingStudioPlayerPopoverListener {

	/**
	 * <b>studioPlayerPopoverDidFinish</b><br>
	 * Chiamato quando la PopoverView ha completato le operazioni di elaborazione.<br><br>
	 * 
	 * @param studioPlayerPopoverView		Vista Popover
	 * @param userAction					Azione Eseguita dall'Utente
	 */
	void studioPlayerPopoverDidFinish(SwingStudioPlayerPopoverView studioPlayerPopoverView, SwingStudioPlayerUserActionEnum userAction);
	
}
