// Stand-in for the obsez file chooser (com.obsez.android.lib.filechooser:filechooser), which the
// configured repository does not serve. A dialog that browses the file system: a tap on a folder
// opens it, ".." goes up, a tap on a file reports its path and closes the dialog. Every way the
// dialog closes (a file chosen, cancel, back, outside tap) fires the dismiss listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private static final String PARENT_ENTRY = "..";

    private final Context context;
    private Result chosenListener;
    private DialogInterface.OnDismissListener dismissListener;
    private String title;
    private String cancelText;
    private File currentDir;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.chosenListener = listener;
        return this;
    }

    public ChooserDialog withOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Null keeps the default text. This chooser picks files only, so it has no OK button and the
     * ok text is not shown.
     */
    public ChooserDialog withStringResources(String title, String ok, String cancel) {
        this.title = title;
        this.cancelText = cancel;
        return this;
    }

    /**
     * Browsing starts in this folder, or in the folder of this file. A path that does not exist
     * keeps the default, the external storage folder.
     */
    public ChooserDialog withStartFile(String startFile) {
        if (startFile != null) {
            File file = new File(startFile);
            if (file.isDirectory()) {
                currentDir = file;
            } else if (file.exists() && file.getParentFile() != null) {
                currentDir = file.getParentFile();
            }
        }
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null) {
            currentDir = Environment.getExternalStorageDirectory();
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));

        dialog = new AlertDialog.Builder(context)
                .setTitle(title != null ? title : currentDir.getAbsolutePath())
                .setView(list)
                .setNegativeButton(cancelText != null ? cancelText : context.getString(android.R.string.cancel), (d, which) -> d.dismiss())
                .create();
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) dismissListener.onDismiss(d);
        });
        loadEntries();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }

    /**
     * Lists ".." when there is a parent, then the folders, then the files, each sorted by name
     * ignoring case. An unreadable folder lists nothing but "..".
     */
    private void loadEntries() {
        entries.clear();
        adapter.clear();
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add(PARENT_ENTRY);
        }
        File[] children = currentDir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            });
            for (File child : children) {
                entries.add(child);
                adapter.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }
        adapter.notifyDataSetChanged();
        if (title == null) dialog.setTitle(currentDir.getAbsolutePath());
    }

    private void onEntryClick(int position) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            currentDir = file;
            loadEntries();
        } else {
            if (chosenListener != null) chosenListener.onChoosePath(file.getAbsolutePath(), file);
            dialog.dismiss();
        }
    }
}
