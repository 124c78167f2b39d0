/*
 * Abstract RelativeLayout base for screens managed by a navigation controller. Subclasses supply
 * initIconMenu and releaseView, and may override the empty hooks for orientation, refresh and
 * being added. The controller, bar, first-opening flag and transition type are all set from
 * outside, with Slide as the default transition.
 */
package oblaVex.swingNavigationController;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class SwingNavigationView extends RelativeLayout {

	//MARK: - Private members
	
	private boolean firstOpening = true;
	
	private SwingNavigationBarView navigationBar;
	private SwingNavigationTransition.Type navigationTransitionType = SwingNavigationTransition.Type.Slide;
	
	//MARK: - Public fields
	
	protected SwingNavigationControllerView navigationController;
	
	//MARK: - Constructors
	
	public SwingNavigationView(Context context) {
		super(context);
	}
	
	//MARK: - Abstract function
	
	public abstract void initIconMenu();
	public abstract void releaseView();
	
	//MARK: - Virtuals functions
	
	public void changeInterfaceOrientation(boolean isLandscape){}
	public void refreshView(){}
	
	public void viewWasAddedToNavigationController(){}
	
	/**
	 * Pops the controller's top view when a controller is set, and returns true even when none is,
	 * so closing is never refused by default.
	 */
	public boolean requestForViewClosing(){
		if (navigationController != null) {
			navigationController.popTopView();
		}
		return true;
	}
	
	//MARK: - Methods
	
	public void setNavigationController(SwingNavigationControllerView controller){
		navigationController = controller;
	}
	
	public void setNavigationBar(SwingNavigationBarView bar)
	{
		navigationBar = bar;
	}
	
	public void setFirstOpening(boolean firstOpening)
	{
		this.firstOpening = firstOpening;
	}
	
	public void setNavigationTransitionType(SwingNavigationTransition.Type navigationTransitionType)
	{
		this.navigationTransitionType = navigationTransitionType;
	}
	
	//MARK: - Getters functions
	
	public boolean isFirstOpening()
	{
		return firstOpening;
	}
	
	public SwingNavigationBarView getNavigationBar()
	{
		return navigationBar;
	}
	
	public SwingNavigationTransition.Type getNavigationTransitionType()
	{
		return navigationTransitionType;
	}
}
