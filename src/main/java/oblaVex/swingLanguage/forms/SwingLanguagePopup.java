/*
 * A dialog that shows the shared language list in a narrow ListView, pinned to the bottom-right
 * corner with no dimming behind it. Tapping a row passes that item to the listener and then
 * dismisses the dialog. Every dismissal, including the one after a pick, reaches onDismiss, so a
 * pick yields languageDidSelect followed by languagePopupDimiss. The context must be a
 * SwingMobileMainActivity_v4, or the cast in the constructor throws ClassCastException.
 */
package oblaVex.swingLanguage.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import swingMain.formsv4.SwingMobileMainActivity_v4;

import oblaVex.swingLanguage.SwingLanguageList;
import oblaVex.swingUtils.SwingConvert;

public class SwingLanguagePopup extends Dialog implements OnItemClickListener, OnDismissListener
{
	private SwingLanguageList languageList;
	private SwingLanguageListener listener;

	
	public SwingLanguagePopup(Context context, SwingLanguageList languageList, SwingLanguageListener listener) 
	{
		super(context);
		this.languageList = languageList;
		this.listener = listener;
		this.setOnDismissListener(this);

		// Without the dim flag, the screen behind stays fully visible around the small popup.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		// The vertical offset is 33, or 66 when the solution name is exactly "WEAVY".
		int yOffset = 33;
		String solutionName = ((SwingMobileMainActivity_v4)context).getSolutionName();
		if(solutionName.equals("WEAVY"))
		{
			yOffset = 66;
		}
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		layoutParams.x=0;
		// Because gravity includes BOTTOM, y is measured upward from the bottom edge, and x of 0
		// keeps the popup flush against the right edge.
		layoutParams.y=SwingConvert.dpValueOf(yOffset,getContext());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ListView listView = new ListView(getContext());
		// The width of 100 is in raw pixels and is not passed through dpValueOf the way the offset
		// is.
		listView.setLayoutParams(new AbsListView.LayoutParams(100,AbsListView.LayoutParams.WRAP_CONTENT));
		listView.setAdapter(this.languageList);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(1);
		
		this.setContentView(listView);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		this.listener.languagePopupDimiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The item is read from the same adapter the ListView displays, so position indexes
		// languageList directly.
		this.listener.languageDidSelect(this.languageList.getItem(position));
		this.dismiss();
	}
	
	/**
	 * This replaces the listener given to the constructor, and every later callback goes to the
	 * new one.
	 */
	public void setListener(SwingLanguageListener listener)
	{
		this.listener = listener;
	}
}
