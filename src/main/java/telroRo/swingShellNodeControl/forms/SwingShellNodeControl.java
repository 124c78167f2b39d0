/*
 * Shows the action menu of one configured node, or a message when it cannot. The constructor
 * parses the XML into a config, then initDisplayView looks up the node ID by alias or by code. It
 * builds the node's element collection and an action menu sized to the shell main view, and
 * registers itself as the menu's listener. Pushing an element asks the shell to open it, and while
 * the control is disabled, touches are kept from the menu.
 */
package telroRo.swingShellNodeControl.forms;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingShellNodeControl.classes.SwingShellNodeControlConfig;
import telroRo.swingShellNodeControl.classes.SwingShellNodeControlXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellActionMenu;
import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellListener;
import oblaVex.swingShell.forms.swingShellToolsView.SwingShellToolboxItem;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingShell.swingShellNode.SwingShellElementCollection;

public class SwingShellNodeControl extends SwingOutlineFrameLayout implements SwingControlInterface, SwingShellListener
{
	private SwingAppliData appliData;
	private SwingControlProperties controlProperties;
	private SwingEventManager valueChangedEventManager;
	
	/**
	 * Stays null when the XML or the node lookup fails, so getShellNodeView then returns null.
	 */
	private SwingShellActionMenu shellNodeView;
	private SwingShellNodeControlConfig shellNodeConfig;
	private SwingShellElementCollection shellElementCollection;
	
	public SwingShellNodeControl(Context context, final String xmlData, final SwingAppliData appliData)
	{
		super(context);
		{
			this.appliData = appliData;
			
			//controlProperties
			controlProperties = new SwingControlProperties();
			controlProperties.setSwControl(this);
			
			//set default frame
			controlProperties.setFrame(0, 0, 0, 0);
			
			valueChangedEventManager = new SwingEventManager();
			
			shellNodeConfig = new SwingShellNodeControlConfig();
			
			//on parse le contenu XML
			SwingShellNodeControlXmlParser xmlParser = new SwingShellNodeControlXmlParser(xmlData, shellNodeConfig);
			// Only a successful parse leads to the database lookup. Any parse failure ends in the
			// configuration error message instead.
			if(xmlParser.parseXmlData())
			{
				//affiche la vue
				initDisplayView();
			}
			else
			{
				//affiche le message d'erreur
				displayErrorMessage(SwingLanguage.getInstance().getTextWithKey("SwingShellNodeControl_mgLoadConfigError" , SwingLanguageKeys.App_mgLoadConfigError));
			}
		}
	}
	
	/**
	 * Clears references. shellElementDidPush and onInterceptTouchEvent dereference appliData and
	 * controlProperties, so the control must not receive events afterwards.
	 */
	@Override
	public void release()
	{
		//desallocation des composants
		appliData = null;
		shellElementCollection = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}

	// =================================================================
	// ======================== getters & setters ======================
	// =================================================================
	public SwingShellActionMenu getShellNodeView()
	{
		return shellNodeView;
	}
	
	public SwingShellElementCollection getShellElementCollection()
	{
		return shellElementCollection;
	}
	
	// ===============================================================
	// ================= methodes de synchronisation ================
	// ============================ elements ==========================
	// ===============================================================
	
	@Override
	public SwingControlProperties getControlProperties()
	{
		return controlProperties;
	}
	
	@Override
	public SwingEventManager getValueChangedEventManager()
	{
		return valueChangedEventManager;
	}
	
	@Override
	public void updateFrame() {
		
	}
	
	@Override
	public void updateDisplay() {
		
	}
	
	@Override
	public void updateImage() {
		
	}
	
	@Override
	public void updateValue() {
		
	}
	
	@Override
	public void viewActivation(boolean activation) {
		
	}
	
