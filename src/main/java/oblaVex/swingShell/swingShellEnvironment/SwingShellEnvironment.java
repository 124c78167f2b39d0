/*
 * Keeps a stack of items for each environment name, with each item tied to a view. newEnvironment
 * pushes an item unless the top one already belongs to the same view. delEnvironment pops only
 * when the top belongs to the given view, and it tells the listener first.
 * autoDeleteAllEnvironments applies that pop to every name.
 */
package oblaVex.swingShell.swingShellEnvironment;

import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

public class SwingShellEnvironment {
	
	private Map<String, Stack<SwingShellEnvironmentItem>> envNameDict;
	private SwingShellEnvironmentInterface listener;

	public SwingShellEnvironment() {
		// Case-insensitive ordering makes "Main" and "main" share one stack.
		envNameDict = new TreeMap<String, Stack<SwingShellEnvironmentItem>>(String.CASE_INSENSITIVE_ORDER);
	}
	
	// Create / delete current environment for the given name
	public int newEnvironment(String pEnvName, View pAttachedView) {
		// Returns 0 and pushes nothing when the top item already holds this same view reference.
		// Otherwise it returns the depth after the push: for name A, view v gives 1, v again gives
		// 0, then view w gives 2.
		Stack<SwingShellEnvironmentItem> envNameStack = envNameDict.get(pEnvName);
		if (envNameStack == null) {
			envNameStack = new Stack<SwingShellEnvironmentItem>();
			envNameDict.put(pEnvName, envNameStack);
		}
		
		if (envNameStack.size() > 0) {
			SwingShellEnvironmentItem topItem = envNameStack.get(envNameStack.size() - 1);
			if (topItem.getAttachedView() == pAttachedView) {
				// Environment has already been pushed, we don't need to push again
				return 0;
			}
		}
		
		SwingShellEnvironmentItem newSEI = new SwingShellEnvironmentItem(pAttachedView);
		envNameStack.push(newSEI);
		
		return envNameStack.size();
	}
	
	public boolean delEnvironment(String pEnvName, View pAttachedView) {
		Stack<SwingShellEnvironmentItem> envNameStack = envNameDict.get(pEnvName);
		if ((envNameStack == null) || (envNameStack.size() == 0)) {
			return false;
		} else {
			SwingShellEnvironmentItem topItem = envNameStack.peek();
			
			if (topItem.getAttachedView() != pAttachedView) {
				return false;
			} else {
				// The listener sees the item while it is still on the stack.
				if (listener != null) {
					listener.environmentItemWillDelete(topItem);
				}
				
				envNameStack.pop();
				
				return true;
			}
		}
	}
	
	// Delete the top environment of every name when it is attached to the given view
	public void autoDeleteAllEnvironments(View pAttachedView) {
		// Popping never removes a key, so the key set does not change during the loop. A name
		// whose top item has another view is left alone.
		for (String key: envNameDict.keySet()) {
			this.delEnvironment(key, pAttachedView);
		}
	}
	
	// Utility functions
	public boolean environmentExists(String pEnvName) {
		Stack<SwingShellEnvironmentItem> envNameStack = envNameDict.get(pEnvName);
		
		// True even when the stack for the name has been emptied.
		return (envNameStack != null);
	}
	
	public SwingShellEnvironmentItem getTopEnvironment(String pEnvName) {
		Stack<SwingShellEnvironmentItem> envNameStack = envNameDict.get(pEnvName);
		if ((envNameStack == null) || (envNameStack.size() == 0)) {
			Log.w("SwingMobile", "[SwingShellEnvironment]{delEnvironment} No environment to delete, stack empty");
			return null;
		} else {
			return envNameStack.peek();
		} 		
	}
	
	// Getters / Setters
	public void setListener(SwingShellEnvironmentInterface pListener) {
		listener = pListener;
	}
	
}
