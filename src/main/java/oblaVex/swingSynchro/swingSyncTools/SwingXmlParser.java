/*
 * SAX content handler that reads a SOAP response and produces one of three results: the element
 * text as a string, a SwingDataTable, or that text written to a file. getXmlData picks the input
 * given to the constructor. Each startParse method sets parsingMode before parsing, and
 * startElement, characters and endElement route text by that mode, passing table work to a
 * SwingXmlParserAsDataTable. In every mode, faultcode and faultstring elements set soapException
 * and keep their text, which soapExceptionCheck logs after the parse.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingDataTable.SwingDataTable;

// xml parser
// expecting : soap result containing
// 1. single string value
// 2. File
// 3. SwingDataTable
public class SwingXmlParser extends DefaultHandler {

	// attributes
	private String str_xmlData;
	private File file_xmlData;
	private StringBuilder strbld_xmlData;
	private StringBuilder parsingOutput;
	private File resultAsFile;
	private boolean initWithBuffer = false;
	/**
	 * Collects element text in single-string mode; the buffer constructors replace it with the
	 * caller's stream, so the parsed bytes also end up there.
	 */
	private ByteArrayOutputStream parserBuffer = new ByteArrayOutputStream();
	
	// parsing modes
	private int parsingMode;
	/**
	 * Values for parsingMode; a startParse method sets one before parsing and the SAX callbacks
	 * test it to decide where text goes.
	 */
	private final int PARSING_SINGLE_STRING_VALUE = 1;
	private final int PARSING_DATATABLE_VALUE = 2;
	private final int PARSING_FILE_VALUE = 3;
	
	// exception data
	private boolean soapException;
	private StringBuilder soapExceptionSource;
	private StringBuilder soapExceptionDescription;
	
	// other data
	private StringBuilder soapData;
	private SwingXmlParserAsDataTable dataTableParser;
	
	// constructors
	// single string value
	public SwingXmlParser(String str_xmlData) {
		this.str_xmlData = str_xmlData;
		this.soapData = new StringBuilder("");
		this.soapException = false;
		this.soapExceptionSource = new StringBuilder("");
		this.soapExceptionDescription = new StringBuilder("");
	}
	
	// single string value
	public SwingXmlParser(StringBuilder strbld_xmlData, StringBuilder parsingOutput) {
		// startParseForSingleStringValue replaces this parsingOutput with a new builder instead of
		// filling the one passed in.
		this.parsingOutput = parsingOutput;
		this.soapData = new StringBuilder("");
		this.soapException = false;
		this.soapExceptionSource = new StringBuilder("");
		this.soapExceptionDescription = new StringBuilder("");
		this.strbld_xmlData = strbld_xmlData;
	}
	// byte[] single value
	public SwingXmlParser(StringBuilder strbld_xmlData,ByteArrayOutputStream buffer) {
		initWithBuffer = true;
		this.parserBuffer = buffer;
		this.soapData = new StringBuilder("");
		this.soapException = false;
		this.soapExceptionSource = new StringBuilder("");
		this.soapExceptionDescription = new StringBuilder("");
		this.strbld_xmlData = strbld_xmlData;
	}
	// byte[] value, file source
	public SwingXmlParser(File file_xmlData,ByteArrayOutputStream buffer) {
		initWithBuffer = true;
		this.parserBuffer = buffer;
		this.soapData = new StringBuilder("");
		this.soapException = false;
		this.soapExceptionSource = new StringBuilder("");
		this.soapExceptionDescription = new StringBuilder("");
		this.file_xmlData = file_xmlData;
	}

	
	// property getters
	public boolean getSoapException() { return this.soapException; }
	/**
	 * Source and description are not cleared when a new parse starts, so after a run without a
	 * fault they may still hold text from an earlier fault; check getSoapException first.
	 */
	public String getSoapExceptionSource() { return this.soapExceptionSource.toString(); }
	public String getSoapExceptionDescription() { return this.soapExceptionDescription.toString(); }
	
	// method below helps easy check in future if 
	// SoapException occured during parser run 
	public void soapExceptionCheck() {
		
		if (this.soapException)
			Log.e("SwingMobile","[SwingXmlParser]{soapExceptionCheck} SOAP EXCEPTION [" +
					this.getSoapExceptionSource() + "] " + this.getSoapExceptionDescription());
	}
	
	// start parse
	// parse for single string value
	public StringBuilder startParseForSingleStringValue() {
	
		// initialize soap exceptions
		this.soapException = false;
		
		parsingMode = PARSING_SINGLE_STRING_VALUE;
		// Clears bytes left from an earlier call; with a caller's buffer this also empties the
		// caller's stream.
		parserBuffer.reset();
		
		boolean parserSucceed = false;
		
		try {
			// Parses the data given to whichever constructor was used.
			Xml.parse(new ByteArrayInputStream(getXmlData().getBytes()),Xml.Encoding.ISO_8859_1,this);
			
			// Decodes the collected bytes with the platform default charset; a document with no
			// text yields an empty builder.
			this.parsingOutput = new StringBuilder(new String(parserBuffer.toByteArray()));
			
			parserSucceed = true;
		}
		catch(Exception e) {
			Log.e("SwingMobile","[SwingXmlParser]{startParseForSingleStringValue}",e);
			e.printStackTrace();
		}	
		
		soapExceptionCheck();
		
		// On any exception the caller gets the literal text error:Parsing rather than null.
		if (parserSucceed) 
			return this.parsingOutput;
		else 
			return new StringBuilder("error:Parsing");
	}
	
	// parse for DataTable
	public SwingDataTable startParseForDataTableValue() {
		
		// initialize soap exceptions
		this.soapException = false;
		
		parsingMode = PARSING_DATATABLE_VALUE;
		boolean parserSucceed = false;
		// A new table parser on each call, so flags and the table from an earlier run do not carry
		// over.
		dataTableParser = new SwingXmlParserAsDataTable();
		
		try {
			Xml.parse(getXmlData(),this);
			
			parserSucceed = true;	
		} catch (SAXException e) {
			Log.e("SwingMobile","[SwingXmlParser]{startParseForSingleStringValue}",e);
		}
		
		// Read even after a failure but then discarded; a document with no Table1 schema element
		// also leaves this null, so success can still return null.
		SwingDataTable parseResultAsDataTable = dataTableParser.getParseResultAsDataTable();
		
		soapExceptionCheck();
		
		if (parserSucceed) 
			return parseResultAsDataTable;
		else 
			return null;
	}
	
	// parse as File
    public File startParseForFileValue(String file) {
    
    	// initialize soap exceptions
		this.soapException = false;
		
		parsingMode = PARSING_FILE_VALUE;
		
    	boolean parserSucceed = false;
    	
		this.resultAsFile = new File(file);
		// A file that does not exist yet is created; an existing file must be writable.
		if (!this.resultAsFile.exists() || this.resultAsFile.canWrite()) {
			try {
				// Opening a FileWriter without append creates or truncates the file, so each run
				// starts empty before characters appends to it.
				new FileWriter(this.resultAsFile).close();
				Xml.parse(getXmlData(),this);
				
				parserSucceed = true;
			} catch (SAXException e) {
				Log.e("SwingMobile","[SwingXmlParser]{startParseForSingleStringValue}", e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("SwingMobile","[SwingXmlParser]{startParseForFileValue}", e);
			}
			
			soapExceptionCheck();
			
			if (parserSucceed) 
				return this.resultAsFile;
		}
		
		return null;
    }
	
    /**
     * Picks the source by precedence: the StringBuilder, then the file, then the plain string. A
     * file is read whole in 4096-char chunks, and an IOException is rethrown as SAXException so
     * the SAX catch blocks in the parse methods handle it.
     */
    private String getXmlData() throws SAXException {
    	if (this.strbld_xmlData != null)
    		return this.strbld_xmlData.toString();
    	if (this.file_xmlData != null) {
    		StringBuilder content = new StringBuilder();
    		try {
    			FileReader reader = new FileReader(this.file_xmlData);
    			try {
    				char[] chunk = new char[4096];
    				int read;
    				while ((read = reader.read(chunk)) != -1)
    					content.append(chunk, 0, read);
    			} finally {
    				reader.close();
    			}
    		} catch (IOException e) {
    			throw new SAXException(e);
    		}
    		return content.toString();
    	}
    	return this.str_xmlData;
    }

    // logic execution on end element reached
    public void endElement(String uri, String localName, String qName) throws SAXException {

    	// soapExceptions handler
    	if (localName.equalsIgnoreCase("soap:Fault"))
    		soapException = true;
    	else if (localName.equalsIgnoreCase("faultcode")) {
			soapException = true;
			// soapData holds only text seen since the latest startElement, so for a leaf faultcode
			// element it is exactly that element's text.
			soapExceptionSource = new StringBuilder(soapData.toString());
    	}
		else if (localName.equalsIgnoreCase("faultstring")) {
			soapExceptionDescription = new StringBuilder(soapData.toString());
			soapException = true;
		}
    	else if (parsingMode == PARSING_DATATABLE_VALUE) {
    		 
    		 dataTableParser.endElement(uri, localName, qName);
    	}
    }

    // logic execution on start element reached
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    	// Resets the text collector so endElement sees only text after the most recent start tag.
    	this.soapData = new StringBuilder("");
    	
    	if (parsingMode == PARSING_DATATABLE_VALUE) {
    		dataTableParser.startElement(uri, localName, qName, attributes);
    	}
    }
    
    // logic execution on characters data reached
    public void characters(char[] ch, int start, int length) throws SAXException {
    
    	// general logic : collect soapData
		soapData.append(ch, start, length);
		
		if (parsingMode == PARSING_SINGLE_STRING_VALUE && length > 0) {
			
			// Copies the whole ch array, keeping the low 8 bits of each char, then writes only the
			// slice: a chunk of length 3 at start 5 writes b[5] to b[7].
			byte[] b = new byte[ch.length];
			
			for(int i = 0; i < ch.length;i++) {
				
				b[i] = (byte)ch[i];
			}
			
			parserBuffer.write(b,start,length);
	    }
		else if (parsingMode == PARSING_DATATABLE_VALUE) {
			dataTableParser.characters(ch, start, length);
		}
		else if (parsingMode == PARSING_FILE_VALUE) {
			try {
				// Opened in append mode and closed for each chunk, so text split across several
				// characters calls is joined in order; a write failure is logged and parsing goes
				// on.
				FileWriter writer = new FileWriter(this.resultAsFile, true);
				writer.write(ch,start,length);
				writer.close();
			} catch (IOException e) {
				Log.e("SwingMobile","[SwingXmlParser]{characters}",e);
			}
		}
	}
}
