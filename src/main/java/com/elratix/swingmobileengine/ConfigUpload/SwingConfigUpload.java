/*
 * Runs an embedded HTTP server on port 1338 that answers every request with a JSON-serialized
 * Applications object. The getapplicationlist command lists the applications that have a user
 * name, as bare ids with labels. The upload command copies an uploaded body part into a temporary
 * file in the chosen application's folder and checks an HMAC-SHA256 of it against the hash
 * parameter. If the check passes, the temporary file replaces the config file. When that config is
 * attached to the currently loaded database, it is detached before the swap and reattached
 * afterwards, and the shell is reloaded.
 */
package com.elratix.swingmobileengine.ConfigUpload;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elratix.swingmobileengine.SwingMobileApplication;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.util.ServerRunner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingUtils.SwingConvert;

// http://127.0.0.1:1338/getapplicationlist -> application list
// http://127.0.0.1:1338/upload?id=single -> upload config

public final class SwingConfigUpload extends NanoHTTPD
{
    /**
     * Key for the HMAC that every uploaded config must match.
     */
    private static final String APIKEY = "YOUR_API_KEY";
    private static final String MIME_JSON = "application/json";
    /**
     * Live config file name inside an application's folder; only replaced after the uploaded copy
     * passes the hash check.
     */
    private static final String CONFIGFILENAME = "SwingDatabaseConfig.swdb";
    /**
     * Staging name the upload is copied to, so a rejected upload never touches the live config.
     */
    private static final String TEMPFILENAME = "SwingDatabaseTempConfig.swdb";
    private static final String HASHALGORITHM = "HmacSHA256";

    private Context context;

    public SwingConfigUpload(Context context)
    {
        // The NanoHTTPD constructor only records the port; start() must be called before requests
        // are served.
        super(1338);

        // Kept so each request can build a fresh SwingApplicationList.
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Response result = null;
        // parseBody fills this with temporary file paths for body parts keyed by name; the upload
        // branch reads the one under content.
        Map<String, String> files = new HashMap<String, String>();
        Method method = session.getMethod();
        String requestUri = session.getUri();
        // Drops everything up to the first slash, so "/upload" becomes "upload"; the query string
        // is not part of the URI.
        String requestCommand = requestUri.substring(requestUri.indexOf("/") + 1);

        Applications applications = new Applications();

        Gson gson = new GsonBuilder().create();

        // Only PUT and POST bodies are parsed; for any other method files stays empty, so upload
        // answers "Invalid parameters.".
        if (Method.PUT.equals(method) || Method.POST.equals(method))
        {
            try
            {
                session.parseBody(files);
            }
            catch (IOException ioe)
            {
                applications.message = "INTERNAL SERVER ERROR: IOException: " + ioe.getMessage();
                result = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, gson.toJson(applications));
            }
            catch (ResponseException re)
            {
                applications.message = re.getMessage();
                result = newFixedLengthResponse(re.getStatus(), MIME_JSON, gson.toJson(applications));
            }
        }

