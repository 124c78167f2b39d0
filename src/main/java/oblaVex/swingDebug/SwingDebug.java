package oblaVex.swingDebug;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import swingMain.classes.SwingAppliData;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingFile.SwingFile;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingDebug {

    //Variables de règlage
    private static final int NUMBEROFLINES = 1000; //Nombre de ligne à garder en mémoire

    private String lastError = "";

    //Liste des tâches suivies
    private ArrayList<SwingDebugItem> lastDebugLines;

    //Variables activation / utilisation du debug
    private boolean active = false;
    private String companyCode;
    private String userName;
    private SwingApplication currentApplication;
    private ArrayList<String> activeModules; //null si inactive, utilisé si active = false
    private boolean isDatabaseActive; //Cas spécial pour les classes database
    private boolean isMemoryActive; //Cas spécial pour surveiller la mémoire
    private boolean isUnitTestActive; //Cas spécial pour surveiller les tests unitaires
    private boolean showAlertOnError = true;

    //Gestion des fichiers et création du répertoire
    private File fileManager;
    private int maxNumberOfFiles = 20;
    /**
     * This lock guards dataToWriteInFile, which the handler and executor threads reach without
     * holding the instance lock.
     */
    private Object syncWriteInFile = new Object();
    private ArrayList<StringBuilder> dataToWriteInFile = new ArrayList<>();
    private ExecutorService writeFileExecutor = Executors.newSingleThreadExecutor();
    private Handler handlerWriteInFile; //Handler de compilation des messages de debug en attente (écriture toutes les x secondes)

    //Sauvegarde des applicationData
    private SwingAppliData appliData;

    //region Variables and Constructors
    public SwingDebug() {
        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one.
        handlerWriteInFile = new WriteFileHandler(this);
    }
    //endregion

    //region Getter & Setter
    public String getLastError() {
        return lastError;
    }

    public void setLastError(String value) {
        lastError = value;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String value) {
        companyCode = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        userName = value;
    }

    public SwingApplication getCurrentApplication() {
        return currentApplication;
    }

    public void setCurrentApplication(SwingApplication value) {
        currentApplication = value;
    }

    public void setApplicationData(SwingAppliData applicationData) {
        appliData = applicationData;
    }

    /**
     * Returns the live list, newest first, or null until the first line is recorded.
     */
    public ArrayList<SwingDebugItem> getLastDebugLines() {
        return lastDebugLines;
    }

    /**
     * Nombre de fichier à garder pour le debug
     */
    public int getMaxNumberOfFiles() {
        return maxNumberOfFiles;
    }

    public void setMaxNumberOfFiles(int value) {
        maxNumberOfFiles = value;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Est-ce que la debug est activé sur les tests unitaire
     */
    public boolean isUnitTestActive() {
        return isUnitTestActive;
    }

    public void setActive(boolean value) {
        active = value;

        //Arrêter le service d'affichage si le debug est désactivé
        Intent debugOverLayIntent = new Intent(appliData.getActivity(), SwingDebugOverlay.class);
        if (!active) {
            appliData.getActivity().stopService(debugOverLayIntent);
        }

        // The module list is emptied whether debug is turned on or off. Turning it on also clears
        // the in-memory history.
        if (activeModules != null) {
            activeModules.clear(); //On vide la liste des modules
        }

        if (active && lastDebugLines != null) {
            lastDebugLines.clear();
        }

    }

    public void enableModule(String moduleName) {
        // The three special names only set flags and never enter activeModules, so setActive
        // leaves them as they are.
        if ("SwingDatabase".equals(moduleName)) {
            isDatabaseActive = true;
        } else if ("Memory".equals(moduleName)) {
            isMemoryActive = true;
        } else if ("UnitTest".equals(moduleName)) {
            isUnitTestActive = true;
        } else {
            if (activeModules == null) {
                activeModules = new ArrayList<>();
            }
            if (!activeModules.contains(moduleName)) {
                activeModules.add(moduleName);
            }
            // Enabling a named module turns off global debug, because activeModules is consulted
            // only while active is false.
            active = false; //On arrête le debug total si actif activé avant
        }
    }

    public void disableModule(String moduleName) {
        if ("SwingDatabase".equals(moduleName)) {
            isDatabaseActive = false;
        } else if ("Memory".equals(moduleName)) {
            isMemoryActive = false;
        } else if ("UnitTest".equals(moduleName)) {
            isUnitTestActive = false;
        } else if (activeModules != null) {
            activeModules.remove(moduleName);
        }
    }
    //endregion

    //region Add Debug
    public synchronized void addDebug(String module, String caller, String function, String message, String messageDetails, SwingDebugLogLevel level, Context context) {
        addDebug(module, caller, function, message, messageDetails, level, false, context); //Par défaut non forcé
    }

    public synchronized void addDebug(String module, String caller, String function, String message, String messageDetails, SwingDebugLogLevel level, boolean forced, Context context) {
        //Si forcé ou actif, enregistrement, sinon rien à faire
        boolean allowSaveDebug = false;
        if ("SwingDatabase".equals(module)) { //Cas spécial
            allowSaveDebug = isDatabaseActive;
        }
        if ("Memory".equals(module)) { //Cas spécial
            allowSaveDebug = isMemoryActive;
        }
        else if (!active) {
            if (activeModules != null && activeModules.contains(module)) {
                allowSaveDebug = true;
            }
        } else {
            allowSaveDebug = true;
        }
        // forced skips every activation flag but not the currentApplication check.
        if (allowSaveDebug || forced) {
            String stringLevel = SwingConvert.debugLogLevelToString(level);

            //Trace complète (non affichée)
            String fullTrace = String.format("[%s] %s -> %s -> %s : %s [%s]",
                    stringLevel,
                    module,
                    caller,
                    function,
                    message,
                    messageDetails != null ? messageDetails : "");

            //Enregistrement
            if (currentApplication != null) { //Si monitoring actif (currentApplication non null)
                addDebugItemWithLogLevel(stringLevel, module, caller, function, message, messageDetails);
                writeInFile(stringLevel, module, caller, function, message, messageDetails, context);
            }
        }

        //Affichage en popup les erreurs
        if (showAlertOnError && level == SwingDebugLogLevel.ERROR) {
            if (context != null && appliData != null) {
                if (Thread.currentThread().equals(appliData.getCurrentUiThread())) { //Si dans le thread UI
                    SwingMessageBox.showInfoMessage(module, String.format("%s -> %s : %s [%s]", caller, function, message, messageDetails), context);
                }
            }
        }
    }

    private void addDebugItemWithLogLevel(String logLevel, String module, String caller, String function, String message, String description) {
        if (lastDebugLines == null) {
            lastDebugLines = new ArrayList<>();
        }
        SwingDebugItem currentItem = new SwingDebugItem();
        currentItem.setLogLevel(logLevel);
        currentItem.setModule(module);
        currentItem.setCaller(caller);
        currentItem.setFunction(function);
        currentItem.setMessage(message);
        currentItem.setDescription(description);
        // The newest line goes first, so trimming from the end drops the oldest and keeps at most
        // NUMBEROFLINES.
        lastDebugLines.add(0, currentItem);

        //Réduction de la table si trop longue
        while (lastDebugLines.size() > NUMBEROFLINES) {
            lastDebugLines.remove(lastDebugLines.size() - 1);
        }
    }

    /**
     * Méthode d'enregistrement dans un fichier
     */
    private void writeInFile(String logLevel, String module, String caller, String function, String message, String description, Context context) {
        boolean firstWriteInFile = true;
        try {
            //Vérification si on doit garder le même fichier de log, changer sur un nouveau
            String debugFileName = null;
            String debugFolder = SwingFile.pathInDocumentsWithFolderName("SwingDebug", currentApplication, context);

            //Vérification de la taille du fichier de log
            boolean createNewFile = false;
            // Once a current file is known, only its size is checked. The folder is listed only
            // when there is no current file yet.
            if (fileManager != null) {
                createNewFile = checkCreateNewFile(fileManager.getAbsolutePath());
            } else {
                String[] filesList = getFilesOrderByCreateDate(debugFolder);
                if (filesList != null && filesList.length > 0) {
                    // Index 0 is taken as the newest file; checkNumberOfFiles deletes from the
                    // other end as the oldest.
                    debugFileName = filesList[0];
                    createNewFile = checkCreateNewFile(debugFolder + File.separator + debugFileName);
                } else {
                    createNewFile = true; //Aucun fichier, on doit en créer un nouveau
                }
            }

            //Changement de nom de fichier
            boolean addHeader = false;
            if (createNewFile) {
                if (fileManager != null) {
                    fileManager = null;
                }
                //Création du répertoire et du nouveau fichier
                new File(debugFolder + File.separator).mkdirs();
                // A null companyCode or userName appears as "null" in the file name.
                fileManager = new File(debugFolder + File.separator + String.format("%s_%s_%s.debug", companyCode, userName, SwingConvert.dateTimeToString(new Date())));
                // This returns false when a file with the same name already exists, for example
                // when the timestamp repeats. That file is reused without pruning, and its first
                // line gets a leading line break.
                addHeader = fileManager.createNewFile(); //Vrai si le fichier vient d'être créé

                firstWriteInFile = true;
            }

            //Si aucun fichier courant, on reprend le plus récent
            if (fileManager == null) {
                fileManager = new File(debugFolder + File.separator + debugFileName);
            }

            //Vérifier qu'il ne faut pas supprimer des fichiers
            if (addHeader) {
                checkNumberOfFiles(debugFolder);
            }

            if (firstWriteInFile) {
                StringBuilder sbCurrentLine = new StringBuilder(4096);

                //Retour à la ligne si le fichier existait déjà
                if (!addHeader) {
                    sbCurrentLine.append("\r\n");
                }

                // yyyy-MM-dd HH:mm:ss;LogLevel;ModuleName;ClassName;MethodName;Message;Description
                sbCurrentLine.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                        .append(";")
                        .append(SwingConvert.cleanCSV(logLevel))
                        .append(";")
                        .append(SwingConvert.cleanCSV(module))
                        .append(";")
                        .append(SwingConvert.cleanCSV(caller))
                        .append(";")
                        .append(SwingConvert.cleanCSV(function))
                        .append(";")
                        .append(SwingConvert.cleanCSV(message))
                        .append(";")
                        .append(SwingConvert.cleanCSV(description));

                // Each new line cancels the pending delayed flush and starts a new one, so lines
                // are written 5000 ms after the last one arrives, or at once when 20 are waiting.
                synchronized (syncWriteInFile) {
                    handlerWriteInFile.removeMessages(0); //Supprime les requetes pour une écriture rapide
                    dataToWriteInFile.add(sbCurrentLine);

                    //Si limite dépassée, on lance directement l'écriture dans un thread, sinon lancement du thread qu'au bout d'un certain délai
                    if (dataToWriteInFile.size() >= 20) {
                        // A single-thread executor runs batches one at a time in submission order,
                        // so appends to the file never interleave.
                        writeFileExecutor.submit(getNewWriteFileRunnable());
                    } else {
                        handlerWriteInFile.sendEmptyMessageDelayed(0, 5000);
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crée un runnable qui écrit dans le fichier les lignes en attente
     */
    private Runnable getNewWriteFileRunnable() {
        class WriteFileRunnable implements Runnable {

            private ArrayList<StringBuilder> toWrite;

            public void setData(ArrayList<StringBuilder> data) {
                toWrite = data;
            }

            @Override
            public void run() {
                writeFileRunnable(toWrite);
            }
        }

        WriteFileRunnable runnable = new WriteFileRunnable();
        // The list is swapped under the same lock that guards adds, so no line can land in a batch
        // already handed to the writer thread.
        synchronized (syncWriteInFile) { //copie de la collection pour utilisation et réinitialisation
            ArrayList<StringBuilder> collectionToWriteInFile = dataToWriteInFile;
            dataToWriteInFile = new ArrayList<>(); //Ne jamais faire clear : la liste est transmise à un autre thread
            runnable.setData(collectionToWriteInFile);
        }
        return runnable;
    }

    private void writeFileRunnable(ArrayList<StringBuilder> sbCurrentLines) {
        try {
            //Calcul de la taille total des données
            int totalLength = 0;
            for (StringBuilder sb : sbCurrentLines) {
                totalLength += sb.length();
            }

            //Enregistrement des données et fermeture du fichier
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileManager, true), totalLength);
            for (StringBuilder line : sbCurrentLines) {
                bw.append(line.toString());
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Vérifie s'il faut créer un nouveau fichier (fichier absent ou trop gros)
     */
    private boolean checkCreateNewFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        // Rotation threshold is 409600 bytes (400 × 1024 = 400 KB). The size is checked before the
        // line is queued, so lines still pending can push a file past it.
        return file.length() >= 409600;
    }

    private void checkNumberOfFiles(String filePath) {
        //Si + que "maxFile" fichier dans le repertoire, on supprime le plus ancien
        String filesList[] = getFilesOrderByCreateDate(filePath);
        // Only one file is removed per call. This runs once per new file, so with the default of
        // 20, a folder at 21 files goes back to 20.
        if (filesList != null && filesList.length > maxNumberOfFiles) {
            SwingFile.fileDelete(filePath + File.separator + filesList[filesList.length - 1]); //dernier élément (le plus vieux)
        }
    }

    private String[] getFilesOrderByCreateDate(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String filesList[] = file.list();
            SwingFile.filesQuickSort(filesList, 0, filesList.length - 1); //Tri des fichiers par date
            return filesList;
        }
        return new String[0];
    }
    //endregion

    //region Public Methods
    public boolean deleteFiles(SwingApplication application, Context context) {
        boolean returnedValue = true;

        String debugFolder = SwingFile.pathInDocumentsWithFolderName("SwingDebug", application, context);
        File[] files = SwingFile.getFiles(debugFolder);
        if (files != null) {
            for (File f : files) {
                if (!SwingFile.fileDelete(f.getAbsolutePath())) {
                    returnedValue = false;
                }
            }
        }

        return returnedValue;
    }

    public void setApplication(SwingApplication debugApplication) {
        // A null application is ignored. Otherwise company and user, which are used in log file
        // names, are reloaded.
        if (debugApplication != null) {
            currentApplication = debugApplication;
            companyCode = currentApplication.getApplicationParams().getParamWithCode("Main.CompanyCode");
            userName = currentApplication.getApplicationParams().getParamWithCode("Main.UserName");
        }
    }
    //endregion

    //region Static Methods / Classes
    /**
     * Return a short exception message in a single line
     */
    public static String getExceptionShortMsg(Throwable exception) {
        StringBuilder sb = new StringBuilder(256);

        if (exception != null) {
            if (exception.getMessage() != null && exception.getMessage().length() > 0) {
                sb.append(exception.getMessage() + " : ");
            }

            if (exception.getCause() != null) {
                sb.append(exception.toString() + " : ");
            }

            StackTraceElement[] stackTraceElement = exception.getStackTrace();
            if (stackTraceElement != null) {
                if (stackTraceElement.length > 0) {
                    sb.append(stackTraceElement[0].getClassName() + " - " + stackTraceElement[0].getMethodName() + " - " + stackTraceElement[0].getLineNumber());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Activation du mode StrictMode dans l'application
     */
    public static void enableStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectAll()
                    .penaltyLog()
                    .build());
            // penaltyDeath ends the process on a leaked SQLite object, while the thread policy
            // only logs.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
    }

    private static class WriteFileHandler extends Handler {
        /**
         * The weak reference keeps a pending delayed message from holding the debugger alive. If
         * it has been collected, queued lines are dropped.
         */
        private final WeakReference<SwingDebug> debugInstance;

        public WriteFileHandler(SwingDebug swingDebug){
            debugInstance = new WeakReference<>(swingDebug);
        }

        @Override
        public void handleMessage(Message msg) {
            SwingDebug debug = debugInstance.get();
            if (debug != null) {
                debug.writeFileExecutor.submit(debug.getNewWriteFileRunnable());
            }
        }
    }
    //endregion
}
