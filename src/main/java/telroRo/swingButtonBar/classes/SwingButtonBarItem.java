/*
 * Holds one button bar entry as four strings, code, image code, text and badge, each copied from
 * an Item element's attributes. description builds a readable, multi-line dump of them.
 */
package telroRo.swingButtonBar.classes;

import oblaVex.swingDataType.SwingStringEx;

//----------------------------------------------------------------------
public class SwingButtonBarItem {

   /**
    * Every field may be null when the matching attribute is absent.
    */
   private String code;
   private String imageCode;
   private String text;
   private String badge;

   //----------------------------------------------------------------------
   public String getCode() {

      return code;
   }

   //----------------------------------------------------------------------
   public void setCode( String code ) {

      this.code = code;
   }

   //----------------------------------------------------------------------
   public String getImageCode() {

      return imageCode;
   }

   //----------------------------------------------------------------------
   public void setImageCode( String imageCode ) {

      this.imageCode = imageCode;
   }

   //----------------------------------------------------------------------
   public String getText() {

      return this.text;
   }

   //----------------------------------------------------------------------
   public void setText( String text ) {

      this.text = text;
   }

   //----------------------------------------------------------------------
   public String getBadge() {

      return badge;
   }

   //----------------------------------------------------------------------
   public void setBadge( String badge ) {

      this.badge = badge;
   }

   //----------------------------------------------------------------------
   public String description() {

      // Each line ends with a carriage return and line feed, and a null field prints as null
      // through string concatenation. Example: code "A" yields the line "code = A" followed by
      // CRLF.
      SwingStringEx sb = new SwingStringEx( ">> SwingButtonBarItem :" + "\r\n" );

      sb.innerAppend( "code = " + code + "\r\n" );
      sb.innerAppend( "imageCode = " + imageCode + "\r\n" );
      sb.innerAppend( "text = " + text + "\r\n" );
      sb.innerAppend( "badge = " + badge + "\r\n" );

      // getText is turned into a String here.
      return sb.getText().toString();
   }
}
