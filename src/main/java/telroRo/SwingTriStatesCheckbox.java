/*
 * A checkbox with a third, undetermined state kept in its own int field and shown by swapping the
 * button drawable. It starts undetermined; each checked-change event from the base class advances
 * the stored state, and setState sets it directly and redraws.
 */
package telroRo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elratix.swingmobilelib.R;

public class SwingTriStatesCheckbox extends AppCompatCheckBox
{
    public static final int UNKNOW = -1;
    public static final int UNCHECKED = 0;
    public static final int CHECKED = 1;

    private int state;

    //Constructors
    public SwingTriStatesCheckbox(Context context)
    {
        super(context);
        init();
    }

    public SwingTriStatesCheckbox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SwingTriStatesCheckbox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Set before updateBtn so the first drawable shown is the undetermined one.
        state = UNKNOW;

        updateBtn();
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The transition ignores isChecked and uses only the stored state: undetermined
                // (or any value but 0 and 1) and unchecked both become checked, checked becomes
                // unchecked, so the first tap always lands on checked.
                switch (state)
                {
                    case UNCHECKED:
                        state = CHECKED;
                        break;

                    case CHECKED:
                        state = UNCHECKED;
                        break;

                    default:
                        state = CHECKED;
                        break;
                }

                updateBtn();
            }
        });
    }

    private void updateBtn()
    {
        int idRes;

        // Any state other than 0 or 1, including UNKNOW, falls to the default drawable.
        switch (state)
        {
            case UNCHECKED:
                idRes = R.drawable.symbole7_1_light;
                break;

            case CHECKED:
                idRes = R.drawable.groupe_180_light;
                break;

            default:
                idRes = R.drawable.groupe_90_light;
                break;
        }

        setButtonDrawable(idRes);
    }

    public int getState()
    {
        return state;
    }

    public void setState(int newState)
    {
        // No range check, and the base checked flag is left untouched, so the next tap still
        // advances from the stored state.
        state = newState;
        updateBtn();
    }
}
