package oblaVex.swingUtils;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * A utility class that enables compression and uncompression of {@code byte[]}
 * contents and Strings.
 *
 */
public final class SwingDataCompression {

    private static final int ZIP_TMP_BUFFER_SIZE = 4096;

    /**
     * Compressing a {@code String} into a {@code byte[]} using zlib in V4 mode,
     * gzip otherwise.
     *
     * @param data {@code String} to compress
     */
    public static byte[] compressStringToByte(String data) {
        // Null stays null and "" becomes an empty array without compressing, matching
        // uncompressToByte, which turns an empty array back into empty output.
        if (data == null) {
            return null;
        } else if (data.length() == 0) {
            return new byte[0];
        }

        // Readers detect the format from the first two bytes, so data written in either mode can
        // be read whatever the flag says.
        if (SwingMobileApplication.swingV4) {
            return Zlib.compress(data);
        } else {
            return Gzip.compress(data);
        }
    }

    /**
     * Reads the whole file into memory and always uses zlib, whatever the V4 flag. A missing file
     * gives null; a read error gives an empty array.
     */
    public static byte[] compressFileToByte(String fileName) {
        if (fileName == null) {
            return null;
        } else if (fileName.length() == 0) {
            return new byte[0];
        }

        File checkFile = new File(fileName);
        if (!checkFile.exists()) {
            return null;
        }

        byte[] resultByteData = new byte[0];
        try {
            byte[] buffer = new byte[ZIP_TMP_BUFFER_SIZE];
            ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
            InputStream input = new FileInputStream(checkFile);
            int length = 0;
            while ((length = input.read(buffer)) != -1)
                dataOut.write(buffer, 0, length);
            resultByteData = Zlib.compress(dataOut.toByteArray());
            dataOut.close();
            input.close();
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingDataCompression]{uncompressFileToByte}", e);
        }

