package oblaVex.swingShell.forms.swingShellObj;

/**
 * Mail handed to the shell by the MAIL script function: recipient, subject, body and the
 * attachments, ";"-separated entries shaped "path|label". Fields left unset stay null.
 */
public class SwingShellSendMail {
	
	private String recipient;
	private String subject;
	private String body;
	private String attachments;
	
	public SwingShellSendMail(){
		this.recipient=null;
		this.subject=null;
		this.body=null;
		this.attachments=null;
	}
	
	public String getRecipient() {return recipient;}
	public String getSubject() {return subject;}
	public String getBody() {return body;}
	public String getAttachments() {return attachments;}

	public void setRecipient(String recipient) {this.recipient = recipient;}
	public void setSubject(String subject) {this.subject = subject;}
	public void setBody(String body) {this.body = body;}
	public void setAttachments(String attachments) {this.attachments = attachments;}

}
