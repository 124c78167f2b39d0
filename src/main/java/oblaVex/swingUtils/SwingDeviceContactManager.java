/*
 * Copies contact data between the Android contacts provider and SwingDataContact objects whose
 * fields are keyed by SwingContactKeys. importContacts reads Contacts, then each contact's raw
 * contacts, then each raw contact's entity rows, and maps a chosen set of kinds and types into
 * key/value entries. addContact and updateContact go the other way: they build lists of
 * ContentProviderOperation and run each list as one applyBatch against the contacts authority.
 * Inserts link their data rows to a new raw contact by back-reference, while updates select Data
 * rows by contact id, mimetype and, for typed kinds, a type column. Photo bytes for writing come
 * from the SwingDatabase, which resolves the imageQuery value into a blob.
 */
package oblaVex.swingUtils;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;

/**
 * Holds a Context for resolver and permission calls and a SwingDatabase used only to turn
 * imageQuery values into photo blobs. It keeps no other state between calls, so each public method
 * can be called on its own.
 */
public class SwingDeviceContactManager {
	
    // -------------------------------------------------------------------------
    // Properties
    // -----------------------------------------------------------------------------
    
    private Context		context;
    /**
     * Read only by getImageDataBlob; importContacts, deleteContact and contactExists never touch
     * it.
     */
    private SwingDatabase	database;
    
    // -----------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------

    public SwingDeviceContactManager(Context context, SwingDatabase database) {
    	// Both references are stored as given and used on every later call.
    	this.context	= context;
    	this.database	= database;
    }
    
    // -----------------------------------------------------------------------------
    // Check access
    // -----------------------------------------------------------------------------
    
    public boolean checkAccessToEvents() {
    	// Both checks run against this app's own package name, so they report what was granted to
    	// the running app.
    	PackageManager pm	= this.context.getPackageManager();
    	int permissionCheck	= pm.checkPermission(Manifest.permission.READ_CONTACTS, this.context.getPackageName());
    	int permissionCheck2	= pm.checkPermission(Manifest.permission.WRITE_CONTACTS, this.context.getPackageName());
    	// True only when READ_CONTACTS and WRITE_CONTACTS are both granted; importing reads the
    	// provider, while add, update and delete write to it.
    	return ((permissionCheck == PackageManager.PERMISSION_GRANTED) && (permissionCheck2 == PackageManager.PERMISSION_GRANTED));
    }
    
    // -----------------------------------------------------------------------------
    // Import Contacts
    // -----------------------------------------------------------------------------
    