        return resultByteData;
    }

    /**
     * Uncompressing a {@code String} that was encoded as {@code byte[]} with
     * zlib or gzip.
     *
     * @param data The {@code byte[]} used to hold the compressed data
     *             information.
     */
    public static String uncompressToString(byte[] data) {
        // Null in gives null out; an empty array gives "".
        if (data == null) {
            return null;
        } else if (data.length == 0) {
            return "";
        }

        // Null here means the zlib data could not be inflated, and that null is passed on to the
        // caller.
        byte[] resultByteData = uncompressToByte(data);
        if (resultByteData == null) {
            return null;
        } else if (resultByteData.length == 0) {
            return "";
        }

        // Decodes with the platform default charset, the same one used by compressStringToByte
        // through getBytes.
        return new String(resultByteData);
    }

    /**
     * Uncompressing a {@code byte[]} that was previously encoded with zlib or
     * gzip.
     *
     * @param data The {@code byte[]} used to hold the compressed data
     *             information.
     */
    public static byte[] uncompressToByte(byte[] data) {
        // The first two bytes decide the format. 0x78 0x9C goes to zlib; anything else is handed
        // to gzip.
        if (data == null) {
            return null;
        } else if (data.length == 0) {
            return new byte[0];
        }

        if (Zlib.isZlib(data))
            return Zlib.uncompressToByte(data);
        else
            return Gzip.uncompressToByte(data);
    }

    /**
     * data must not be null, because it reaches isZlib unchecked. The charset is guessed from the
     * content rather than assumed.
     */
    public static String uncompressBlobLanguageToString(byte[] data) {
        byte[] resultByteData;

        if (Zlib.isZlib(data))
            resultByteData = Zlib.uncompressToByte(data);
        else
            resultByteData = Gzip.uncompressToByte(data);

        if (resultByteData == null) {
            return null;
        } else if (resultByteData.length == 0) {
            return "";
        }

        try {
            UniversalDetector detector = new UniversalDetector(null);
            detector.handleData(resultByteData, 0, resultByteData.length);
            detector.dataEnd();
            String detectedCharset = detector.getDetectedCharset();
            // A failed guess is turned into the same exception as an unknown charset name, so both
            // cases take the fallback below.
            if (detectedCharset == null) {
                throw new UnsupportedEncodingException("No charset detected");
            }
            return new String(resultByteData, detectedCharset);
        } catch (UnsupportedEncodingException e) {
            Log.e("SwingMobile", "[SwingDataCompression]{uncompressToString}", e);

            // The fallback decodes with the default charset after trimming trailing zero bytes;
            // for example, bytes "ab\0\0" become "ab".
            int index = resultByteData.length;
            while (resultByteData[index - 1] == 0) {
                --index;
            }
            return new String(resultByteData, 0, index);
        }
    }

    /**
     * Null or empty arguments make this do nothing. No error is reported.
     */
    public static void uncompressByteToFile(byte[] data, String oFileName) {
        if (data == null || oFileName == null || data.length == 0 || oFileName.length() == 0) {
            return;
        }

        byte[] resultByteData;

        if (Zlib.isZlib(data))
            resultByteData = Zlib.uncompressToByte(data);
        else
            resultByteData = Gzip.uncompressToByte(data);

        if (resultByteData == null) {
            return;
        }

        try {
            // Any existing file at oFileName is truncated and overwritten.
            FileOutputStream oFile = new FileOutputStream(oFileName);
            oFile.write(resultByteData);
            oFile.close();
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingDataCompression]{compressByteToFile}", e);
        }
    }

    /**
     * Null stays null and "" stays "". A missing file or undecodable zlib data gives null.
     */
    public static String uncompressFileToString(String fileName) {
        if (fileName == null) {
            return null;
        } else if (fileName.length() == 0) {
            return "";
        }

        byte[] resultByteData = uncompressFileToByte(fileName);
        if (resultByteData == null) {
            return null;
        } else if (resultByteData.length == 0) {
            return "";
        }

        return new String(resultByteData);
    }

    /**
     * A missing file gives null. A read error gives an empty array; invalid zlib data gives null.
     */
    public static byte[] uncompressFileToByte(String fileName) {
        if (fileName == null) {
            return null;
        } else if (fileName.length() == 0) {
            return new byte[0];
        }

        File checkFile = new File(fileName);
        if (!checkFile.exists()) {
            return null;
        }

        byte[] resultByteData = new byte[0];
        try {
            byte[] buffer = new byte[ZIP_TMP_BUFFER_SIZE];
            ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
            InputStream input = new FileInputStream(checkFile);
            int length = 0;
            while ((length = input.read(buffer)) != -1)
                dataOut.write(buffer, 0, length);
            if (Zlib.isZlib(dataOut.toByteArray()))
                resultByteData = Zlib.uncompressToByte(dataOut.toByteArray());
            else
                resultByteData = Gzip.uncompressToByte(dataOut.toByteArray());
            dataOut.close();
            input.close();
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingDataCompression]{uncompressFileToByte}", e);
        }

        return resultByteData;
    }

    /**
     * Takes ownership of fileStream and closes it, on failure too. Any failure returns null.
     */
    public static String uncompressAssetToString(FileInputStream fileStream) {
        String resultString = null;
        BufferedInputStream input = null;
        ByteArrayOutputStream dataOut = null;
        try {
            int offset = 0;
            int bytesRead;
            input = new BufferedInputStream(fileStream);
            byte[] buffer = new byte[ZIP_TMP_BUFFER_SIZE];
            dataOut = new ByteArrayOutputStream();
            // offset stays 0, so each chunk refills the buffer from its start.
            bytesRead = input.read(buffer, offset, ZIP_TMP_BUFFER_SIZE);
            while (bytesRead > 0) {
                dataOut.write(buffer, offset, bytesRead);
                bytesRead = input.read(buffer, offset, ZIP_TMP_BUFFER_SIZE);
            }
            byte[] resultByte = dataOut.toByteArray();
            input.close();
            dataOut.close();
            if (Zlib.isZlib(resultByte))
                resultString = Zlib.uncompressToString(resultByte, 0, resultByte.length);
            else
                resultString = Gzip.uncompressToString(resultByte);
        } catch (Exception e) {
            Log.e("SwingMobile", "[SwingDataCompression]{uncompressAssetToString}", e);
        } finally {
            // This second close after success is harmless; the streams have already been closed
            // above.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("SwingMobile", "[SwingDataCompression]{uncompressFileToByte}", e);
                }
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    Log.e("SwingMobile", "[SwingDataCompression]{uncompressFileToByte}", e);
                }
            }
        }

        return resultString;
    }

    /**
     * Plain zlib streams, with header and checksum, made with Deflater and Inflater in their
     * default, wrapped mode.
     */
    public static class Zlib {

        /**
         * Compressing a {@code String} into a {@code byte[]} using the
         * Deflater/Inflater algorithm.
         *
         * @param data {@code String} to compress
         */
        public static byte[] compress(String data) {
            // getBytes uses the platform default charset, so whoever decodes this must use the
            // same one.
            return compress(data.getBytes());
        }

        /**
         * Compressing a {@code byte[]} into {@code byte[]} using the
         * Deflater/Inflater algorithm.
         *
         * @param data {@code byte[]} to compress
         */
        public static byte[] compress(byte[] data) {
            // Compressor with default level of compression
            Deflater compressor = new Deflater();

            // Give the compressor the data to compress
            compressor.setInput(data);
            // finish() marks the end of input, so the loop ends once finished() is true instead of
            // waiting for more input.
            compressor.finish();

            // Create an expandable byte array to hold the compressed data.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // Compress the data
            byte[] buf = new byte[ZIP_TMP_BUFFER_SIZE];
            // Each pass emits at most 4096 bytes; for example, 10000 compressed bytes take three
            // passes.
            while (!compressor.finished()) {
                int count = compressor.deflate(buf);
                bos.write(buf, 0, count);
            }
            // end() releases the native zlib memory; the Deflater cannot be used afterwards.
            compressor.end();

            // Get the compressed data

            return bos.toByteArray();
        }

        /**
         * Uncompressing a {@code String} that was encoded as {@code byte[]}
         * with the
         * Deflater/Inflater Algorithm.
         *
         * @param data    The {@code byte[]} used to hold the compressed data
         *                information.
         * @param offset  The offset from which to read to start from within the
         *                data.
         * @param dataLen The amount of data to read starting from the offset
         *                specified.
         */
        public static String uncompressToString(byte[] data, int offset, int dataLen) {
            byte[] resultByteData = uncompressToByte(data, offset, dataLen);
            return new String(resultByteData, 0, resultByteData.length);
        }

        /**
         * Uncompressing a {@code byte[]} that was previously encoded with the
         * Deflater/Inflater Algorithm.
         *
         * @param data The {@code byte[]} used to hold the compressed data
         *             information.
         */
        public static byte[] uncompressToByte(byte[] data) {
            // data must not be null, because data.length is read before the null check in the
            // overload.
            return uncompressToByte(data, 0, data.length);
        }

        /**
         * Uncompressing a {@code byte[]} that was previously encoded with the
         * Deflater/Inflater Algorithm.
         *
         * @param data    The {@code byte[]} used to hold the compressed data
         *                information.
         * @param offset  The offset from which to read to start from within the
         *                data.
         * @param dataLen The amount of data to read starting from the offset
         *                specified.
         */
        public static byte[] uncompressToByte(byte[] data, int offset, int dataLen) {
            // The empty check looks at the array, not at dataLen.
            if (data == null) {
                return null;
            } else if (data.length == 0) {
                return new byte[0];
            }

            try {
                Inflater decompressor = new Inflater();
                decompressor.setInput(data, offset, dataLen);
                // Starts with the compressed size as its capacity and grows as needed.
                ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
                byte[] buf = new byte[ZIP_TMP_BUFFER_SIZE];
                while (!decompressor.finished()) {
                    int count = decompressor.inflate(buf);
                    bos.write(buf, 0, count);
                    // inflate returns 0 when it needs more input or a preset dictionary. Stopping
                    // here prevents an endless loop and returns what was inflated so far.
                    if (count <= 0)
                        break;
                }
                decompressor.end();
                bos.close();
                return bos.toByteArray();

            } catch (DataFormatException e) {
                // Malformed data returns null, not an empty array.
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Only the header written by the default Deflater is recognised; other zlib headers are
         * treated as gzip by the callers.
         */
        public static boolean isZlib(byte[] data) {
            return data.length >= 2 && data[0] == 0x78 && data[1] == (byte) 0x9C;
        }

    }

    public static class Gzip {

        public static byte[] compress(String data) {
            return compress(data.getBytes());
        }

        public static byte[] compress(byte[] data) {

            byte[] resultByteData = new byte[0];

            try {
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutStream;
                gzipOutStream = new GZIPOutputStream(byteOutputStream);
                gzipOutStream.write(data);
                // close() writes the gzip trailer, so the bytes must be read only after it. An
                // IOException returns an empty array.
                gzipOutStream.close();
                resultByteData = byteOutputStream.toByteArray();
                byteOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resultByteData;
        }

        /**
         * Decodes with the platform default charset.
         */
        public static String uncompressToString(byte[] data) {
            return new String(uncompressToByte(data));
        }

        /**
         * For non-null input this never returns null.
         */
        public static byte[] uncompressToByte(byte[] data) {
            if (data == null) {
                return null;
            } else if (data.length == 0) {
                return new byte[0];
            }

            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
            GZIPInputStream gzipInputStream;
            ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
            try {
                gzipInputStream = new GZIPInputStream(byteInputStream);
                byte[] buffer = new byte[ZIP_TMP_BUFFER_SIZE];
                int count;
                while ((count = gzipInputStream.read(buffer)) != -1) {
                    byteOutStream.write(buffer, 0, count);
                }
                gzipInputStream.close();
                byteInputStream.close();
            } catch (Exception e) {
                // On error, whatever was decoded before the failure is returned; this may be
                // empty.
                e.printStackTrace();
            }
            return byteOutStream.toByteArray();
        }

        /**
         * True when data starts with the gzip magic bytes 0x1f 0x8b.
         */
        public static boolean isGZip(byte[] data) {
            return data.length >= 2 && data[0] == 0x1f && data[1] == (byte) 0x8b;
        }
    }

}
