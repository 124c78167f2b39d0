package oblaVex.swingShell.forms.swingShellProgressView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elratix.swingmobilelib.R;

import oblaVex.swingUtils.SwingConvert;

public class SwingShellProgressView extends DialogFragment{
	private static final String TITLE="title";
	private static final String STATUS_MESSAGE="message";
	private ProgressBar progressBar;
	private TextView textStatus;

	/**
	 * The dialog cannot be dismissed by the user. Title and message travel in the arguments
	 * bundle, so they survive when the fragment is recreated.
	 */
	public static SwingShellProgressView newInstance(String title,String message){
        SwingShellProgressView progressView = new SwingShellProgressView();
        progressView.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(STATUS_MESSAGE,message);
        progressView.setArguments(args);
        return progressView;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.sw_progressbar_view, container, false);
	}
	
	@Override
    public void onStart(){
        super.onStart();
        // The window exists only when the fragment is shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {setupDimensionsAndDimming();}
    }
	
	@Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		textStatus=(TextView)view.findViewById(R.id.sw_progressview_status);
		progressBar=(ProgressBar)view.findViewById(R.id.sw_progressview_progressbar);
		((TextView)view.findViewById(R.id.sw_progressview_title)).setText(getArguments().getString(TITLE));
		textStatus.setText(getArguments().getString(STATUS_MESSAGE));
	}
	
	private void setupDimensionsAndDimming(){
		// Fixed size of 300 by 130 dp. The transparent window background leaves only the layout
		// visible, with 0.8 dimming behind it.
		int width=SwingConvert.dpValueOf(300,getContext());
		int height=SwingConvert.dpValueOf(130,getContext());		
		Window window=getDialog().getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params=window.getAttributes();
		params.dimAmount=0.8f;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
		window.setLayout(width,height); 
	}
	
	public boolean isShowing(){return getDialog()!=null && getDialog().isShowing();}
	/**
	 * Calls made before the view exists are ignored.
	 */
	public void setProgress(int progress){if (progressBar!=null){progressBar.setProgress(progress);}}
	/**
	 * A null message keeps the current text.
	 */
	public void setTextStatus(String textStatus){if (textStatus!=null && this.textStatus!=null){this.textStatus.setText(textStatus);}}
	
}
