// Stand-in for the Dropbox Chooser SDK (a zip download, not a Maven artifact). launch asks the
// Dropbox app, when it is installed, to pick a file through the standard get-content request (its
// answer is then a Uri of the file's content, whatever the result type); when it is not, DbxChooserCancelActivity
// answers the request at once with RESULT_CANCELED, so the caller always gets a result for its
// request code.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class DbxChooser {
    // package of the Dropbox app
    static final String DROPBOX_PACKAGE = "com.dropbox.android";

    /**
     * PREVIEW_LINK: a link to a page showing the file. DIRECT_LINK: a link to the file itself.
     * FILE_CONTENT: the file's content.
     */
    public enum ResultType {
        PREVIEW_LINK, DIRECT_LINK, FILE_CONTENT
    }

    private final String appKey;
    private ResultType resultType = ResultType.FILE_CONTENT;

    public DbxChooser(String appKey) {
        this.appKey = appKey;
    }

    public DbxChooser forResultType(ResultType resultType) {
        this.resultType = resultType;
        return this;
    }

    public void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setPackage(DROPBOX_PACKAGE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(activity, DbxChooserCancelActivity.class);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The answer of the chooser, read from its result intent.
     */
    public static class Result {
        private final Intent intent;

        public Result(Intent intent) {
            this.intent = intent;
        }

        /**
         * The link to the chosen file, or null when the answer holds none.
         */
        public Uri getLink() {
            return intent != null ? intent.getData() : null;
        }
    }
}
