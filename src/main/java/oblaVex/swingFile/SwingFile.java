/*
 * Reads and writes files kept in a "Documents" folder beside the app's files directory, and offers
 * static helpers for building paths, copying, moving, deleting, listing and sorting files and for
 * sharing them with other apps. An instance is built on one path: the constructor creates the file
 * or folder and any missing parents, and resolves a relative path against the documents folder.
 * Writers call openFile to set fileHandle, write through a fresh stream and then closeFile again.
 * Readers load the whole file into the tempReader buffer, which the line methods then consume from
 * the front or the back.
 */
package oblaVex.swingFile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingUtils.SwingDeviceInfo;

/**
 * Each instance holds one path plus a text buffer; the open state is only the presence of
 * fileHandle, and no stream stays open between calls.
 */
public class SwingFile {

    /**
     * Absolute path used by every instance method; relative paths passed to the constructor are
     * resolved into the documents folder first.
     */
    private String filePath;
    /**
     * Non-null only between openFile and closeFile; readDataInFile and isFileEmpty use it
     * directly, so they need a prior openFile.
     */
    private File fileHandle;
    private boolean isOpen;
    /**
     * Text loaded by readTextFromFile; it accumulates across reads until the line readers or
     * getTextFromTempReader consume it.
     */
    private StringBuffer tempReader = new StringBuffer("");
    private String documentDir;

    public SwingFile(String path, boolean isDirectory, Context context) {

        // Creates the documents folder on first use, so the prefix test below always compares
        // against an existing folder or "".
        documentDir = SwingFile.searchPathForDocumentDir(context);

        String name = path;

        // just filter the document path from the path in parameter if it is absolute path
        if (path.startsWith(documentDir)) {

            // Drops the folder and its separator, e.g. "<documents>/notes/a.txt" becomes
            // "notes/a.txt", so the next call can rebuild it under the documents folder.
            String s = path.substring(documentDir.length() + 1);
            name = s;
        }

        // Creates every missing parent folder and then the file itself (or the folder when
        // isDirectory), so the instance starts on an existing path; the returned path is not used
        // here.
        CheckFilePathInDocuments(name, isDirectory, context);

        // check if file is absolute, if not absolute -> return in document dir
        File f = new File(path);
        if (!f.isAbsolute()) {

            // A relative name such as "a.txt" becomes "<documents>/a.txt"; absolute paths are kept
            // as given.
            path = pathInDocumentsWithFileName(path, context);
        }

        if (!isDirectory) {

            filePath = path;
            isOpen = false;

        } else {
            filePath = path;
            isOpen = false;
        }
    }

    ////////////////////////////////////////// OPEN / CLOSE ///////////////////////////////////////////

    /**
     * It is important to open the file if it's not.
     *
     * @return boolean : the success of the operation
     */
    public boolean openFile() {

        return openFile(false);
    }

    /**
     * Sets fileHandle once; while it is set, further calls skip all checks and just return isOpen,
     * so erase only takes effect when the instance is closed.
     */
    public boolean openFile(boolean erase) {
        if (this.fileHandle == null) {
            // If there is an existing file, reuse it, or delete it when erasing
            File file = new File(this.filePath);
            if(file.exists()) {
                if(!erase) {
                    this.fileHandle = file;
                } else {
                    // Deleting leaves fileHandle null, so the block below recreates the file
                    // empty.
                    file.delete();
                }

            }

            if (this.fileHandle == null) {

                try {
                    this.fileHandle = new File(filePath);
                    // createNewFile returns false without error when the file exists; fileHandle
                    // is set either way.
                    this.fileHandle.createNewFile();
                } catch (IOException e) {
                    Log.e("SwingMobile", "[SwingFile]{OpenForWriting} Failed to create new file");
                    e.printStackTrace();
                }
            }

            // fileHandle was assigned on both branches above, so this reports success even when
            // createNewFile threw.
            if (this.fileHandle != null) {

                this.isOpen = true;
                return true;
            } else {
                Log.e("SwingMobile", "[SwingFile]{OpenForWriting} Failed to open file");
                this.isOpen = false;
            }
        }
        return this.isOpen;
    }

