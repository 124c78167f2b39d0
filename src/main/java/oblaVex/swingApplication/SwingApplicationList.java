/*
 * Keeps the ordered list of application instances and stores their ids in
 * "Applications/SwingApplications.config", one line per application in the form "id;description".
 * The constructor reads that file and rebuilds each SwingApplication from its id alone, and each
 * instance then loads its own settings without seeding them. Index 0 is the startup application:
 * new applications are inserted there, and selecting one moves it there. Changes to the order or
 * membership reach the file only when saveToFile is called.
 */
package oblaVex.swingApplication;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import oblaVex.swingFile.SwingFile;

public class SwingApplicationList {

    private ArrayList<SwingApplication> applications;
    private Context context;
    private String applicationBaseDir;

    private SwingFile file;

    public SwingApplicationList(Context context) {
        this.context = context;

        this.applicationBaseDir = "Applications";
        this.file = new SwingFile(applicationBaseDir + File.separator + "SwingApplications.config", false, context);
        this.applications = new ArrayList<SwingApplication>();
        _fillArrayWithFileContent(readTextFile());
    }

    //--------------------------------
    // Methods
    //--------------------------------
    //region Methods
    public void _fillArrayWithFileContent(String text) {
        if (text != null) {
            String lines[] = text.split("\n");
            this.applications.clear();
            for (String line : lines) {
                String fields[] = line.split(";");
                if ((fields.length > 0) && (!line.equals(""))) {
                    String applicationId = fields[0];

                    SwingApplication app = createApplication(applicationId, null, 0, false);
                    applications.add(app);
                }
            }
        }
    }
    public SwingApplication addApplicationWithCompanyCode(String companyCode, int deviceFormat, String solution) {
        Date curDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDate = dateFormatter.format(curDate);
        // The id is "[" + 14-digit timestamp + the current list size as four digits + "]", e.g.
        // timestamp T with 3 applications already in the list gives "[T0003]".
        String lastDigitNumberOfAppInList = new DecimalFormat("0000").format(applications.size());
        String applicationId = "[" + currentDate + lastDigitNumberOfAppInList + "]";
        // checkFilePath is true so the new instance's settings file is created before it is
        // loaded, and the company code seeds its settings.
        SwingApplication application = createApplication(applicationId, companyCode, deviceFormat, true);
        //Ajout de l'application a la liste
        this.applications.add(0, application);
        return application;
    }
    private SwingApplication createApplication(String applicationId, String companyCode, int deviceFormat, boolean checkFilePath) {
        String applicationPath = this.applicationBaseDir + File.separator + applicationId;
        return new SwingApplication(applicationId, companyCode, deviceFormat, applicationPath, checkFilePath, context);
    }
    /**
     * Moves the chosen application to index 0. With zero or one application nothing changes, and
     * the method always returns true.
     */
    public boolean setStartupApplicationWithIndex(int index) {
        boolean result = true;
        if (this.applications.size() > 1) {
            SwingApplication app = this.applications.get(index);
            this.applications.remove(index);
            this.applications.add(0, app);
        }
        return result;
    }
    /**
     * The entry leaves the list only if its whole data folder was deleted. On failure the list is
     * unchanged and false is returned, but files already deleted stay deleted.
     */
    public boolean removeApplicationWithIndex(int index, Context context) {
        boolean result = true;

        //----------------------------------------------
        // Application path
        //----------------------------------------------
        SwingApplication app = this.applications.get(index);
        String absolutePath = app.getApplicationPath();
        String absoluteApplicationPath = SwingFile.pathInDocumentsWithFolderName(absolutePath, context);

        //----------------------------------------------
        // Suppression du dossier de données de l'application
        //----------------------------------------------
        File rcAppDir = new File(absoluteApplicationPath);
        Boolean isDeleted = deleteRcAppDir(rcAppDir);
        if (isDeleted) {
            applications.remove(index);
        } else {
            result = false;
        }
        return result;
    }
    /**
     * Children are deleted before their folder because File.delete removes only empty directories.
     * The walk stops at the first failure.
     */
    private boolean deleteRcAppDir(File rcAppDir) {
        if (rcAppDir.isDirectory()) {
            for (String children : rcAppDir.list()) {
                boolean success = deleteRcAppDir(new File(rcAppDir, children));
                if (!success) {
                    return false;
                }
            }
        }
        return rcAppDir.delete();
    }
    //endregion
    //--------------------------------
    // Getters and Setters
    //--------------------------------
    //region Getters and Setters
    public SwingApplication startupApplication() {
        SwingApplication app = null;
        if (applications.size() > 0) {
            app = applications.get(0);
        }
        return app;
    }
    public SwingApplication getApplicationWithIndex(int index) {
        SwingApplication result = null;

        // An index at or past the end gives null instead of throwing.
        if (this.applications.size() > index) {
            result = this.applications.get(index);
        }
        return result;
    }
    /**
     * Linear search for an exact id match; returns -1 when there is none.
     */
    public int getIndexWithApplicationId(String applicationIdentifier) {
        int index = 0;
        for (SwingApplication app : applications) {
            if (app.getApplicationId().contentEquals(applicationIdentifier)) {
                return index;
            } else {
                index++;
            }
        }
        return -1;
    }
    public int count() {
        return this.applications.size();
    }
    //endregion

    //--------------------------------
    // File
    //--------------------------------
    //region Files
    public boolean saveToFile(Context context) {
        StringBuffer text = new StringBuffer();

        for (SwingApplication app : applications) {
            text.append(app.getApplicationId());
            text.append(";");
            // getDescription may give the "user @ code" form or "", and in either case the line
            // still ends with ";".
            if ((app.getDescription() != null) && (app.getDescription().length() > 0)) {
                text.append(app.getDescription());
            }
            text.append("\n");
        }

        return ((this.file != null) && (this.file.openFile()) && (this.file.writeTextWithUTF8Encoding(text.toString(), false)));
    }
    /**
     * Returns null when there is no file object or the read fails, and the loader treats null as
     * no content.
     */
    private String readTextFile() {
        String text = null;
        boolean result = (this.file != null) && (this.file.readTextFromFile());
        if (result) {
            text = this.file.getTextFromTempReader();
        }
        return text;
    }
    //endregion

    //--------------------------------
    // Getter
    //--------------------------------
    public ArrayList<SwingApplication> getList(){
        // Returns the list field itself, so changes made by callers change this list.
        return this.applications;
    }
}
