/*
 * Builds a SwingDataTable named Table1 from a schema-plus-diffgram XML layout, using boolean flags
 * to track position. Inside xs:schema, the xs:element named Table1 creates the table, and the
 * xs:element entries under it add columns typed by getColumnDataType. Inside diffgr:diffgram, each
 * Table1 element adds a row, and each child element's text goes into the column with its local
 * name. SwingXmlParser feeds it the SAX callbacks, and the result is read with
 * getParseResultAsDataTable.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;

public class SwingXmlParserAsDataTable extends DefaultHandler {

	// attributes
	private boolean inDataTableSchema = false;
	private boolean inDataTable = false;
	private boolean inDataTableColumn = false;
	private boolean inDataTableData = false;
	private boolean inDataRowValue = false;
	private StringBuffer curValueData;
	
	// related to parse result
	private SwingDataTable parseResultAsDataTable;
	private SwingDataRow curRow;
	private String curColumnName;
	
	// getter method for parser result
	public SwingDataTable getParseResultAsDataTable() {
		
		return parseResultAsDataTable;
	}
	
	// helpers
	// character
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (inDataRowValue) {
			if (curValueData == null) {
				// One value may arrive in several chunks, so the chunks are appended until
				// endElement stores the value and clears it.
				curValueData = new StringBuffer(new String(ch, start, length));
			} else {
				curValueData.append(new String(ch, start, length));
			}
		}
		
	}

	// end element
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		if (qName.contentEquals("xs:schema"))
			inDataTableSchema = false;
		else if (qName.contentEquals("xs:element")) {
			// Column elements end right after they start and clear only the column flag; any other
			// closing xs:element, such as Table1's, clears inDataTable so later schema elements
			// are not read as columns.
			if (inDataTableColumn) {
				inDataTableColumn = false;
			}
			else
				inDataTable = false;
		}
		
		if (inDataTableData) {
			
			if (inDataTable && inDataRowValue) {
				inDataRowValue = false;
				
				try {
					// An element with no text leaves curValueData null, so toString throws, the
					// catch logs it and that field is not set.
					curRow.setFieldValueByName(curColumnName, curValueData.toString());
				}
				catch(Exception e) {
					Log.e("SwingMobile","[SwingXmlParserAsDataTable]{SwingXmlParserAsDataTable}",e);
				}
				// clear
				curValueData = null;
			}
			if (inDataTable && qName.contentEquals("Table1")) {
				inDataTable = false;
			}
			if (qName.contentEquals("diffgr:diffgram")) {
				inDataTableData = false;
			}
		}
	}

	// start element
	public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
		SwingDbDataType dTypeForColumn;
		
		if (qName.contentEquals("xs:schema")) {
			inDataTableSchema = true;
		}
		else if (inDataTableSchema) {
			if (qName.contentEquals("xs:element")) {
				// table
				if (attributes.getValue("name").contentEquals("Table1")) {
					inDataTable = true;
					parseResultAsDataTable = new SwingDataTable("Table1");
				}
				// column
				else if (inDataTable) {
					inDataTableColumn = true;
					dTypeForColumn = getColumnDataType(attributes.getValue("type"));
					// new column
					parseResultAsDataTable.columns.addColumnWithName(attributes.getValue("name"), dTypeForColumn);
				}
			}
		}
		if (qName.contentEquals("diffgr:diffgram")) {
			inDataTableData = true;
		}
		else if (inDataTableData) {
			if (qName.contentEquals("Table1")) {
				// Depends on the schema having come first, since parseResultAsDataTable is created
				// there.
				curRow = parseResultAsDataTable.newRow();
				parseResultAsDataTable.addRow(curRow);
				inDataTable = true;
			} else if (inDataTable) {
				inDataRowValue = true;
				// The local name is the column key, so <Price>3</Price> inside a Table1 row sets
				// field Price to 3.
				curColumnName = localName;
			}
		}
	}
	
	// textual representation of SwingBaseDataType
	public SwingDbDataType getColumnDataType(String s) {
		
		// Missing types and unrecognized ones both fall back to Text; only unrecognized ones are
		// logged. xs:byte maps to Bool.
		if (s == null)
			return SwingDbDataType.Text;
		
		if (s.equals("xs:string")) return SwingDbDataType.Text;
		else if (s.equals("xs:int")) return SwingDbDataType.Integer;
		else if (s.equals("xs:dateTime")) return SwingDbDataType.DateTime;
		else if (s.equals("xs:byte")) return SwingDbDataType.Bool;
		else if (s.equals("xs:double")) return SwingDbDataType.Double;
		else if (s.equals("xs:base64Binary")) return SwingDbDataType.Blob;
		else {
			Log.e("SwingMobile","[SwingXmlParserAsDataTable]{getColumnDataType()} - unrecognized data type : " + s);
		}
		
		return SwingDbDataType.Text;
	}
}
