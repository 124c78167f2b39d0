package swingMain.classes;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingApplication.SwingApplication;
import oblaVex.swingApplication.SwingApplicationList;
import oblaVex.swingUtils.SwingConvert;

/**
 * Builds the application data as SwingMobileMainActivity_v4 does at start: v4 tables, the first
 * application of the list (created on a first start), its platform type, then SwingAppliData over
 * the application's database, opened.
 */
public final class SwingAppliDataFixture {

    private SwingAppliDataFixture() {
    }

    public static SwingAppliData startupAppliData(SwingActivity activity) {
        SwingMobileApplication.swingV4 = true;
        SwingMobileApplication.ClearScriptLexicalAnalyserCache();
        SwingApplicationList list = new SwingApplicationList(activity);
        if (list.count() == 0) {
            list.addApplicationWithCompanyCode(null, 0, null);
            list.saveToFile(activity);
        }
        SwingApplication app = list.getApplicationWithIndex(0);
        SwingAppliParameters params = app.getApplicationParams();
        SwingAppliData appliData = new SwingAppliData(params.getParamWithCode("Synchro.SyncUrl"),
                SwingConvert.getDevicePlatformType(activity, params), params, activity, app);
        SwingMobileApplication.appliData = appliData;
        appliData.getDatabase().openDatabase();
        return appliData;
    }
}
