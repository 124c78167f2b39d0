// Stand-in for the Dropbox Chooser SDK (a zip download, not a Maven artifact): stands for the
// Dropbox app when it is not installed. It ends at once with RESULT_CANCELED, which gives the
// caller of DbxChooser.launch its result. It must be declared in the app's manifest.
package com.dropbox.chooser.android;

import android.app.Activity;
import android.os.Bundle;

public class DbxChooserCancelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
