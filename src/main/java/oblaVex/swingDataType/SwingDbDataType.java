/*
 * Enumerates data type kinds, from Unknown through Integer to Blob.
 */
package oblaVex.swingDataType;

public enum  SwingDbDataType {
    Unknown, Integer, Double, DateTime, Bool, Varchar, Text, Blob
}