    public ArrayList<SwingDataContact> importContacts(String contactId) {
    	// A null contactId imports every contact the resolver returns. A non-null id narrows the
    	// first query to that _ID, so the list then holds at most one contact. A null cursor or no
    	// rows gives back this empty list.
    	ArrayList<SwingDataContact>	contacts	= new ArrayList<SwingDataContact>();

    	// -> iterate through our contacts to get the information out of them as we need it
    	
        // -> get device contacts and iterate through them
        ContentResolver cr	= this.context.getContentResolver();
        Cursor cur11;
        if (contactId != null) {
	        // The id is passed as a selection argument rather than concatenated into the WHERE
	        // clause, so it is compared as a value.
	        cur11		= cr.query(ContactsContract.Contacts.CONTENT_URI,
	        			   null,
	        			   ContactsContract.Contacts._ID + "=?",
	        			   new String[] {contactId},
	        			   null);
        } else {
            // No projection, selection or sort order: every column of every contact, in the
            // provider's default order.
            cur11		= cr.query(ContactsContract.Contacts.CONTENT_URI,
   					   null,
   					   null,
   					   null,
   					   null);
        }
        if (cur11 != null && cur11.getCount() > 0) {
        	while (cur11.moveToNext()) {
				// Contacts are visited in cursor order, and each row produces exactly one
				// SwingDataContact, added once all its raw contacts are read.
				String currentContactID	= cur11.getString(cur11.getColumnIndex(ContactsContract.Contacts._ID));
				SwingDataContact contact	= new SwingDataContact(currentContactID);
				
				// -> last update time
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// CONTACT_LAST_UPDATED_TIMESTAMP holds epoch milliseconds and exists only from
					// API 18 on, hence the version check; on older devices lastWriteTime is never
					// set.
					long longLastUpdateTime	= cur11.getLong(cur11.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
					// The instant is rendered in the device's current time zone: 0 becomes
					// 1970-01-01T00:00 on a UTC device and 1970-01-01T01:00 on a UTC+1 device
					// before SwingConvert formats it.
					LocalDateTime lastUpdate	= LocalDateTime.ofInstant(Instant.ofEpochMilli(longLastUpdateTime), ZoneId.systemDefault());
					contact.addEntry(SwingContactKeys.lastWriteTime, SwingConvert.localDateTimeToString(lastUpdate));
				}

				// One contact can aggregate several raw contacts. Only their _ID is fetched here,
				// and each one's data rows are read in turn, so entries from all of them land in
				// the same SwingDataContact.
				Cursor cur2	= cr.query(ContactsContract.RawContacts.CONTENT_URI,
					      new String[] {ContactsContract.RawContacts._ID},
					      ContactsContract.RawContacts.CONTACT_ID + "=?",
					      new String[] {currentContactID},
					      null);
				if (cur2 != null && cur2.getCount() > 0) {
					while (cur2.moveToNext()) {
						String rawContactId = cur2.getString(0);
						Uri contact_uri	= ContactsContract.RawContacts.CONTENT_URI;
						  // Builds raw_contacts/<id>/entity; raw contact id "57" gives
						  // .../raw_contacts/57/entity, which yields one row per data row of that
						  // raw contact.
						  Uri uri	= Uri.withAppendedPath(ContentUris.withAppendedId(contact_uri, Long.parseLong(rawContactId)), ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY);
						  // The projection fixes the positional indexes used below: 1 is DATA_ID,
						  // 2 is MIMETYPE and 3 is DATA1, which holds the number, URL, date,
						  // address, note or IM handle for the kinds read with getString(3).
						  // Kind-specific names looked up with getColumnIndex, such as Phone.TYPE
						  // or StructuredPostal.CITY, are aliases of DATA2 to DATA15, so they
						  // resolve only because all fifteen data columns are projected.
						  Cursor cur3	= cr.query(uri,
						  new String [] {ContactsContract.RawContacts.SOURCE_ID,
							        ContactsContract.RawContacts.Entity.DATA_ID,
						  	        ContactsContract.RawContacts.Entity.MIMETYPE,
						  	        ContactsContract.RawContacts.Entity.DATA1,
						  	        ContactsContract.RawContacts.Entity.DATA2,
						  	        ContactsContract.RawContacts.Entity.DATA3,
						  	        ContactsContract.RawContacts.Entity.DATA4,
						  	        ContactsContract.RawContacts.Entity.DATA5,
						  	        ContactsContract.RawContacts.Entity.DATA6,
						  	        ContactsContract.RawContacts.Entity.DATA7,
						  	        ContactsContract.RawContacts.Entity.DATA8,
						  	        ContactsContract.RawContacts.Entity.DATA9,
						  	        ContactsContract.RawContacts.Entity.DATA10,
						  	        ContactsContract.RawContacts.Entity.DATA11,
						  	        ContactsContract.RawContacts.Entity.DATA12,
						  	        ContactsContract.RawContacts.Entity.DATA13,
						  	        ContactsContract.RawContacts.Entity.DATA14,
						  	        ContactsContract.RawContacts.Entity.DATA15 },
						  	        null,
						  	        null,
						  	        null);
						 if (cur3 != null && cur3.getCount() > 0) {
							  while (cur3.moveToNext()) {
								  // A null DATA_ID marks an entity row with no data item behind
								  // it, so there is nothing to map.
								  if (cur3.isNull(1) ) continue;
								  String mimetype	= cur3.getString(2);
								  
								  // Kinds not listed fall to default and are dropped. Within a
								  // kind only the listed type values are kept, so a home phone
								  // (type 1) or a custom-typed email adds nothing.
								  switch (mimetype) {
								  	case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
									   	// Each matching row calls addEntry, so a contact with two
									   	// mobile numbers makes two calls with phoneNumber_Mobile.
									   	int phoneType	= cur3.getInt(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
									   	// TYPE_HOME = 1, TYPE_MOBILE = 2, TYPE_WORK = 3
								    	if (phoneType == 3) contact.addEntry(SwingContactKeys.phoneNumber_Business, cur3.getString(3));
								    	else if (phoneType == 2) contact.addEntry(SwingContactKeys.phoneNumber_Mobile, cur3.getString(3));
				     		   			break;
								    case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
									   	// A website row with a type other than home or work, such
									   	// as a blog or custom URL, is skipped.
									   	int websiteType	= cur3.getInt(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
									   	// TYPE_HOME = 4, TYPE_WORK = 5
								    	if (websiteType == 5) contact.addEntry(SwingContactKeys.urlAddress_Business, cur3.getString(3));
								    	else if (websiteType == 4) contact.addEntry(SwingContactKeys.urlAddress_Personal, cur3.getString(3));
						   				break;
								    case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
									   	// Only work addresses are imported. All five parts are
									   	// then added together, including null ones, so a work
									   	// address with no region still adds postalAddress_State
									   	// with a null value.
									   	int postalType	= cur3.getInt(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
									   	// TYPE_HOME = 1, TYPE_WORK = 2
									   	if (postalType == 2) {
								    		String postalAddress_Street	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
								    		String postalAddress_City	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
								    		String postalAddress_Country	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
								    		String postalAddress_PostalCode	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
								    		String postalAddress_State	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));

								    		contact.addEntry(SwingContactKeys.postalAddress_Street, postalAddress_Street);
								    		contact.addEntry(SwingContactKeys.postalAddress_City, postalAddress_City);
								    		contact.addEntry(SwingContactKeys.postalAddress_Country, postalAddress_Country);
								    		contact.addEntry(SwingContactKeys.postalAddress_PostalCode, postalAddress_PostalCode);
								    		contact.addEntry(SwingContactKeys.postalAddress_State, postalAddress_State);
								    	}
						   				break;
								    case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
									   	// Only birthdays are kept, and START_DATE is passed
									   	// through as the provider stores it, without parsing.
									   	int eventType	= cur3.getInt(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
									   	// TYPE_BIRTHDAY = 3
								    	if (eventType == 3) contact.addEntry(SwingContactKeys.birthday, cur3.getString(3));
								    	break;
								    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
									   	// The address itself is DATA1, read positionally; any type
									   	// other than 1 or 2 is skipped.
									   	int emailType	= cur3.getInt(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
									   	// TYPE_HOME = 1, TYPE_WORK = 2
								    	if (emailType == 2) contact.addEntry(SwingContactKeys.emailAddress_Business, cur3.getString(3));
								    	else if (emailType == 1) contact.addEntry(SwingContactKeys.emailAddress_Personal, cur3.getString(3));
								    	break;
								    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
										// Company, title and department are added for every
										// organization row, whether or not each value is null.
										String organization_Name		= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
										String organization_JobTitle		= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
										String organization_DepartmentName	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
										contact.addEntry(SwingContactKeys.company_Name, organization_Name);
										contact.addEntry(SwingContactKeys.company_jobTitle, organization_JobTitle);
										contact.addEntry(SwingContactKeys.company_DepartmentName, organization_DepartmentName);
										break;
								    case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
										// Photo.PHOTO is the DATA15 blob projected above. The
										// bytes are stored base64-encoded under imageQuery, and a
										// photo row with no blob adds nothing.
										byte[] photo3	= cur3.getBlob(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
				     		   			if (photo3 != null) {
				     		   				String imageString	= SwingConvert.dataToBase64String(photo3);
				     		   				contact.addEntry(SwingContactKeys.imageQuery, imageString);
				     		   			}
				     		   			break;
								    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
								    	// The note text is DATA1; a null note is still added under
								    	// the note key.
								    	String notes = cur3.getString(3);
					  					contact.addEntry(SwingContactKeys.note, notes);
								    	break;
								    case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
									    // Only given and family name are read; other name parts of
									    // the row are left out.
									    String firstName	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
									    String lastName	= cur3.getString(cur3.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
										contact.addEntry(SwingContactKeys.firstName, firstName);
										contact.addEntry(SwingContactKeys.lastName, lastName);
										break;
								    case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
									   	// IM rows are filtered by PROTOCOL rather than TYPE, and
									   	// only rows whose protocol equals PROTOCOL_SKYPE are kept.
									   	int imType	= cur3.getInt(cur3.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
								    	if (imType == ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE) contact.addEntry(SwingContactKeys.im_Skype, cur3.getString(3));
									   	break;
								  	default:
								  		break;
								  }
					    	}
						    cur3.close();
						  }
					}
					cur2.close();
				}
				// The contact is added even when no raw contact or data rows matched, carrying
				// only its id and, where supported, lastWriteTime.
				contacts.add(contact);
        	}
        	cur11.close();
        }
    	return contacts;
    }

    // ------------------------------------------------------------------------------------
    // add Contact
    // ------------------------------------------------------------------------------------

	public String addContact(SwingDataContact contact) {
		// Stays "" unless the batch runs and its first result can be read. Any exception while
		// building or applying the batch also resets it to "", so callers must treat "" as
		// failure.
		String addedContactId = "";

		try {
			// Order matters: operation 0 must remain the raw contact insert, because every later
			// insert takes its RAW_CONTACT_ID from result 0 by back-reference, and the id lookup
			// after the batch reads res[0].
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			ContentProviderOperation.Builder builder;
			// Null account type and name create a raw contact that is not tied to any sync
			// account.
			builder = ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			ops.add(builder.build());

			// Names
			builder = ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI).withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					0);
			// The name row is always inserted, even when both firstName and lastName are null,
			// unlike the items that go through addSimpleContentItemForContact.
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
					contact.getValue(SwingContactKeys.firstName));
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
					contact.getValue(SwingContactKeys.lastName));
			if (builder != null) {
				ops.add(builder.build());
			}

			// phone numbers (business)
			String phoneBusiness = contact.getValue(SwingContactKeys.phoneNumber_Business);
			// addSimpleContentItemForContact returns null when the value is null, so a contact
			// without a business phone queues no operation. An empty string is not null and still
			// inserts a row.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Phone.NUMBER, 
					phoneBusiness,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			if (builder != null) {
				ops.add(builder.build());
			}

			// phone numbers (mobile)
			String phoneMobile = contact.getValue(SwingContactKeys.phoneNumber_Mobile);
			// Mobile is written as TYPE_MOBILE, the type importContacts maps back to
			// phoneNumber_Mobile.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Phone.NUMBER, 
					phoneMobile,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			if (builder != null) {
				ops.add(builder.build());
			}

			// email addresses (personal)
			String emailPersonal = contact.getValue(SwingContactKeys.emailAddress_Personal);
			// The personal email is written as TYPE_HOME and the business one as TYPE_WORK, the
			// same pairing importContacts reads back.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.DATA,
					emailPersonal,
					ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.TYPE_HOME);
			if (builder != null) {
				ops.add(builder.build());
			}

			// email addresses (business)
			String emailBusiness = contact.getValue(SwingContactKeys.emailAddress_Business);
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.DATA,
					emailBusiness,
					ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			if (builder != null) {
				ops.add(builder.build());
			}

			// skype
			String skype = contact.getValue(SwingContactKeys.im_Skype);
			// For Skype the type column is PROTOCOL, so the row carries PROTOCOL_SKYPE, which is
			// the value importContacts filters on.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Im.DATA,
					skype,
					ContactsContract.CommonDataKinds.Im.PROTOCOL,
					ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
			if (builder != null) {
				ops.add(builder.build());
			}

			// postal address
			builder = ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI).withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
					0);
			// The postal row is inserted unconditionally and always typed TYPE_WORK, the only
			// address type importContacts reads; missing parts are written as null.
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					contact.getValue(SwingContactKeys.postalAddress_Street));
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					contact.getValue(SwingContactKeys.postalAddress_PostalCode));
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					contact.getValue(SwingContactKeys.postalAddress_City));
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					contact.getValue(SwingContactKeys.postalAddress_Country));
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					contact.getValue(SwingContactKeys.postalAddress_State));
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			if (builder != null) {
				ops.add(builder.build());
			}

			// organization
			builder = ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI).withValueBackReference(
					ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
					0);
			// Inserted unconditionally, like the name and postal rows, even when all three company
			// values are null.
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.COMPANY,
					contact.getValue(SwingContactKeys.company_Name));
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
					contact.getValue(SwingContactKeys.company_DepartmentName));
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.TITLE,
					contact.getValue(SwingContactKeys.company_jobTitle));
			if (builder != null) {
				ops.add(builder.build());
			}

			// webaddress (personal)
			String websiteAddress = contact.getValue(SwingContactKeys.urlAddress_Personal);
			// Personal sites use TYPE_HOME and business sites TYPE_WORK, matching the website
			// types importContacts keeps.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Website.URL, 
					websiteAddress,
					ContactsContract.CommonDataKinds.Website.TYPE,
					ContactsContract.CommonDataKinds.Website.TYPE_HOME);
			if (builder != null) {
				ops.add(builder.build());
			}

			// webaddress (business)
			websiteAddress = contact.getValue(SwingContactKeys.urlAddress_Business);
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Website.URL,
					websiteAddress,
					ContactsContract.CommonDataKinds.Website.TYPE,
					ContactsContract.CommonDataKinds.Website.TYPE_WORK);
			if (builder != null) {
				ops.add(builder.build());
			}

			// birthday
			String birthday = contact.getValue(SwingContactKeys.birthday);
			// The birthday string goes into START_DATE unchanged; its format is not checked here.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Event.START_DATE,
					birthday,
					ContactsContract.CommonDataKinds.Event.TYPE,
					ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
			if (builder != null) {
				ops.add(builder.build());
			}

			// note
			String note = contact.getValue(SwingContactKeys.note);
			// Note has no type column, so passing null and 0 selects the branch of
			// addSimpleContentItemForContact that writes only the mimetype and NOTE.
			builder = addSimpleContentItemForContact(
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Note.NOTE,
					note,
					null, 0);
			if (builder != null) {
				ops.add(builder.build());
			}

			// photo
			String photoData = contact.getValue(SwingContactKeys.imageQuery);
			// A photo is added only when imageQuery is non-empty and the database lookup yields a
			// blob; otherwise the contact is created without a photo.
			if (photoData != null && photoData.isEmpty() == false) {
				byte[] imageData = this.getImageDataBlob(photoData);
				if (imageData != null) {
					// Like the other data rows, the photo row takes its raw contact id from result
					// 0.
					builder = ContentProviderOperation.newInsert(
							ContactsContract.Data.CONTENT_URI).withValueBackReference(
							ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
							0);
					builder.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					builder.withValue(
							ContactsContract.CommonDataKinds.Photo.PHOTO,
							imageData);
					if (builder != null) {
						ops.add(builder.build());
					}
				}
			}

			// All queued operations go to the resolver in one call. A throw here lands in the
			// catch, so the method then returns "" instead of an id.
			ContentProviderResult[] res = this.context.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, ops);
			// Result 0 belongs to the RawContacts insert. Its last path segment is the new raw
			// contact's _ID, which is looked up to return the aggregate contact's id.
			Uri newContactUri = res[0].uri;
			addedContactId = newContactUri.getLastPathSegment();
			// Worked example: res[0].uri ending in /raw_contacts/57 gives "57"; if that raw
			// contact row reports CONTACT_ID 12, "12" is returned.
			Cursor idCursor = this.context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] {ContactsContract.RawContacts.CONTACT_ID},
					ContactsContract.RawContacts._ID + "=?",
					new String[] {addedContactId},
					null);
			// If the cursor is null or has no row, the raw contact id stays in addedContactId and
			// is returned as is.
			if (idCursor != null) {
				if (idCursor.moveToFirst()) addedContactId = idCursor.getString(0);
				idCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			addedContactId = "";
		}

		return addedContactId;
	}
	
	// -----------------------------------------------------------------------------
	// update Device Contacts
	// -----------------------------------------------------------------------------
		
	public boolean updateContact(String deviceContactId, ArrayList<String> updateFieldNames, SwingDataContact updatedContact) {
		// Returns true only when exactly one Contacts row has this id and applyBatch completes
		// without throwing. A null or empty id, no match or a batch error all give false.
		boolean success	= false;
		
		if (deviceContactId != null && deviceContactId.isEmpty() == false) {
			// -> get the relevant contact from this id
    	    Cursor cursor	= this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
    	    	    null,
    	    	    ContactsContract.Contacts._ID + " = ?",
    	    	    new String[] {deviceContactId}, 
    	    	    null);
    	    if (cursor != null) {
	    	    // A count other than one, including zero for an unknown id, skips every update.
	    	    if (cursor.getCount() == 1) {
					ArrayList<ContentProviderOperation>	ops	= new ArrayList<ContentProviderOperation>();
					ContentProviderOperation.Builder	builder;
					
		    		// Each listed field name adds at most one update, in list order. Names must
		    		// match a SwingContactKeys constant exactly, because valueOf throws
		    		// IllegalArgumentException for anything else, and that exception is not caught
		    		// in this method.
		    		for (String updateFieldName: updateFieldNames) {
		    			SwingContactKeys key	= SwingContactKeys.valueOf(updateFieldName);
		    			
		    			// Reset for each field, so a key with no case, such as lastWriteTime, or a
		    			// photo with no blob leaves nothing to queue.
		    			builder			= null;
		    			switch (key) {
		    				// Names
		    				case firstName:
								// Name updates select every StructuredName row of the contact;
								// listing both firstName and lastName yields two separate updates
								// on the same rows, each setting one column.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
										updatedContact.getValue(SwingContactKeys.firstName));
		    					break;
		    				case lastName:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
										updatedContact.getValue(SwingContactKeys.lastName));
		    					break;
		    				// The TYPE filter limits the change to birthday event rows. An update
		    				// that matches no rows changes nothing and does not create one, so a
		    				// contact without a birthday stays without one.
		    				case birthday:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Event.TYPE,
										ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
								builder.withValue(
										ContactsContract.CommonDataKinds.Event.START_DATE,
										updatedContact.getValue(SwingContactKeys.birthday));
								// Writing TYPE back repeats the value the selection already
								// requires, so matched rows keep their type.
								builder.withValue(
										ContactsContract.CommonDataKinds.Event.TYPE,
										ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
		    					break;
		    				case note:
								// Notes have no type, so every note row of the contact receives
								// the new text.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
								builder.withValue(
										ContactsContract.CommonDataKinds.Note.NOTE,
										updatedContact.getValue(SwingContactKeys.note));
		    				   	break;
		    				
		    				// phone numbers
		    			   	case phoneNumber_Business:
								// For contact "12" the selection args are {"12",
								// Phone.CONTENT_ITEM_TYPE, "3"}, so only work numbers change and
								// mobile or home numbers of that contact are left alone.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										updatedContact.getValue(SwingContactKeys.phoneNumber_Business));
								builder.withValue(
										ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		    				   	break;
		    			   	case phoneNumber_Mobile:
								// Same pattern with TYPE_MOBILE; only mobile rows of the contact
								// are rewritten.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
								builder.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										updatedContact.getValue(SwingContactKeys.phoneNumber_Mobile));
								builder.withValue(
										ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		    					break;
		    				// skype
		    			   	case im_Skype:
								// The PROTOCOL filter limits the update to the contact's Skype
								// IM rows. The personal and business variants use a TYPE filter.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Im.PROTOCOL,
										ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
								builder.withValue(
										ContactsContract.CommonDataKinds.Im.DATA,
										updatedContact.getValue(SwingContactKeys.im_Skype));
								builder.withValue(
										ContactsContract.CommonDataKinds.Im.PROTOCOL,
										ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE);
		    					break;
		    				
		    				// url addresses
		    			   	case urlAddress_Personal:
								// Personal URLs are matched as TYPE_HOME, the same type addContact
								// writes for urlAddress_Personal.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Website.TYPE,
										ContactsContract.CommonDataKinds.Website.TYPE_HOME);
								builder.withValue(
										ContactsContract.CommonDataKinds.Website.URL,
										updatedContact.getValue(SwingContactKeys.urlAddress_Personal));
								builder.withValue(
										ContactsContract.CommonDataKinds.Website.TYPE,
										ContactsContract.CommonDataKinds.Website.TYPE_HOME);
		    				   	break;
		    			   	case urlAddress_Business:
								// Business URLs are matched as TYPE_WORK; home and other website
								// rows are untouched.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Website.TYPE,
										ContactsContract.CommonDataKinds.Website.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.Website.URL,
										updatedContact.getValue(SwingContactKeys.urlAddress_Business));
								builder.withValue(
										ContactsContract.CommonDataKinds.Website.TYPE,
										ContactsContract.CommonDataKinds.Website.TYPE_WORK);
		    				   	break;
		    				   	
		    				// postal address
		    			   	case postalAddress_Street:
								// Each address part is a separate update on the contact's
								// TYPE_WORK postal rows, so home addresses are never touched, and
								// listing several parts queues several updates on the same rows.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.STREET,
										updatedContact.getValue(SwingContactKeys.postalAddress_Street));
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		    				   	break;
		    			   	case postalAddress_City:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.CITY,
										updatedContact.getValue(SwingContactKeys.postalAddress_City));
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		    					break;
		    				case postalAddress_PostalCode:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
										updatedContact.getValue(SwingContactKeys.postalAddress_PostalCode));
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		    					break;
		    				case postalAddress_Country:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
										updatedContact.getValue(SwingContactKeys.postalAddress_Country));
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		    					break;
		    				case postalAddress_State:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.REGION,
										updatedContact.getValue(SwingContactKeys.postalAddress_State));
								builder.withValue(
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
										ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		    					break;
		    					
		    				// email addresses			
		    			   	case emailAddress_Personal:
								// Personal email is matched as TYPE_HOME, business email as
								// TYPE_WORK, mirroring addContact.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_HOME);
								builder.withValue(
										ContactsContract.CommonDataKinds.Email.DATA,
										updatedContact.getValue(SwingContactKeys.emailAddress_Personal));
								builder.withValue(
										ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_HOME);
		    					break;
		    			   	case emailAddress_Business:
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_WORK);
								builder.withValue(
								ContactsContract.CommonDataKinds.Email.DATA,
								updatedContact.getValue(SwingContactKeys.emailAddress_Business));
								builder.withValue(
										ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		    					break;
		    					
		    				// company	
		    			   	case company_Name:
								// Organization rows are selected without a type filter, so every
								// organization row of the contact receives the new value.
								builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
								builder.withValue(
										ContactsContract.CommonDataKinds.Organization.COMPANY,
										updatedContact.getValue(SwingContactKeys.company_Name));
		    					break;
		    			   	case company_DepartmentName:
		    			   		// Department and job title follow the same unfiltered organization
		    			   		// selection as the company name.
		    			   		builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		    			   		builder.withValue(
		    			   				ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
		    			   				updatedContact.getValue(SwingContactKeys.company_DepartmentName));
		    			   		break;
		    			   	case company_jobTitle:
		    			   		builder	= this.getUpdateBuilder(
										deviceContactId,
										ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		    			   		builder.withValue(
		    			   				ContactsContract.CommonDataKinds.Organization.TITLE,
		    			   				updatedContact.getValue(SwingContactKeys.company_jobTitle));
		    			   		break;
		    			   	case imageQuery:
		    			   		String photoData = updatedContact.getValue(SwingContactKeys.imageQuery);
			  					byte[] imageData = this.getImageDataBlob(photoData);
			  					if (imageData != null) {
									// As in addContact, the imageQuery value is resolved through
									// the database; only when a blob comes back is the contact's
									// photo row updated.
									builder	= this.getUpdateBuilder(
											deviceContactId,
											ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
									builder.withValue(
											ContactsContract.CommonDataKinds.Photo.PHOTO,
											imageData);
			  					}
		    			   		break;
		    			   	default:
		    			   		break;
		    			}
		    			if (builder != null) {
		    				ops.add(builder.build());
		    			}
		    		}
		    		
		    		// try to update all the retrieved values
		    		try {
			    		// The selections use Data.CONTACT_ID, so matching rows of every raw
			    		// contact aggregated under this id are changed. An empty ops list still
			    		// reaches applyBatch.
			    		this.context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			    		success	= true;
					} catch (RemoteException | OperationApplicationException e) {
						e.printStackTrace();
					}
		    		
	    		} else {
	    			cursor.close();
	    		}
    	    }
		}
		
		// Stays false unless the batch call above returned normally.
		return success;
	}
		 
	// ------------------------------------------------------------------------------------
	// delete Contact
	// ------------------------------------------------------------------------------------
		    
	public boolean deleteContact(String deviceContactId) {
		boolean success	= false;
		
		int numberDeleted	= 0;
        if (deviceContactId != null && deviceContactId.isEmpty() == false) {
        	// The id is appended to Contacts.CONTENT_URI, so "12" gives .../contacts/12 and
        	// deletes that aggregate contact.
        	Uri contactUri	= Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(deviceContactId));
        	numberDeleted	= this.context.getContentResolver().delete(contactUri, null, null);
        }
        
        // Success requires the resolver to report exactly one deleted row; a null or empty id, an
        // unknown id or any other count gives false.
        if (numberDeleted == 1) success = true;

	   	return success;
	}

    // ------------------------------------------------------------------------------------
    // check ContactId exists
    // ------------------------------------------------------------------------------------
	
    public boolean contactExists(String deviceContactId) {
    	// Only _ID is projected, since just the presence of a row is needed.
    	Cursor cursor	= this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID},
                ContactsContract.Contacts._ID + "= ?",
                new String[] {deviceContactId},
                null);
    	// Any row count above zero means the id exists; a null cursor counts as absent.
    	return (cursor != null && cursor.getCount() > 0) ? true : false;
    }
	
    // -----------------------------------------------------------------------------
    // add contact Item
    // -----------------------------------------------------------------------------
    
    private ContentProviderOperation.Builder addSimpleContentItemForContact(String mimeType,
    		String columnName,
    		String columnValue,
    		String typeColumnName,
    		int typeColumnValue) {
    	// Returns null, and so queues nothing, when the column name is null or empty or the value
    	// is null. A non-empty typeColumnName adds typeColumnValue to the row; otherwise
    	// typeColumnValue is ignored, as for the note.
    	ContentProviderOperation.Builder builder;
    	if (columnName != null &&
				columnName.equals("") == false &&
				columnValue != null) {
	    	if (typeColumnName != null && typeColumnName.equals("") == false) {
				builder	= ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, mimeType)
						.withValue(columnName, columnValue)
						.withValue(typeColumnName, typeColumnValue);
			} else {
				builder	= ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, mimeType)
						.withValue(columnName, columnValue);
			}
	    	return builder;
    	} else {
    		return null;
    	}
    }
    
    // -----------------------------------------------------------------------------
    // update contact Item
    // -----------------------------------------------------------------------------
    
    private ContentProviderOperation.Builder getUpdateBuilder(String deviceContactId, String mimeType) {
    	// Matches all Data rows of the aggregate contact with the given mimetype, whatever their
    	// type. Setting MIMETYPE to the value it is selected by leaves it unchanged and hands
    	// callers a builder to add the real column to.
    	ContentProviderOperation.Builder builder	=
    			ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
    			.withSelection(
    			ContactsContract.Data.CONTACT_ID + "=? AND " + 
    			ContactsContract.Data.MIMETYPE + "=?" ,
    			new String[] {deviceContactId, mimeType})
    			.withValue(ContactsContract.Data.MIMETYPE, mimeType);
   		return builder;
    }
    
    /**
     * Adds a third condition on the type column, with the int passed as a string: Email.TYPE with
     * TYPE_HOME gives the args {id, Email.CONTENT_ITEM_TYPE, "1"}, so rows of other types under
     * the same mimetype are not matched.
     */
    private ContentProviderOperation.Builder getUpdateBuilder(String deviceContactId, String mimeType, String typeColumnName, int typeColumnValue) {
    	ContentProviderOperation.Builder builder	=
				ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
				.withSelection(
    			ContactsContract.Data.CONTACT_ID + "=? AND " + 
    			ContactsContract.Data.MIMETYPE + "=? AND " +
    			typeColumnName + "=?" ,
    			new String[] {deviceContactId, mimeType, String.valueOf(typeColumnValue)})
    			.withValue(ContactsContract.Data.MIMETYPE, mimeType);
		return builder;
    }
    
	// -----------------------------------------------------------------------------
	// get Image Data
	// -----------------------------------------------------------------------------
	
	private byte[] getImageDataBlob(String photoData) {
		// photoData is handed to the database as a query. When fetchQuery returns true, field 0 of
		// the fetched row is returned as bytes and the query is closed; otherwise null is returned
		// and callers skip the photo.
		byte[] imageData = null;
		// -> get the image data blob from the image item
		SwingDatabaseQuery query = this.database.databaseQueryFactoryWithQuery(photoData);
		if (query.fetchQuery() == true) {
			imageData = query.fieldValueAsBlobAtIndex(0);
			query.closeQuery();
		}
		return imageData;
	}
}
