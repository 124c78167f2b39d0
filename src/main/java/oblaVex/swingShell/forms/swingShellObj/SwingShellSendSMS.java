package oblaVex.swingShell.forms.swingShellObj;

/**
 * SMS handed to the shell: the recipient's number and the text. Fields left unset stay null.
 */
public class SwingShellSendSMS {
	
	private String recipient;
	private String body;
	
	public SwingShellSendSMS(){
		this.recipient=null;
		this.body=null;
	}
	
	public String getRecipient() {return recipient;}
	public String getBody() {return body;}

	public void setRecipient(String recipient) {this.recipient = recipient;}
	public void setBody(String body) {this.body = body;}

}