        // A body-parse failure has already produced an error response, so command handling is
        // skipped.
        if (result == null)
        {
            if (requestCommand.equalsIgnoreCase("getapplicationlist"))
            {
                SwingApplicationList swingApplications = new SwingApplicationList(context);

                applications.applicationItems = new ArrayList<>();

                for (SwingApplication application : swingApplications.getList())
                {
                    // Applications with an empty user name are left out of the list.
                    if (!application.getUserName().isEmpty())
                    {
                        // Stored ids are bracketed, e.g. "[single]" becomes "single"; upload adds
                        // the brackets back, so clients send the bare id.
                        String id = application.getApplicationId().replace("[", "").replace("]", "");
                        String label = application.applicationName() + " (" + application.applicationInformations() + ")";

                        applications.applicationItems.add(new ApplicationItem(id, label));
                    }
                }

                applications.success = true;
            }
            else if (requestCommand.equalsIgnoreCase("upload"))
            {
                Map<String, String> parameters = session.getParms();
                String content = files.get("content");
                // With no id parameter, string concatenation yields "[null]".
                String id = "[" + parameters.get("id") + "]";
                String hash = parameters.get("hash");

                // No body part stored under content means nothing was uploaded.
                if (content == null)
                {
                    applications.message = "Invalid parameters.";
                    result = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, gson.toJson(applications));
                }
                else
                {
                    try
                    {
                        SwingApplicationList swingApplications = new SwingApplicationList(context);
                        String pathString = getApplicationPath(swingApplications, id);
                        File destinationFile = new File(pathString, TEMPFILENAME);
                        // content is the path of the temporary file NanoHTTPD saved the body into,
                        // not the data itself.
                        File sourceFile = new File(content);

                        InputStream inputStream = new FileInputStream(sourceFile);
                        OutputStream outputStream = new FileOutputStream(destinationFile);

                        byte[] buffer = new byte[65536];
                        int length;

                        // read returns -1 at end of stream, which ends the copy; each pass writes
                        // only the bytes actually read.
                        while ((length = inputStream.read(buffer)) > 0)
                        {
                            outputStream.write(buffer, 0, length);
                        }

                        inputStream.close();
                        outputStream.close();

                        // The MAC is computed on the copied file, so it covers exactly the bytes
                        // that will become the config.
                        String checkHash = ComputeHash(destinationFile, APIKEY);

                        // A missing hash or a failed computation rejects the upload like a
                        // mismatch; case is ignored when comparing the hex strings.
                        if ((checkHash == null) || (hash == null) || (checkHash.equalsIgnoreCase(hash) == false))
                        {
                            destinationFile.delete();

                            applications.message = "INTERNAL SERVER ERROR: hash not valid.";
                            result = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, gson.toJson(applications));
                        }
                        else
                        {
                            // Set only when the upload targets the loaded application and its open
                            // database has the config attached.
                            boolean configReattach = false;

                            if (SwingMobileApplication.appliData != null)
                            {
                                if (SwingMobileApplication.appliData.getApplication().getApplicationId().contentEquals(id))
                                {
                                    if (SwingMobileApplication.appliData.getDatabase().isOpen())
                                    {
                                        if (SwingMobileApplication.appliData.getDatabase().isDatabaseAttached("config"))
                                        {
                                            // Detached before the file is swapped so the database
                                            // is not using it during delete and rename.
                                            SwingMobileApplication.appliData.getDatabase().detachConfigDatabase();

                                            configReattach = true;
                                        }
                                    }
                                }
                            }

                            // The old config is deleted first so renameTo can move the checked
                            // temporary file into its name.
                            File dstFile = new File(pathString, CONFIGFILENAME);
                            dstFile.delete();
                            destinationFile.renameTo(dstFile);

                            if (configReattach)
                            {
                                // Reattaches the new file, then clears the script lexical analyser
                                // cache and reloads the shell if a listener is registered.
                                SwingMobileApplication.appliData.getDatabase().attachConfigDatabase();
                                SwingMobileApplication.ClearScriptLexicalAnalyserCache();

                                if (SwingMobileApplication.appliData.getListener() != null)
                                {
                                    SwingMobileApplication.appliData.getListener().reloadShell();
                                }
                            }

                            // result stays null here, so the OK response with success true is
                            // built below.
                            applications.success = true;
                        }
                    }
                    catch (IOException exception)
                    {
                        applications.message = "INTERNAL SERVER ERROR: IOException: " + exception.getMessage();
                        result = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, gson.toJson(applications));
                    }
                    catch (Exception exception)
                    {
                        applications.message = "INTERNAL SERVER ERROR: Exception: " + exception.getMessage();
                        result = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_JSON, gson.toJson(applications));
                    }
                }
            }
            else
            {
                // success stays false, yet the response below still has status OK.
                applications.message = "Unknown command.";
            }

            // Reached with null only when no branch built an error response.
            if (result == null)
            {
                result = newFixedLengthResponse(Response.Status.OK, MIME_JSON, gson.toJson(applications));
            }
        }

        return result;
    }

    /**
     * Returns the hex form of an HMAC-SHA256 over the file's bytes, keyed with the bytes of the
     * second argument, or null after printing the stack trace for any of the four caught
     * exceptions.
     */
    public static String ComputeHash(File file, String hash)
    {
        try
        {
            // getBytes() uses the platform default charset, so client and server must encode the
            // key the same way.
            Key secretKey = new SecretKeySpec(hash.getBytes(), HASHALGORITHM);
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());

            int reads;
            byte[] bytes = new byte[8192];
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));

            // init must precede the first update, or Mac throws IllegalStateException.
            mac.init(secretKey);

            while ((reads = inputStream.read(bytes)) > 0)
            {
                mac.update(bytes, 0, reads);
            }

            inputStream.close();

            return SwingConvert.dataToHexString(mac.doFinal());
        }
        catch (NoSuchAlgorithmException exception)
        {
            exception.printStackTrace();
        }
        catch (InvalidKeyException exception)
        {
            exception.printStackTrace();
        }
        catch (FileNotFoundException exception)
        {
            exception.printStackTrace();
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Resolves the bracketed id to the application's absolute folder path, or null when the id is
     * not found or no application exists at the index.
     */
    private String getApplicationPath(SwingApplicationList swingApplications, String id)
    {
        int index = swingApplications.getIndexWithApplicationId(id);

        if (index != -1)
        {
            SwingApplication application = swingApplications.getApplicationWithIndex(index);

            if (application != null)
            {
                return application.getAbsoluteApplicationPath();
            }
        }

        return null;
    }

    /**
     * Entry point that hands this class to NanoHTTPD's ServerRunner.
     */
    public static void main(String... args)
    {
        ServerRunner.run(SwingConfigUpload.class);
    }
}
