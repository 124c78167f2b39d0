/*
 * Looks up variable values by code through a cache manager that the constructor sets up to load
 * strings from one of two variable tables, chosen by the swingV4 flag. Failures in either step are
 * logged through the application debug object and never thrown to the caller.
 */
package oblaVex.swingDatabase;

import com.elratix.swingmobileengine.SwingMobileApplication;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;

public class SwingDataVariable
{
	private final String TAG_MODULE = "Database";
	private final String TAG_CALLER = "DataVariable";
	
	private SwingAppliData appliData = null;
	private SwingDebug debug = null;
	private SwingCacheManager cacheManager = null;
	
	/**
	 * Constructor with an application data
	 * @param database SQLite manager
	 * @param appliData Application data
	 */
	public SwingDataVariable( SwingDatabase database, SwingAppliData appliData )
	{
		this.appliData = appliData;
		
		SwingMobileApplication app = (SwingMobileApplication) this.appliData.getActivity().getApplicationContext();
		debug = SwingMobileApplication.getDebug();
		
		try
		{
			cacheManager = new SwingCacheManager( 1000, 1200, this.appliData.getActivity() );
			if (SwingMobileApplication.swingV4)
			{
				cacheManager.enableAutoLoadStringWithQuery( "SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = '%s'", database, "sw_data_basevariable" );
			}
			else
			{
				// The alias gives this table's column the same name, value, as the swingV4 query
				// uses.
				cacheManager.enableAutoLoadStringWithQuery( "SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = '%s'", database, "sw_data_variable" );
			}
		}
		catch ( Exception error )
		{
			// If setup fails, cacheManager can stay null, so later lookups throw inside their try
			// and return null.
			debug.addDebug( TAG_MODULE,
							TAG_CALLER,
						    "DataVariable",
						    "Exception occured during initialization",
						    SwingDebug.getExceptionShortMsg( error ),
						    SwingDebugLogLevel.ERROR, 
						    this.appliData.getActivity() );
		}
	}
	
	/**
	 * Returns a variable value with a variable id
	 * @param codeVariable
	 * @return
	 */
	public String variableValueWithCode( String codeVariable )
	{
		String value = null;
		try
		{	
			// A cached value that is not a String makes this cast throw, and the catch below
			// handles it.
			value = (String) cacheManager.getObjectWithKey( codeVariable );				
		}
		catch( Exception error )
		{
			debug.addDebug( TAG_MODULE,
						     TAG_CALLER,
						     "variableValueWithCode",
						     codeVariable,
						     SwingDebug.getExceptionShortMsg( error ),
						     SwingDebugLogLevel.ERROR, 
						     appliData.getActivity() );
		}
		
		// Null here comes from a caught exception or from the cache itself returning null.
		return value;
	}
}