    /**
     * It is not mandatory to close the file.
     *
     * @return boolean : the success of the operation
     */
    public boolean closeFile() {

        // Only clears the handle and flag; there is no stream to release, which is why closing is
        // optional.
        if (this.fileHandle != null && this.isOpen) {

            this.fileHandle = null;
            this.isOpen = false;
            return true;
        }

        return false;
    }

    ////////////////////////////////////////// WRITING METHODS ////////////////////////////////////////

    public boolean writeData(byte[] data, boolean append) {
        // openFile without erase, so the existing content is kept unless append is false, where
        // FileOutputStream truncates it.
        if (this.openFile()) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(fileHandle, append);
                os.write(data);
                os.close();
            } catch (IOException e) {
                Log.e("SwingMobile", "[SwingFile]{writeData} Failed to write byte array on file " + this.fileHandle.getName());
                e.printStackTrace();

                this.closeFile();
                return false;
            }

            // Every path out of this method leaves the instance closed, so the next operation
            // reopens it.
            this.closeFile();

            return true;
        } else {
            return false;
        }
    }


    /**
     * Replaces the whole file: UTF-8 text goes through the byte-order-mark writer, any other
     * charset is encoded to bytes and written without append.
     */
    public boolean writeTextToFile(String text, Charset charset) {
        if (this.openFile(true)) {
            // Compares the canonical charset name, so a Charset obtained from an alias such as
            // "utf8" also matches.
            if (charset.name().equals("UTF-8")) {
                return this.writeTextToFileWithUTF8Bom(text);
            }
            // writeData's own openFile returns the existing open state, then it closes the
            // instance after writing.
            return this.writeData(text.getBytes(charset), false);
        }

        return false;
    }

    private boolean writeTextToFileWithUTF8Bom(String text) {
        try {

            // A FileOutputStream without append truncates the file, so the mark always lands at
            // offset 0.
            try(BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.fileHandle), "UTF-8"))){
                // byte order mark
                fw.write('\uFEFF');
                fw.write(text);
                // The try-with-resources closes the writer again; closing twice has no further
                // effect.
                fw.close();
            }
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes text as UTF-8, either replacing the file or appending to it.
     */
    public boolean writeTextWithUTF8Encoding(String text, boolean append) {
        if (this.openFile()) {
            try {

                // Opens a new File on filePath rather than fileHandle; with append true the
                // existing content is kept, so the length check below sees the old size.
                OutputStream file = new FileOutputStream(new File(this.filePath), append);

                byte[] bytes = new byte[] {
                        (byte)0xEF,
                        (byte)0xBB,
                        (byte)0xBF
                };

                // Only an append to an empty file starts with the mark: text that replaces the file
                // is written as it is, since its readers (the application list, the mirror's export
                // date) take the first line without skipping a mark.
                if (append && new File(this.filePath).length() == 0) {
                    file.write(bytes);
                }

                // "UTF8" is a Java alias for the UTF-8 charset.
                OutputStreamWriter stream = new OutputStreamWriter(file, "UTF8");

                stream.write(text);
                stream.close();

                // closeFile also runs in finally; the second call finds no handle and returns
                // false with no effect.
                this.closeFile();

                return true;
            } catch (UnsupportedEncodingException e) {
                Log.e("SwingMobile", "[SwingFile]{writeTextWithUTF8Encoding} Failed to write text array on file unsupported encoding " + e.getMessage());
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                Log.e("SwingMobile", "[SwingFile]{writeTextWithUTF8Encoding} File not found " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("SwingMobile", "[SwingFile]{writeTextWithUTF8Encoding} Failed to write text on file " + e.getMessage());
                e.printStackTrace();
            } finally {
                this.closeFile();
            }
        }

        return false;
    }

    //////////////////////////////////////// READING METHODS //////////////////////////////////////////


    public String getLineFromReader() {

        // "\r\n" is searched first over the whole buffer; "\n" is only tried when no "\r\n" occurs
        // anywhere.
        String strDelimiter = "\r\n";
        String line = null;

        if (this.tempReader != null) {

            int i = this.tempReader.indexOf(strDelimiter);
            if (i < 0) {
                strDelimiter = "\n";
                i = this.tempReader.indexOf(strDelimiter);
            }

            // A delimiter at index 0 is an empty line, e.g. "\nx" gives "" and leaves "x".
            if (i == 0) {
                line = "";
            } else if (i > 0) {
                line = this.tempReader.substring(0, i);
            } else if (this.tempReader.length() > 0) {
                line = this.tempReader.toString();
                this.tempReader = new StringBuffer("");
            }

            if (i >= 0) {
                // Trace "a\r\nb": i = 1, line "a", 1 + 2 < 4 keeps "b"; for "a\n" the delimiter
                // ends the buffer, so it becomes empty.
                if (i + strDelimiter.length() < this.tempReader.length()) {
                    this.tempReader = new StringBuffer(this.tempReader.substring(i + strDelimiter.length()));
                } else {
                    this.tempReader = new StringBuffer("");
                }
            }
        }

        return line;
    }

    /**
     * Removes and returns the last line of tempReader, working from the end; a trailing line break
     * yields an empty line first.
     */
    public String getLastLineFromReader() {
        String strDelimiter = "\r\n";
        String line = null;

        if (this.tempReader != null) {

            int i = this.tempReader.lastIndexOf(strDelimiter);
            if(i<0){
                strDelimiter = "\n";
                i = this.tempReader.lastIndexOf(strDelimiter);
            }
            // Trace "a\nb\n": i = 3 equals 4 - 1, so "" is returned and the buffer becomes "a\nb";
            // the next call returns "b", leaving "a", then "a", then null.
            if (i >= 0 && i == this.tempReader.length() - strDelimiter.length()) {
                line = "";
            } else if (i >= 0) {
                line = this.tempReader.substring(i + strDelimiter.length());
            } else if (this.tempReader.length() > 0) {
                line = this.tempReader.toString();
                this.tempReader = new StringBuffer("");
            }

            if (i >= 0) {
                // A delimiter at index 0 leaves nothing before it, so the buffer is emptied.
                if (i > 0) {
                    this.tempReader = new StringBuffer(this.tempReader.substring(0, i));
                } else {
                    this.tempReader = new StringBuffer("");
                }
            }
        }
        return line;
    }

    /**
     * Drains the whole buffer in one call; returns "" instead of null.
     */
    public String getTextFromTempReader() {

        String line;
        if (this.tempReader != null) {
            line = this.tempReader.toString();
            this.tempReader = new StringBuffer("");
        } else {
            line = null;
        }

        return line != null ? line : "";
    }

    /**
     * Reads up to size bytes starting at offset in a single read call; the array always has length
     * size, with any unread tail left as zeros.
     */
    public byte[] readDataInFile(long offset, int size) {
        byte[] data = new byte[size];
        int read = -1;
        try {
            RandomAccessFile rafile = new RandomAccessFile(this.fileHandle, "r");
            rafile.seek(offset);
            read = rafile.read(data, 0, size);
            rafile.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // read is -1 when offset is at or past the end or the file could not be opened or read,
        // and then an empty array is returned; a size of 0 reads 0 bytes and returns a zero-length
        // array.
        return (read != -1 ? data : new byte[0]);
    }

    public boolean readTextFromFile() {
        return this.readTextFromFile("UTF-8");
    }

    /**
     * Decodes the whole file and appends it to tempReader; returns false for an empty file or an
     * unknown encoding name.
     */
    public boolean readTextFromFile(String encoding) {
        if (openFile()) {
            // fileSize reports -1 for files larger than the int range; readDataInFile needs the
            // handle set by openFile just above.
            byte[] data = this.readDataInFile(0, this.fileSize(this.filePath));

            if (data.length > 0) {
                try {
                    // Java's decoder keeps a leading UTF-8 mark, so the first line starts with
                    // U+FEFF when the file has one.
                    String text = new String(data, encoding);

                    this.tempReader.append(text);
                    this.closeFile();
                    return true;
                } catch (UnsupportedEncodingException e) {
                    Log.e("SwingMobile", "[SwingFile]{readTextFromFile} unsupported encoding " + e.getMessage());
                    this.closeFile();
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Takes the last line of text already loaded by readTextFromFile; it reads nothing from disk
     * itself.
     */
    public String readLastLineWithUTF8Encoding() {
        return this.getLastLineFromReader();
    }

    // Path methods

    public static String pathInDocumentsWithFileName(String name, Context context) {
        // The null is typed as the SwingApplication argument, so the name goes straight under the
        // documents folder.
        return SwingFile.pathInDocumentsWithFileName(name, null, context);
    }

    /**
     * Builds "<documents>/[application path/]name", with additive inserted before the last dot of
     * name.
     */
    public static String pathInDocumentsWithFileName(String name, String additive, SwingApplication application, Context context) {

        String documentsDir = SwingFile.searchPathForDocumentDir(context);
        String fname = name;

        if (additive != null) {
            // "log.txt" with "_1" becomes "log_1.txt"; "log" with no dot becomes "log_1".
            int f = name.lastIndexOf('.');
            if (f == -1) {
                fname += additive;
            } else {
                fname = name.substring(0, f) + additive + name.substring(f);
            }
        }


        File file = null;

        // With an application and an empty name, the result is the application folder itself.
        if (application != null) {
            if (fname != null && fname.length() > 0) {
                //path = @[document dir path]/[application path]/[nombre]
                file = new File(documentsDir + File.separator + application.getApplicationPath() + File.separator + fname);
            } else {
                //path = @[document dir path]/[application path]
                file = new File(documentsDir + File.separator +application.getApplicationPath());
            }

        } else {
            if (fname != null && fname.length() > 0) {
                //path = @[document dir path]/[nombre]
                file = new File(documentsDir + File.separator + fname);
            }
        }

        // Only builds the path; nothing is created on disk.
        return file.toString();
    }

    public static String pathInDocumentsWithFileName(String name, SwingApplication application, Context context) {
        return SwingFile.pathInDocumentsWithFileName(name, null, application, context);
    }

    public static String pathInDocumentsWithApplication(SwingApplication application, Context context) {

        String documentsDir = SwingFile.searchPathForDocumentDir(context);

        File file = null;

        if (application != null) {

            file = new File(documentsDir + File.separator + application.getApplicationPath());

        }

        // Falls back to the documents folder itself when no application is given.
        return (application != null && file != null ? file.getAbsolutePath(): documentsDir);
    }

    public static String pathInDocumentsWithFolderName(String folderName, Context context) {
        return pathInDocumentsWithFolderName(folderName, null, context);
    }

    public static String pathInDocumentsWithFolderName(String folderName, SwingApplication application, Context context) {

        String documentsDir = SwingFile.searchPathForDocumentDir(context);

        File file = null;

        if (application != null) {
            file = new File(documentsDir + File.separator + application.getApplicationPath() + File.separator + folderName + File.separator);
        } else {
            file = new File(documentsDir + File.separator + folderName + File.separator);
        }

        // java.io.File drops the trailing separator, so the returned path never ends with one.
        return file.getAbsolutePath();
    }

    public static boolean createPathInDocumentsWithFolderName(String folderName, Context context) {
        return createPathInDocumentsWithFolderName(folderName, null, context);
    }

    public static boolean createPathInDocumentsWithFolderName(String folderName, SwingApplication application, Context context) {

        String documentsDir = SwingFile.searchPathForDocumentDir(context);

        File file = null;

        if (application != null) {
            file = new File(documentsDir + File.separator + application.getApplicationPath() + File.separator + folderName + File.separator);
        } else {
            file = new File(documentsDir + File.separator + folderName + File.separator);
        }

        // mkdir creates only the last level; it returns false when the folder already exists or
        // its parent is missing.
        return file.mkdir();
    }


    //////////////////////////////////////// STATIC FILE METHODS////////////////////////////////////////

    public static String folderPathWithFilePath(String path) {

        File file = null;
        if (path != null) {
            file = new File(path);
        }

        // Returns the parent folder, e.g. "/x/y/z.txt" gives "/x/y".
        return file.getParentFile().getAbsolutePath();
    }

    public static String fileNameWithFilePath(String path) {
        // 47 is the code point of '/'; "a/b/c.txt" yields "c.txt", and a path without '/' is
        // returned whole because -1 + 1 is 0.
        return path.substring(path.lastIndexOf(47) + 1, path.length());
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static boolean folderExists(String path) {
        File file = new File(path);
        return (file.exists() && file.isDirectory());
    }

    public static boolean fileDelete(String filePath) {
        if(fileExists(filePath)) {
            File file = new File(filePath);
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes a folder tree depth first; children go first because File.delete fails on a
     * non-empty directory.
     */
    public static boolean folderDelete(File folder) {
        String[] childs = folder.list();

        if(folder.isDirectory() && childs != null) {
            for(String s : childs) {
                // Failures on children are not reported; only the final delete of folder decides
                // the result.
                folderDelete(new File(folder, s));
            }
        }

        // Also deletes a plain file passed in, since list() returns null for it and the loop is
        // skipped.
        return folder.delete();
    }

    /**
     * Copies one file over another, creating the target when missing; returns false when the
     * source does not exist.
     */
    public static boolean fileCopy(String inPath, String outPath) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {

            File inFile = new File(inPath);
            File outFile = new File(outPath);

            if(!inFile.exists()) {
                return false;
            }

            if(!outFile.exists()) {
                outFile.createNewFile();
            }

            inChannel = new FileInputStream(inFile).getChannel();
            // FileOutputStream truncates an existing target, so the copy replaces its content.
            outChannel = new FileOutputStream(outFile).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            return true;
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingFile]{fileCopy} " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }

            } catch (IOException e) {
                Log.e("SwingMobile", "[SwingFile]{fileCopy} " + e.getMessage());
                e.printStackTrace();
                // A return inside finally replaces the try's true, so a failed close turns the
                // whole copy into false.
                return false;
            }
        }

        return false;
    }

    /**
     * Copies a top-level asset into a file; the name is checked against list(""), which holds only
     * the top level of the assets folder, so a name containing a folder is rejected.
     */
    public static boolean fileCopyFromAssets(String inFilename, String outPath, Context context) {
        ReadableByteChannel inChannel = null;
        FileChannel outChannel = null;

        try {

            File outFile = new File(outPath);

            java.util.List<String> assetsFiles = Arrays.asList(context.getAssets().list(""));

            if(!assetsFiles.contains(inFilename)) {
                return false;
            }

            if(!outFile.exists()) {
                outFile.createNewFile();
            }

            inChannel = Channels.newChannel(context.getAssets().open(inFilename));
            outChannel = new FileOutputStream(outFile).getChannel();
            // Copied in parts, as the asset's size is not known and devices before Android 7 refuse
            // a count above Integer.MAX_VALUE.
            long position = 0, count;
            // Stops when transferFrom returns 0 at the end of the stream; a 20000-byte asset moves
            // as 8192, 8192 and 3616 bytes.
            while ((count = outChannel.transferFrom(inChannel, position, 8192)) > 0) {
                position += count;
            }
            return true;
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingFile]{fileCopy} " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }

            } catch (IOException e) {
                Log.e("SwingMobile", "[SwingFile]{fileCopy} " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Moves by copy then delete, creating the target's folders first; if the copy fails the source
     * is left untouched.
     */
    public static boolean fileMove(String inPath, String outPath) {
        if (outPath != null && inPath != null && fileExists(inPath)) {

            String outFolder = folderPathWithFilePath(outPath);

            if (!fileExists(outFolder)) {
                File folder = new File(outFolder);
                folder.mkdirs();
            }

            if (!SwingFile.fileCopy(inPath, outPath)) {
                return false;
            }

            File file = new File(inPath);
            // When this delete fails, the copy already exists at outPath and false is still
            // returned.
            return file.delete();
        }

        return false;
    }

    /**
     * File.length is 0 for a missing file, so that case reads as an empty file; a 3 GiB file
     * exceeds 2147483647 and yields -1.
     */
    public static int fileSize(String path) {

        // sizes outside the int range are reported as -1
        File file = new File(path);
        if ((file.length() < -2147483648 || file.length() > 2147483647))
            return -1;
        else
            return (int) file.length();
    }


    public static boolean createFolder(String path) {

        File file = new File(path);
        return file.mkdirs();
    }

    /**
     * Lists the plain files directly inside path, without recursing; an unreadable or missing
     * folder gives an empty array.
     */
    public static File[] getFiles(String path) {

        File directory = new File(path);

        File[] files = directory.listFiles();
        if (files == null) {
            return new File[0];
        }
        java.util.List<File> listOfFiles = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {

                listOfFiles.add(file);
            }
        }

        // When every entry is a file, the listFiles array is returned as it is, with no copy.
        if (listOfFiles.size() == files.length) {
            return files;
        } else {
            File[] list = new File[listOfFiles.size()];
            for (int i = 0; i < listOfFiles.size(); i++) {
                list[i] = listOfFiles.get(i);
            }
            return list;
        }
    }

    /**
     * Same filtering as getFiles, keeping only subfolders.
     */
    public static File[] getFolders(String path) {

        File directory = new File(path);

        File[] folders = directory.listFiles();
        if (folders == null) {
            return new File[0];
        }
        java.util.List<File> listOfFolders = new ArrayList<File>();

        for (File folder : folders) {
            if (folder.isDirectory()) {
                listOfFolders.add(folder);
            }
        }

        if (listOfFolders.size() == folders.length) {
            return folders;
        } else {
            File[] list = new File[listOfFolders.size()];
            for (int i = 0; i < listOfFolders.size(); i++) {
                list[i] = listOfFolders.get(i);
            }
            return list;
        }
    }

    public static boolean isDirectory(String path) {
        File file = new File(path);
        return (file != null ? file.isDirectory() : false);
    }

    public static Date modifDate(String path) {
        File file = new File(path);
        // lastModified is 0 for a missing file, so such paths date to the epoch and sort first.
        return new Date(file.lastModified());
    }



    /**
     * Resolves "<app data dir>/Documents", the parent of getFilesDir plus "Documents", creating it
     * on first call.
     */
    public static String searchPathForDocumentDir(Context context) {
        File documentsFolder = new File(context.getFilesDir().getParent() + File.separator + "Documents");

        if (!documentsFolder.exists()) {
            boolean isFolderOk = documentsFolder.mkdir();
            // An empty string is returned when the folder cannot be created, and callers then join
            // their names onto "".
            return isFolderOk ? documentsFolder.getAbsolutePath() : "";
        }

        return documentsFolder.getAbsolutePath();
    }

    /**
     * Reads a whole file into memory in 1024-byte chunks; returns null when the file is missing or
     * a read fails.
     */
    public static byte[] fileToData(String path) {
        InputStream is = null;
        try {
            if (fileExists(path)) {

                is = new FileInputStream(new File(path));
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = is.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                byte[] byteData = buffer.toByteArray();
                buffer.close();
                is.close();

                return byteData;

            } else {
                return null;
            }
        } catch (IOException e) {
            Log.e("SwingMobile", "[SwingFile]{fileToData}", e);
        }
        return null;
    }

    /**
     * Makes sure path exists under the documents folder, creating each parent folder and then the
     * final file or folder, and returns its absolute path.
     */
    public static String CheckFilePathInDocuments(String path, boolean isDirectory, Context context) {
        String documentsDir = SwingFile.searchPathForDocumentDir(context);

        String fpath = documentsDir + File.separator + path;

        File file = new File(fpath);

        // If file already exists return the path
        if (file.exists() && isDirectory) {
            if(file.isDirectory()) {
                return file.getAbsolutePath();
            }
        } else if(file.exists() ) {
            return file.getAbsolutePath();
        }

        StringBuffer pathBuffer = new StringBuffer(documentsDir);
        // split takes a regular expression; "a/b/c.txt" gives ["a", "b", "c.txt"], and every part
        // but the last is treated as a folder.
        String[] directories = path.split(File.separator);
        for (int i = 0; i < directories.length - 1; ++i) {
            pathBuffer.append(File.separator + directories[i]);
            String strPath = pathBuffer.toString();

            file = new File(strPath);
            boolean isCreated = false;
            if (file.exists() && file.isDirectory()) {
                Log.w("SwingFile", "CheckFilePathInDocuments : Existing folder \"" + file.getAbsolutePath() + "\"");
            } else {
                isCreated = SwingFile.createFolder(file.getAbsolutePath());

                if (isCreated){
                    // The false ownerOnly argument grants these permissions to all users, not just
                    // the owner.
                    file.setReadable(true, false);
                    file.setWritable(true, false);
                    file.setExecutable(true, false);
                } else {
                    Log.e("SwingFile","ERROR");
                }
            }

        }

        // The last component becomes the file, or the folder when isDirectory; for "a/b/c.txt"
        // this creates Documents/a, then Documents/a/b, then an empty c.txt.
        pathBuffer.append(File.separator + directories[directories.length - 1]);

        File isFile = new File(pathBuffer.toString());

        boolean isCreated = false;

        if (isDirectory) {
            if (!isFile.exists() || !isFile.isDirectory()) {
                isCreated = createFolder(isFile.getAbsolutePath());

                if (isCreated) {
                    isFile.setReadable(true, false);
                    isFile.setWritable(true, false);
                } else {
                    Log.e("SwingFile","ERROR");
                }
            }
        } else {
            if (!isFile.exists()) {
                try {
                    isCreated = isFile.createNewFile();
                    if (isCreated) {
                        isFile.setReadable(true, false);
                        isFile.setWritable(true, false);
                    } else {
                        Log.e("SwingFile","ERROR");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return pathBuffer.toString();
    }

    /**
     * Replaces any existing file at path; errors reach the caller as IOException.
     */
    public static void dataToFile(String path, byte[] data) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        out.write(data);
        out.flush();
        out.close();
    }

    /**
     * Sort the paths array by ascending modification date.
     * @param paths paths to sort
     * @param first start index
     * @param last end index
     */
    public static void filesQuickSort(String[] paths, int first, int last) {

        int i = first; // i du début
        int j = last; // j de la fin

        // The pivot is the middle element, e.g. first = 2 and last = 7 give index 4; its time is
        // read once, while every comparison below reads a date from disk again.
        Date m = SwingFile.modifDate(paths[((last - first) / 2) + first]);
        long x = m.getTime();

        while (i <= j) {
            // Stops at the first element not older than the pivot on the left and not newer on the
            // right; the pivot value itself stops both scans.
            while (SwingFile.modifDate(paths[i]).getTime() < x) {i++;}
            while (SwingFile.modifDate(paths[j]).getTime() > x) {j--;}

            // The swap and moving both indices past it keeps older items to the left and newer to
            // the right of the crossing point.
            if (i <= j) {
                SwingFile.filesQuickSortExchange(paths,i, j);
                // actualisation des pointeurs
                i++;
                j--;
            }
        }

		/*
		 * Appel récursif de la méthode
		 */
        if (first < j) {SwingFile.filesQuickSort(paths, first, j);}
        if (i < last) {SwingFile.filesQuickSort(paths, i, last);}
    }

    /**
     * Swap two elements on the paths array.
     * @param paths dataset to modify
     * @param i first element to swap
     * @param j last element to swap
     */
    private static void filesQuickSortExchange(String[] paths, int i, int j) {

        String t;
        t = paths[j];
        paths[j] = paths[i];
        paths[i] = t;
    }

    /**
     * Reads the size through fileHandle, so openFile must be called first; the read and write
     * methods close the instance when they finish.
     */
    public boolean isFileEmpty() {
        return (fileHandle.length()==0);
    }

    public String getDocumentDir() {
        return documentDir;
    }

    /**
     * Copies in 1024-byte blocks until the end of in; neither stream is closed or flushed here,
     * which is left to the caller.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns a file in Pictures folder of the external Storage to be used for take and save a new photo.
     * @param context a valid context.
     * @return a suitable File for take and save a new photo.
     */
    public static File getNewTemporaryPhotoFile(Context context) {
        boolean isExternalStorageWritable = SwingDeviceInfo.isExternalStorageWritable();
        if (!isExternalStorageWritable) {
            return null;
        }

        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/photo_"+System.currentTimeMillis()+".jpg");
    }

    /**
     * To get uri of a file that can be used in a intent, between internal
     * and external storage
     * @param context application context
     * @param target file target location
     * @param intent intent using this file
     * @return the file content uri
     */
    public static Uri getFileContentUri(Context context, File target, Intent intent) {
        Uri fileUri = null;
        if (target != null) {
            try {
                if (Build.VERSION.SDK_INT <= 23) {
                    fileUri = Uri.fromFile(target);
                } else {
                    // The provider throws IllegalArgumentException for a file outside its
                    // configured paths, which the catch below turns into a null result.
                    fileUri = FileProvider.getUriForFile(context, SwingMobileApplication.EXTERNAL_FILE_PROVIDER, target);
                    // The receiving app can only open the content URI with this read grant on the
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

            } catch(IllegalArgumentException e) {
                Log.e("SwingMobile", "[SwingFile]{getFileContentUri} The file can't be shared: " + target.toString());
            }
        }

        return fileUri;
    }
}