	// ==============================================================
	// ============================ inits ============================
	// =============================================================
	private void initDisplayView()
	{
		//on recuper le node associe
		String formnoeud_ID = null;
		// The alias takes priority over the code. If both are null or empty, formnoeud_ID stays
		// null and the node error message is shown.
		if(shellNodeConfig.getCodeAlias()!=null && shellNodeConfig.getCodeAlias().length()>0)
		{
			String sql;
			
			// The static swingV4 flag picks between the confNode table, prefixed by the config
			// schema name, and the formnoeud table, whose ID is aliased to the same column name.
			if(SwingMobileApplication.swingV4)
			{
				sql = "SELECT confnode_ID FROM "+appliData.getDatabase().getConfigSchemaName()+"sw_data_confNode WHERE conftree_ID = ? AND codeAlias = ?";
			}
			else
			{
				sql = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE formarbo_ID = ? AND codeAlias = ?";
			}
			
			// Parameters bind in order: the shell's formarbo_ID fills the tree condition and the
			// alias fills codeAlias, so an alias is only searched within the current tree.
			SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(sql, appliData.getShell().getFormarbo_ID(), shellNodeConfig.getCodeAlias());
			formnoeud_ID = query.executeScalarQuery("");
			
			// The query is closed and deallocated once the scalar has been read into formnoeud_ID.
			query.closeQuery();
			query.dealloc();
		}
		else if(shellNodeConfig.getCodeFormnoeud()!=null && shellNodeConfig.getCodeFormnoeud().length()>0)
		{
			String sql;
			
			if(SwingMobileApplication.swingV4)
			{
				sql = "SELECT confnode_ID FROM "+appliData.getDatabase().getConfigSchemaName()+"sw_data_confNode WHERE CodeConfnode = ?";
			}
			else
			{
				sql = "SELECT formnoeud_ID AS confnode_ID FROM sw_data_formnoeud WHERE codeFormnoeud = ?";
			}
			
			// Lookups by code bind only the code, so they are not limited to the current tree.
			SwingDatabaseQuery query = appliData.getDatabase().databaseQueryFactoryWithQuery(sql, shellNodeConfig.getCodeFormnoeud());
			formnoeud_ID = query.executeScalarQuery("");
			
			query.closeQuery();
			query.dealloc();
		}
		
		// A null or empty scalar result means no matching node and leads to the node error
		// message.
		if(formnoeud_ID!=null && formnoeud_ID.length()>0)
		{
			//initialisation de la collection d'elements
			shellElementCollection = new SwingShellElementCollection(appliData, formnoeud_ID);
	
			//on cree la shellview
			shellNodeView = new SwingShellActionMenu(getContext(),appliData.getShell().getShellMainView().getFrame_width(),appliData.getShell().getShellMainView().getFrame_height(), shellElementCollection, shellNodeConfig.getDisplayType(),true,appliData);
			// Registering this control routes pushes in the menu to shellElementDidPush.
			shellNodeView.setListener(this);
			
			addView(shellNodeView);
		}
		else
		{
			//affiche le message d'erreur
			displayErrorMessage(SwingLanguage.getInstance().getTextWithKey("SwingShellNodeControl_mgLoadNodeError" , SwingLanguageKeys.App_mgLoadNodeError));
		}
	}
	
	/**
	 * Adds a TextView with white text whose layout fills this control.
	 */
	private void displayErrorMessage(final String message)
	{
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		textView.setTextColor(Color.WHITE);
		textView.setText(message);
		addView(textView);
	}
	
	
	/**
	 * Hands the pushed element to the shell, which opens it.
	 */
	@Override
	public void shellElementDidPush(SwingShellElement sourceElement)
	{
		//on affiche le formulaire
		appliData.getShell().openElement(sourceElement);
	}
	
	
	@Override
	public void beginEdition() {
		
	}
	
	@Override
	public void endEdition() {
		
	}
	
	// =============LE MENU============
	@Override
	public void demoConnectionServerDidClick() {
		
	}

	/**
	 * Toolbox and tools-view callbacks from the menu are left empty, so this control ignores them.
	 */
	@Override
	public void toolboxItemDidClick(SwingShellToolboxItem item) {
		
	}

	@Override
	public void toolsViewDidClose(boolean click) {
		
	}

	// =====================================================================
	// =========================== gestion du tactile ======================
	// =====================================================================
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning true while disabled intercepts every touch, so the menu child never sees it.
		// When enabled, false lets the menu handle touches normally.
		if(!controlProperties.isEnabled())
			return true;
		
		return false;
	}
}
