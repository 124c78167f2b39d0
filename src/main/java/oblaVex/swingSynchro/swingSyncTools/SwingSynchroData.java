/*
 * Handles one part of a sync transfer: a 5-byte header (meta-table id and part number as two-byte
 * big-endian values, then a validPrev byte), then the compressed text, all encoded in base64. The
 * single-string constructor decodes a received part, while the four-argument constructor together
 * with dataToString builds one to send. Static helpers convert blobs to and from text, with the
 * encoding chosen by SwingMobileApplication.swingV4, and check part numbers against the largest
 * 16-bit value.
 */
package oblaVex.swingSynchro.swingSyncTools;

import android.util.Base64;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingDataCompression;

/**
 * <P>Classe SwingSynchroData</P>
 * <P>Partie de données de synchronisation : un en-tête de 5 octets (metaTable_ID, numéro de partie, validPrev)
 * suivi des données compressées, le tout encodé en base64</P>
 *
 */

public class SwingSynchroData {
    private String partData;
    private int metaTable_ID;
    private int partNumber;
    private boolean validData;
    private boolean validPrev;

    /**
     * 0xffff (65535) is the largest part number the two header bytes can hold; isLastPartNumber
     * checks for it, and isValidPart accepts it for any expected part.
     */
    public static final int SYNCHRO_MAX_PART_NUMBER = 0xffff;

    //region------------- constructeur en lecture
    public SwingSynchroData(String partStringBase64) {
        byte[] partAsData = SwingConvert.base64StringToData(partStringBase64);

        // Only a null result from base64 decoding marks the part invalid.
        if ( partAsData != null
        ) {
            // Data of 5 bytes or fewer is still marked valid, but the fields keep their defaults
            // (partData null, ids 0, validPrev false).
            if (partAsData.length > 5) {
                int[] header = getHeaderBytesUnsigned(partAsData);
                // High byte times 256 plus low byte: header bytes 1 and 44 give 300.
                metaTable_ID = (header[0] << 8) + header[1];
                partNumber = (header[2] << 8) + header[3];
                validPrev = (header[4] == 1);
                // The bytes after the 5-byte header are always inflated with Zlib here, whichever
                // version the sender used.
                partData = SwingDataCompression.Zlib.uncompressToString(partAsData, 5, partAsData.length - 5);
            }
            validData = true;
        }
        else {
            validData = false;
        }
    }

    private int[] getHeaderBytesUnsigned(byte[] packedData) {
        int[] header = new int[5];

        for ( int i = 0; i < 5; i++) {
            // Turns a signed byte into 0 to 255: -1 gives 255 % 256 = 255, and 44 gives 300 % 256
            // = 44.
            header[i] = (packedData[i] + 256) % 256;
        }

        return header;
    }
    //endregion

    //region------------- constructeur en écriture
    public SwingSynchroData( String partData, int metaTable_ID, int partNumber, boolean validPrev ) {
        // Only stored here; compression and base64 encoding happen in dataToString.
        this.partData = partData;
        this.metaTable_ID = metaTable_ID;
        this.partNumber = partNumber;
        this.validPrev = validPrev;
        validData = true;
    }

    public String dataToString() {
        int[] header = new int[5];

        // Splits each 16-bit value into high and low bytes: 300 gives 1 and 300 - 256 = 44.
        header[0] = metaTable_ID >> 8;
        header[1] = metaTable_ID - (header[0] << 8);
        header[2] = partNumber >> 8;
        header[3] = partNumber - (header[2] << 8);
        header[4] = validPrev ? 1 : 0;
        byte[] partDataInBytes;
        // partData must not be null; an empty string is sent as a single zero byte instead of
        // compressed data.
        if (!partData.isEmpty()) {
            // V4 compresses with Zlib, other versions with Gzip.
            if (SwingMobileApplication.swingV4)
                partDataInBytes = SwingDataCompression.Zlib.compress(partData);
            else
                partDataInBytes = SwingDataCompression.Gzip.compress(partData);
        }
        else
        {
            byte[] tmp = new byte[1];
            tmp[0] = 0;
            partDataInBytes = tmp;
        }

        byte[] packedData = new byte[partDataInBytes.length + 5];

        for ( int i = 0; i < 5; i++) {
            // The (byte) cast keeps the low 8 bits, so 255 is stored as -1; getHeaderBytesUnsigned
            // maps it back when the part is read.
            packedData[i] = (byte) header[i];
        }

        System.arraycopy(partDataInBytes, 0, packedData, 5, partDataInBytes.length );

        //on converti cette donnée en base64
        return new String(Base64.encodeToString(packedData, Base64.NO_WRAP));
    }

    /**
     * Adds a 4-byte header with the meta-table id and part number, without the validPrev byte, in
     * front of the raw data, which is left uncompressed.
     */
    public static byte[] addControlByte( byte[] data, int metaTable_ID, int partNumber ) {
        byte[] header = new byte[4];

        header[0] = (byte) (metaTable_ID >> 8);
        // The value subtracted always has a zero low byte, so after the (byte) cast this holds the
        // low 8 bits of the id: 300 gives 1 and 44.
        header[1] = (byte) (metaTable_ID - (header[0]&0xff00));
        header[2] = (byte)(partNumber >> 8);
        header[3] = (byte) (partNumber - (header[2]&0xff00));

        byte[] packedData = new byte[data.length + 4];

        System.arraycopy(header, 0, packedData, 0, 4);
        System.arraycopy(data, 0, packedData, 4, data.length );

        return packedData;
    }
    //endregion

    //region------------- méthodes de conversion des données binaires vers le format CSV
    public static byte[] getBlobFromCSVBase64( String param) {
        byte[] blob;

        // V4 decodes base64 text; other versions decode hexadecimal text.
        if (SwingMobileApplication.swingV4)
            blob = SwingConvert.base64StringToData(param);
        else
            blob = SwingConvert.hexaStringToData(param);

        return blob;
    }

    public static String getCSVBase64FromBlob(byte[] blob) {
        String csvBase64;

        if (SwingMobileApplication.swingV4)
            csvBase64 = SwingConvert.dataToBase64String(blob);
        else
            csvBase64 = SwingConvert.dataToHexaString(blob, true);

        return csvBase64;
    }
    //endregion

    //region------------- various
    public boolean isValidPart(int metaTable_ID, int partNumber) {
        // The meta-table id must match, and the part number must be the expected one, the next
        // one, or 0xFFFF; with 4 expected, parts 4, 5 and 65535 pass.
        return this.metaTable_ID == metaTable_ID
            && ( this.partNumber == partNumber || this.partNumber == partNumber+1 || (0xFFFF == this.partNumber ));
    }
    //endregion

    //region------------- getter de la classe
    public boolean isValid() {
        return validData;
    }

    public int getMetaTable_ID() {
        return metaTable_ID;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public String getPartData() {
        return partData;
    }

    public boolean isPartDataEmpty() {
        // A string of 0 or 1 characters counts as empty, which covers the single-byte payload
        // dataToString writes for empty data.
        return( partData.length() < 2 );
    }

    public boolean isValidPrev() {
        return validPrev;
    }

    public static boolean isLastPartNumber(int partNumber) {
        return ( SYNCHRO_MAX_PART_NUMBER == partNumber );
    }

    public static boolean isValidPartNumber(int partNumber) {
        // Only the upper bound is checked; negative numbers also pass.
        return ( partNumber <= SYNCHRO_MAX_PART_NUMBER );
    }

    //endregion
}
