package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Context;

import telroRo.swingControl.forms.SwingControlView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingNavigationController.SwingNavigationBarView;
import oblaVex.swingNavigationController.SwingNavigationControllerView;
import oblaVex.swingShell.swingFunctionParam.SwingFunctionParam;

/**
 * Classes servant de base aux autres fonctions statiques ( non jouees a partir d'un models ).
 */
public abstract class SwingShellStaticFunction extends SwingControlView {
    protected SwingAppliData appliData;
    protected SwingFunctionParam functionParam;
    protected SwingNavigationControllerView navigationController;
    protected SwingNavigationBarView navigationBar;

    /**
     * The layout params are applied once here. The four references stay set until release or a
     * setter changes them.
     */
    public SwingShellStaticFunction(SwingControlView.LayoutParams layoutParams, SwingAppliData appliData, SwingFunctionParam functionParam, SwingNavigationControllerView navigationController, SwingNavigationBarView navigationBar, Context context){
        super(context);
        this.setLayoutParams(layoutParams);
        this.appliData = appliData;
        this.functionParam = functionParam;
        this.navigationController = navigationController;
        this.navigationBar = navigationBar;
    }

    /**
     * Permet de demander a la fonction de se detruire ou non selon des parametres perso.
     * @return  Retourne une valeur indiquant si la fonction peut etre fermee ou non.
     */
    public boolean requestForViewClosingAllowed(){
        // By default closing is always allowed; subclasses override this to keep the view open.
        return true;
    }

    /**
     * Permet de desallouer des objets entre autres lorsque la fenêtre est fermee
     */
    public void release(){
        // After release the view has no children and every getter returns null. Subclasses that
        // override release should still call it so these references are cleared.
        this.removeAllViews();
        this.appliData = null;
        this.functionParam = null;
        this.navigationController = null;
        this.navigationBar = null;
    }

    public SwingAppliData getAppliData(){
        return this.appliData;
    }

    public SwingFunctionParam getFunctionParam(){
        return this.functionParam;
    }

    public SwingNavigationControllerView getNavigationController(){
        return  this.navigationController;
    }

    public SwingNavigationBarView getNavigationBar(){
        return this.navigationBar;
    }

    public void setAppliData(SwingAppliData appliData){
        this.appliData = appliData;
    }

    public void setFunctionParam(SwingFunctionParam functionParam){
        this.functionParam = functionParam;
    }

    public void setNavigationController(SwingNavigationControllerView navigationController){
        this.navigationController = navigationController;
    }

    public void setNavigationBar(SwingNavigationBarView navigationBar){
        this.navigationBar = navigationBar;
    }

    /**
     * Changement l'orientation de l'interface
     * @param isPortrait
     */
    public void changeInterfaceOrientation(boolean isPortrait){

    }
}
