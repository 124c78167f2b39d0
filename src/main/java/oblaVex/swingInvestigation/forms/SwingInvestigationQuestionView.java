/*
 * Builds one investigation question as a stack of child views: a header label, an optional remark
 * button or remark panel, an optional scenario ("node") button, a theme separator in the non-V4
 * style, and then the input control chosen from the item's input control type. The constructor
 * makes the control through one of the initNew methods, which fill it from the item's default
 * value. It then lays the saved answer and image from the question item over those defaults and
 * hooks value changes back to the item. From then on, controlValueDidChange writes the control's
 * value or image into the item and re-tests scenarios to swap the node button's image.
 * editionDidFinish applies a committed remark edit to the item's comment and refreshes the remark
 * icon.
 */
package oblaVex.swingInvestigation.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.concurrent.Callable;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingInputControlType;
import telroRo.swingButton.classes.SwingButtonConfig;
import telroRo.swingButton.forms.SwingButton;
import telroRo.swingButtonAutoBg.SwingButtonAutoBg;
import telroRo.swingCheckBoxGroup.SwingCheckBoxGroup;
import telroRo.swingCheckBoxGroup.SwingCheckBoxGroupV4;
import telroRo.swingComboBox.classes.SwingComboBoxConfig;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingControl.forms.SwingControlView;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingImageEditor.classes.SwingImageEditorConfig;
import telroRo.swingImageEditor.forms.SwingImageEditor;
import telroRo.swingImageSelect.SwingImageSelect;
import telroRo.swingLabel.forms.SwingLabel;
import telroRo.swingNumericUpDown.classes.SwingNumericUpDownConfig;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingRadioButton.forms.SwingRadioButton;
import telroRo.swingRadioButton.forms.SwingRadioButtonGroupV4;
import telroRo.swingSeparator.SwingSeparator;
import telroRo.swingSignature.forms.SwingSignature;
import telroRo.swingTextBox.forms.SwingTextBox;
import telroRo.swingTextBoxMultiline.forms.SwingTextBoxMultiline;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingInvestigation.classes.SwingInvestigationQuestionItem;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Listens to control editions twice over: for the remark editor it creates and for the popup
 * editors of the text, combo, numeric and date controls. The remarkEditing flag tells the two
 * apart.
 */
public class SwingInvestigationQuestionView  extends SwingControlView implements SwingControlEditionListener
{
    /**
     * Child ids, referenced by the RelativeLayout rules inside this view. Each id is given to at
     * most one child. They are generated, as the ids RadioGroup gives its buttons are, so that no
     * button of a radio control has the control's id: the group would find itself for it, and
     * neither check nor read that button.
     */
    public final static int ID_LABEL=View.generateViewId();
    public final static int ID_BTN_REMARK=View.generateViewId();
    public final static int ID_BTN_NODE=View.generateViewId();
    public final static int ID_SEPARATOR=View.generateViewId();
    public final static int ID_CONTROL=View.generateViewId();

    /**
     * True only while the constructor runs. It stops controlValueDidChange from writing values
     * back to the item, because the constructor syncs those itself.
     */
    private boolean isInit = true;

    private SwingAppliData appliData;

    private SwingInvestigationQuestionItem questionItem;
    private boolean readOnly;

    private SwingUITheme uiTheme;

    /**
     * Stays null unless the item has scenarios (btNode) or a comment in non-V4 mode (btRemark).
     * initNodeButton reads btRemark to place the node button to its left.
     */
    private SwingButtonAutoBg btNode, btRemark;
    private SwingInvestigationRemarkView remarkView;
    /**
     * Created on the first remark click and reused for every later one; release frees it.
     */
    private SwingControlEdition controlEdition;
    /**
     * Set just before the remark editor opens and cleared by the next editionDidFinish. A commit
     * is applied to the comment only when this flag was set.
     */
    private boolean remarkEditing;

    /**
     * Id of the last header child added. The next child is placed BELOW it, so the label, button
     * row, separator and control stack in that order. It is -1 when no header is built, and then
     * the control gets no BELOW rule.
     */
    private int lastControlId;

    public SwingInvestigationQuestionView(Context context, SwingInvestigationQuestionItem questionItem, boolean readOnly, SwingAppliData appliData)
    {
        super(context);
        this.appliData = appliData;
        this.questionItem = questionItem;
        this.readOnly = readOnly;

        uiTheme = appliData.getUITheme();

        // addDefValue decides whether the header (label, remark, node button, background,
        // separator) is built. Only the Label, Separator and Button types turn it off, so those
        // controls fill the view with no title.
        boolean addDefValue=false, addSeparator=true;
        SwingControlInterface control = null;
        switch (questionItem.getInputControlType())
        {
            case TextBox:
                control = initNewTextBox();
                addDefValue = true;
                break;
            case TextBoxMultiline:
                control = initNewTextBoxMultiline();
                addDefValue = true;
                break;
            case ComboBox:
                control = initNewComboBox();
                addDefValue = true;
                break;
            case NumericUpDown:
                control = initNewNumericUpDown();
                addDefValue = true;
                break;
            case CheckBox:
                if(SwingMobileApplication.swingV4)
                {
                    control = initNewCheckBoxV4();
                    addDefValue = true;
                }
                else
                {
                    control = initNewCheckBox();
                    addDefValue = true;
                }
                break;
            case ImageEditor:
                control = initNewImageEditor();
                addDefValue = true;
                break;
            case DateTimePicker:
                control = initNewDateTimePicker();
                addDefValue = true;
                break;
            case Signature:
                control = initNewSignature();
                addDefValue = true;
                break;
            case RadioButton:
                if(SwingMobileApplication.swingV4)
                {
                    control = initNewRadioButtonV4(false);
                    addDefValue = true;
                }
                else
                {
                    control = initNewRadioButton();
                    addDefValue = true;
                }
                break;
            case RadioButtonList:
                if(SwingMobileApplication.swingV4)
                {
                    control = initNewRadioButtonV4(true);
                    addDefValue = true;
                }
                else
                {
                    control = initNewRadioButtonList();
                    addDefValue = true;
                }
                break;
            case Label:
                control = initNewLabel();
                addDefValue = false;
                addSeparator = false;
                break;
            case Separator:
                control = initNewSeparator();
                addDefValue=false;
                addSeparator=false;
                break;
            case Button:
                control = initNewButton();
                addDefValue=false;
                addSeparator=false;
                break;
            case ImageSelect:
                control = initNewImageSelect(false);
                addDefValue = true;
                break;
            case ImageSelectMulti:
                control = initNewImageSelect(true);
                addDefValue = true;
                break;
            // Any other type leaves control null, so only the header is shown and no item control
            // is registered.
            default:
                addDefValue = true;
                break;
        }

        // Set only when the control already holds a non-empty value after its initNew method, that
        // is, from the default value. The scenario test then runs once the saved value is applied.
        boolean doValidateScenario = false;
        if(addDefValue)
        {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int margin = SwingConvert.dpValueOf(7, getContext());
            lp.setMargins(margin, margin, margin, margin);

            SwingLabel label = new SwingLabel(getContext(), uiTheme, appliData);
            label.setId(ID_LABEL);

            // The label fills the width, with a 7dp margin on every side but the left.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            margin = SwingConvert.dpValueOf(7, getContext());
            lp.setMargins(0, margin, margin, margin);

            label.setLayoutParams(lp);
            if(!SwingMobileApplication.swingV4)
                label.setTextColor(Color.WHITE);
            // Title, description and the required marker all come from the item. Title and
            // description pass through the translator first.
            label.setText(appliData.getTranslator().getTranslatedString(questionItem.getLabel()));
            label.setDescription(appliData.getTranslator().getTranslatedString(questionItem.getDescription()));
            label.setShowRequired(questionItem.isRequired());
            addView(label);

            // The label is the first anchor. Later header children go below it.
            lastControlId = label.getId();

            // The remark is created before the node button because initNodeButton places the node
            // button LEFT_OF btRemark when that button exists.
            if(questionItem.isComment())
            {
                if(SwingMobileApplication.swingV4)
                    initRemarkViewV4();
                else
                    initRemarkButtonV3();
            }

            if(questionItem.isContainsScenario())
            {
                initNodeButton();
                // Each link of the chain is null-checked, so a control with no properties or no
                // value simply skips the initial scenario test.
                if(control != null && control.getControlProperties()!=null &&control.getControlProperties().getValue()!=null && control.getControlProperties().getValue().length()>0)
                    doValidateScenario = true;
            }
            // The control goes below the button row when there is one. In V4 btRemark stays null,
            // because the remark panel is placed below the control instead.
            if(btNode != null) lastControlId = btNode.getId();
            else if(btRemark != null) lastControlId = btRemark.getId();

            // V4 uses a flat colour taken from the theme parameter, with the given string as its
            // fallback.
            if(SwingMobileApplication.swingV4)
                setBackgroundColor(uiTheme.getParameterAsUIColor("Investigation", "Questions.Background", "00000000"));
            else
            {
                // Prefers the stretchable theme image and falls back to the plain theme image when
                // none is returned.
                Drawable bg = uiTheme.getStretchableImageWithCode(getContext(), "InvestigationQuestionBackground", "SwingButton");
                setBackgroundDrawable(bg != null ? bg : uiTheme.themeImageDrawable("InvestigationQuestionBackground"));

                if (addSeparator) {
                    View separator = new View(getContext());
                    separator.setId(ID_SEPARATOR);

                    // The height is a theme parameter in dp, defaulting to "2". The bottom margin
                    // is three times the side margin: with a 3dp margin, the bottom gets 9dp.
                    int height = uiTheme.getParameterAsDpValue("Investigation", "Questions.SeparatorHeight", "2");
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                    separator.setBackgroundColor(uiTheme.getParameterAsUIColor("Investigation", "Questions.SeparatorColor", "00FF00"));
                    lp.addRule(RelativeLayout.BELOW, lastControlId);
                    margin = SwingConvert.dpValueOf(3, getContext());
                    lp.setMargins(margin, margin, margin, margin * 3);
                    separator.setLayoutParams(lp);
                    addView(separator);
                    lastControlId = separator.getId();
                }
            }
        }
        else lastControlId = -1;

        // The control is added last so that its BELOW rule can point at the header child added
        // before it.
        if(control != null)
        {
            View view = (View)control;
            // The V4 remark panel, added earlier, refers to ID_CONTROL in its BELOW rule.
            // RelativeLayout resolves that rule at layout time, by which point the control exists.
            view.setId(ID_CONTROL);

            // The item keeps the control, and controlValueDidChange and release reach it through
            // the item rather than through a field of this view.
            questionItem.setSwControl(control);
            questionItem.getSwControl().getControlProperties().setDescription(appliData.getTranslator().getTranslatedString(questionItem.getLabel()));

            // Only editable questions get the value-changed callback. Read-only ones are disabled
            // and never write back to the item.
            if(!readOnly)
            {
                control.getValueChangedEventManager().addTarget(new Callable<Object>()
                {
                    @Override
                    public Object call() throws Exception
                    {
                        controlValueDidChange();
                        return null;
                    }
                });
            }
            else questionItem.getSwControl().getControlProperties().setEnabled(false);

            // A stored image on the item wins and is pushed into the control. Otherwise the item
            // adopts the control's current image, so both start equal.
            if(questionItem.getQuestionImage() != null)
                questionItem.getSwControl().getControlProperties().setImage(questionItem.getQuestionImage());
            else
                questionItem.setQuestionImage(questionItem.getSwControl().getControlProperties().getImage());

            // Same rule for the answer: a saved value overrides the default the initNew method
            // set, and with no saved value the default becomes the item's value. The initNew
            // methods must therefore run before this step.
            if(questionItem.getQuestionValue() != null)
                questionItem.getSwControl().getControlProperties().setValue(questionItem.getQuestionValue());
            else
                questionItem.setQuestionValue(questionItem.getSwControl().getControlProperties().getValue());

            // Runs while isInit is still true, so it only tests scenarios (with false) and sets
            // the node button image. It writes nothing back.
            if(doValidateScenario)
                controlValueDidChange();

            // Keeps the size set by the initNew method, such as 32dp for text boxes or the theme
            // size for the image editor. Only controls without params get match-parent width and
            // wrap-content height.
            LayoutParams lp = (LayoutParams)view.getLayoutParams();
            if(lp == null)lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if(lastControlId != -1)
                lp.addRule(BELOW, lastControlId);
            view.setLayoutParams(lp);

            addView(view);
        }

        // Padding
        int padding = uiTheme.getParameterAsDpValue("Investigation", "Questions.InnerPadding", "4");
        setPadding(padding, padding, padding, padding);

        // From here on, value changes are written back to the question item.
        isInit = false;
    }

    public void release()
    {
        // The control is released and unlinked from the item before the item reference is dropped,
        // because the control is reached through the item.
        removeAllViews();
        if(questionItem.getSwControl() != null)
        {
            questionItem.getSwControl().release();
            questionItem.setSwControl(null);
        }
        questionItem = null;
        // Frees the lazily created remark editor, if one was ever opened.
        if(controlEdition != null)controlEdition.release();
        controlEdition = null;
    }

    /**
     * Returns null once release has run.
     */
    public SwingInvestigationQuestionItem getQuestionItem(){return questionItem;}

    /**
     * Node button
     */
    private void initNodeButton()
    {
        if(btNode == null)
        {
            // A 40dp square, placed under the label at the right edge, or just left of the remark
            // button when there is one.
            LayoutParams lp = new LayoutParams(SwingConvert.dpValueOf(40, getContext()), SwingConvert.dpValueOf(40, getContext()));
            lp.addRule(BELOW, lastControlId);
            if(btRemark == null)
                lp.addRule(ALIGN_PARENT_RIGHT);
            else
                lp.addRule(LEFT_OF, btRemark.getId());
            int margin = SwingConvert.dpValueOf(2, getContext());

            lp.setMargins(margin, margin, margin, margin);
            btNode = new SwingButtonAutoBg(getContext());
            btNode.setId(ID_BTN_NODE);

            // Starts with the "Off" image. controlValueDidChange swaps it once scenarios are
            // tested.
            btNode.setBackgroundDrawable(uiTheme.themeImageDrawable("InvestigationButtonSupplementaryQuestionOff"));
            btNode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    nodeClicked();
                }
            });
            btNode.setLayoutParams(lp);
            addView(btNode);
        }
    }

    private void nodeClicked()
    {
        // The item decides which scenario to launch from its current answer.
        questionItem.launchValidScenario();
    }

    private void showHideNodeButton(boolean show)
    {
        // Only the background image changes between the two theme images. The button stays visible
        // and clickable either way.
        if(btNode == null)return;

        if(show)
            btNode.setBackgroundDrawable(uiTheme.themeImageDrawable("InvestigationButtonSupplementaryQuestion"));
        else
            btNode.setBackgroundDrawable(uiTheme.themeImageDrawable("InvestigationButtonSupplementaryQuestionOff"));
    }

    /**
     * Init the remark button for the V3
     */
    private void initRemarkButtonV3()
    {
        if(btRemark == null)
        {
            btRemark = new SwingButtonAutoBg(getContext());
            btRemark.setId(ID_BTN_REMARK);

            btRemark.setBackgroundDrawable(uiTheme.themeImageDrawable("InvestigationButtonRemarkEmpty"));
            btRemark.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    remarkClicked();
                }
            });
            // Read-only questions keep the button enabled only when a comment exists. The note can
            // then be opened and viewed, since remarkClicked passes readOnly to the editor.
            btRemark.setEnabled(!readOnly || (questionItem.getCommentValue() != null && questionItem.getCommentValue().length() > 0));

            // Wraps its image size, sits under the label and is aligned to the right edge.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(BELOW, lastControlId);
            lp.addRule(ALIGN_PARENT_RIGHT);

            btRemark.setLayoutParams(lp);
            addView(btRemark);

            // Called with false only to pick the filled or empty icon from the current comment.
            // remarkEditing is false here, so nothing is committed.
            editionDidFinish(false);
        }
    }

    /**
     *Init the remark view for the V4
     */
    private void initRemarkViewV4()
    {
        remarkView = new SwingInvestigationRemarkView(appliData);
        // The panel is preloaded only with a non-empty comment. Null and "" are treated alike.
        boolean commentExist = questionItem.getCommentValue() != null && !questionItem.getCommentValue().isEmpty();
        if(commentExist)
            remarkView.setCommentValue(questionItem.getCommentValue());
        // Read-only questions get no click handler and lose the panel's edit button, so the remark
        // can't be opened from here.
        if(!readOnly)
        {
            remarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remarkClicked();
                }
            });
        }
        else
            remarkView.removeRemarkButton();

        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Unlike the V3 button, the V4 panel sits under the input control, with an 8dp top margin.
        lp.addRule(BELOW, ID_CONTROL);
        lp.topMargin = SwingConvert.dpValueOf(8, getContext());
        remarkView.setLayoutParams(lp);
        addView(remarkView);

        // Sets the panel icon from the current comment without committing anything.
        editionDidFinish(false);
    }

    private void remarkClicked()
    {
        // The editor is created once and reused. The three readOnly-derived flags make it editable
        // only for editable questions.
        if(controlEdition == null)
        {
            controlEdition = new SwingControlEdition(SwingLanguage.getInstance().getTextWithKey(
                                        "SwingInvestigationQuestionView_Remark", SwingLanguageKeys.App_Note),
                                    SwingControlEditionModeType.TextViewMultiLine, true, !readOnly, !readOnly, readOnly, appliData.getShell().getShellMainView(), uiTheme);
            controlEdition.setListener(this);
        }


        // The editor is reloaded with the stored comment on each open, so text from a cancelled
        // edit does not reappear.
        controlEdition.setValue(questionItem.getCommentValue());
        // Marks the next editionDidFinish as the end of a remark edit. Must be set before
        // showEdition in case the finish callback arrives early.
        remarkEditing = true;
        controlEdition.showEdition();
    }

    @Override
    public void editionDidFinish(boolean commit)
    {
        // This view is also registered as the edition listener of the text box, multiline, combo,
        // numeric and date controls. The comment is taken from controlEdition only when commit is
        // true and the call ends a remark edit.
        super.editionDidFinish(commit);
        // The flag is read and cleared at once, so one remark edit can commit at most once. A
        // later commit from a control's own editor cannot overwrite the comment.
        boolean remarkDone = remarkEditing;
        remarkEditing = false;

        if(SwingMobileApplication.swingV4)
        {
            if (remarkView != null)
            {
                if(commit && remarkDone && controlEdition != null)
                {
                    questionItem.setCommentValue(controlEdition.getValue());
                    remarkView.setCommentValue(questionItem.getCommentValue());
                }
                // The icon is refreshed on every finish, whether committed or not and whoever sent
                // it.
                boolean commentExist = questionItem.getCommentValue() != null && !questionItem.getCommentValue().isEmpty();
                remarkView.updateRemarkIcon(commentExist);
            }
        }
        else
        {
            if(btRemark != null)
            {
                if(commit && remarkDone && controlEdition != null)
                {
                    questionItem.setCommentValue(controlEdition.getValue());
                }

                // Non-empty means at least one character. Null and "" both show the empty image.
                if(questionItem.getCommentValue() != null && questionItem.getCommentValue().length() > 0)
                    btRemark.setBackgroundDrawable(uiTheme.themeImageDrawable("InvestigationButtonRemarkFilled"));
                else
                    btRemark.setBackgroundDrawable(uiTheme.themeImageDrawable("InvestigationButtonRemarkEmpty"));
            }
        }
    }

    /**
     * Controls creation
     */
    private SwingTextBox initNewTextBox()
    {
        SwingTextBox tb = new SwingTextBox(getContext(), appliData);
        // Full width, with a fixed 32dp height that the constructor keeps. The same applies to the
        // combo, numeric and date controls.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(32, getContext()));
        tb.setLayoutParams(lp);
        tb.setOnClickListener(this);
        tb.setControlEditionListener(this);
        // Text is capped at 65535 characters.
        tb.getControlProperties().setMaxTextLength(65535);

        // The translated default is only a starting value. A saved answer on the item replaces it
        // in the constructor.
        tb.getControlProperties().setValue(appliData.getTranslator().getTranslatedString(questionItem.getDefaultValue()));
        return tb;
    }

    private SwingTextBoxMultiline initNewTextBoxMultiline()
    {
        // No layout params are set, so the constructor's match-parent, wrap-content fallback
        // applies unless the control sets its own.
        SwingTextBoxMultiline tbml = new SwingTextBoxMultiline(getContext(), appliData.getShell().getShellMainView(), uiTheme);
        tbml.setOnClickListener(this);
        tbml.setControlEditionListener(this);
        tbml.getControlProperties().setMaxTextLength(65535);

        tbml.getControlProperties().setValue(appliData.getTranslator().getTranslatedString(questionItem.getDefaultValue()));
        return tbml;
    }

    private SwingComboBox initNewComboBox()
    {
        SwingComboBox cb = new SwingComboBox(getContext(), appliData.getShell().getShellMainView(), uiTheme);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(32, getContext()));
        cb.setLayoutParams(lp);
        cb.setOnClickListener(this);
        cb.setControlEditionListener(this);

        // The XML config, when present, is applied before the items taken from the default value
        // are added.
        String xml = questionItem.getXmlData();
        if(xml != null && questionItem.getXmlData().length() > 0)
        {
            SwingComboBoxConfig comboboxConf = new SwingComboBoxConfig(getContext(), appliData, questionItem.getXmlData(), appliData.getTranslator(), appliData.getDatabase());
            comboboxConf.applyConfig(cb, null);
        }

        // The default value is a query if, once lowercased, it starts with "select", contains
        // "from", and has a comma between the two. For example, "select code, name from t" gives
        // select 0, comma 11, from 19 and is run as a query, while "select code from t" has no
        // comma and is split as a list.
        String lowerRequest = SwingStringEx.toLower(questionItem.getDefaultValue());
        int iIndexSelect = SwingStringEx.indexOf("select", lowerRequest);
        int iIndexFrom = SwingStringEx.indexOf("from", lowerRequest);
        int iIndexComma = SwingStringEx.indexOf(",", lowerRequest);

        if(iIndexSelect==0 && iIndexFrom!=-1 && iIndexComma>iIndexSelect && iIndexComma<iIndexFrom)
        {
            SwingDatabaseQuery query = null;
            try
            {
                // The test above uses the untranslated text, but the query executed is the
                // translated one.
                query = appliData.getDatabase().databaseQueryFactoryWithQuery(appliData.getTranslator().getTranslatedString(questionItem.getDefaultValue()));
                // Each row adds one item from columns 0 and 1, in that order. The query must
                // therefore return at least two columns.
                while(query.fetchQuery())
                    cb.getItems().addItem(query.fieldValueAsStringAtIndex(0), query.fieldValueAsStringAtIndex(1));
                cb.refreshCollectionDisplay();
            }
            catch (Exception e)
            {
                // A failing query is reported in a message box. The combo keeps whatever items
                // were added before the failure.
                SwingMessageBox.showInfoMessage(SwingDebug.getExceptionShortMsg(e), appliData.getActivity(), false);
            }
            finally
            {
                // query is still null if the factory threw, so only a query that was created gets
                // closed and deallocated.
                if(query != null)
                {
                    query.closeQuery();
                    query.dealloc();
                }
            }
        }
        else
        {
            String defaultValue=null;
            // Otherwise the default is a '|' list where a leading '*' marks the selection. For
            // example, "A|*B|C" gives items A, B, C, each with its translated text in both fields,
            // and selects the translated B.
            String[] splitResult = SwingStringEx.split(questionItem.getDefaultValue(), "\\|");
            for(String value:splitResult)
            {
                boolean selected = SwingStringEx.startsWith("*", value);
                if(selected)
                    value = SwingStringEx.substring(value, 1);
                // With several starred entries, the last one wins because defaultValue is
                // overwritten on each.
                if(selected)defaultValue = appliData.getTranslator().getTranslatedString(value);
                String translated = appliData.getTranslator().getTranslatedString(value);
                cb.getItems().addItem(translated, translated);
            }
            cb.refreshCollectionDisplay();
            // Without a star, the combo's value is left as it was set by the config.
            if(defaultValue != null)cb.getControlProperties().setValue(defaultValue);
        }
        return cb;
    }

    private SwingNumericUpDown initNewNumericUpDown()
    {
        SwingNumericUpDown nud = new SwingNumericUpDown(getContext(), appliData.getShell().getShellMainView(), uiTheme);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(32, getContext()));
        nud.setLayoutParams(lp);
        nud.setOnClickListener(this);
        nud.setControlEditionListener(this);
        // Range or format settings come only from the XML config. The translated default is set
        // after it.
        if(questionItem.getXmlData() != null && questionItem.getXmlData().length() > 0)
        {
            SwingNumericUpDownConfig numUpDown = new SwingNumericUpDownConfig(getContext(), questionItem.getXmlData(), appliData.getTranslator(), uiTheme);
            numUpDown.applyConfig(nud, null);
        }
        nud.getControlProperties().setValue(appliData.getTranslator().getTranslatedString(questionItem.getDefaultValue()));
        return nud;
    }

    private SwingCheckBoxGroup initNewCheckBox()
    {
        // Multi-selection group. Its value is one flag per item, joined by '|'.
        SwingCheckBoxGroup cbg = new SwingCheckBoxGroup(getContext(), uiTheme);
        cbg.setMultiSelection(true);

        // "A|*B" produces items A and B with the value "0|1". A null default gives no items and an
        // empty value.
        SwingStringEx cbgDefaultValue = new SwingStringEx();
        if(questionItem.getDefaultValue() != null)
        {
            String[] splitResult = SwingStringEx.split(questionItem.getDefaultValue(), "\\|");
            for(String value:splitResult)
            {
                boolean selected = SwingStringEx.startsWith("*", value);
                if(selected)
                    value = SwingStringEx.substring(value, 1);
                if(cbgDefaultValue.length() > 0)cbgDefaultValue.innerAppend("|");
                cbgDefaultValue.innerAppend(selected?"1":"0");
                String translated = appliData.getTranslator().getTranslatedString(value);
                cbg.addItem(translated, translated);
            }
        }
        cbg.refreshCollectionDisplay();
        cbg.getControlProperties().setValue(cbgDefaultValue.getText().toString());
        return cbg;
    }

    private SwingCheckBoxGroupV4 initNewCheckBoxV4()
    {
        // Same parsing as initNewCheckBox, but with no refreshCollectionDisplay call.
        SwingCheckBoxGroupV4 cbgV4 = new SwingCheckBoxGroupV4(appliData);

        SwingStringEx cbgDefaultValue = new SwingStringEx();
        if(questionItem.getDefaultValue() != null)
        {
            String[] splitResult = SwingStringEx.split(questionItem.getDefaultValue(), "\\|");
            for(String value:splitResult)
            {
                boolean isChecked = value.startsWith("*");
                if(isChecked)
                    value = SwingStringEx.substring(value, 1);

                if(cbgDefaultValue.length() > 0)
                    cbgDefaultValue.innerAppend("|");
                // The V4 group marks an unchecked item with "-1" instead of "0". "A|*B" gives
                // "-1|1".
                cbgDefaultValue.innerAppend(isChecked ? "1" : "-1");

                String translat = appliData.getTranslator().getTranslatedString(value);
                cbgV4.addItem(translat, translat);
            }
        }
        cbgV4.getControlProperties().setValue(cbgDefaultValue.getText().toString());
        return cbgV4;
    }

    private SwingImageEditor initNewImageEditor()
    {
        int width, height;
        // The size comes from theme parameters in dp, defaulting to "200" wide and "266" high. The
        // editor is aligned to the left edge.
        width = uiTheme.getParameterAsDpValue("Investigation", "Questions.ImageEditorWidth", "200");
        height = uiTheme.getParameterAsDpValue("Investigation", "Questions.ImageEditorHeight", "266");

        SwingImageEditor imgE = new SwingImageEditor(appliData);
        LayoutParams lp = new LayoutParams(width, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        imgE.setLayoutParams(lp);
        // No default value is set. The editor starts empty unless the item holds an image, which
        // the constructor pushes in.
        if(questionItem.getXmlData() != null && questionItem.getXmlData().length() > 0)
        {
            SwingImageEditorConfig imageEdit = new SwingImageEditorConfig(questionItem.getXmlData());
            imageEdit.applyConfig(imgE);
        }
        return imgE;
    }

    private SwingDateTimePicker initNewDateTimePicker()
    {
        // The date or time arrives as the translated default text. How it is parsed is up to the
        // control.
        SwingDateTimePicker dateTimePicker = new SwingDateTimePicker(getContext(), appliData.getShell().getShellMainView(), uiTheme);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, SwingConvert.dpValueOf(32, getContext()));
        dateTimePicker.setLayoutParams(lp);
        dateTimePicker.setOnClickListener(this);
        dateTimePicker.setControlEditionListener(this);
        dateTimePicker.getControlProperties().setValue(appliData.getTranslator().getTranslatedString(questionItem.getDefaultValue()));
        return dateTimePicker;
    }

    private SwingSignature initNewSignature()
    {
        int width, height;
        // Theme size in dp, defaulting to "200" by "120", aligned left. The signature takes no
        // default value and no edition listener; changes reach the item only through the
        // value-changed event.
        width = uiTheme.getParameterAsDpValue("Investigation", "Questions.SignatureWidth", "200");
        height = uiTheme.getParameterAsDpValue("Investigation", "Questions.SignatureHeight", "120");
        SwingSignature sig = new SwingSignature(getContext(), appliData.getShell().getShellMainView(), uiTheme);
        LayoutParams lp = new LayoutParams(width, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        sig.setLayoutParams(lp);
        return sig;
    }

    private SwingControlInterface initNewRadioButtonV4(boolean isList)
    {
        // isList is true for RadioButtonList and false for RadioButton. Both share this parsing.
        SwingRadioButtonGroupV4 rbg = new SwingRadioButtonGroupV4(uiTheme, appliData.getActivity(), isList);
        String defValueRB = null;

        String[] splitResult = SwingStringEx.split(questionItem.getDefaultValue(), "\\|");
        int cpt = 0;
        for(String value:splitResult)
        {
            boolean selected = SwingStringEx.startsWith("*", value);
            if(selected)
                value = SwingStringEx.substring(value, 1);
            // Keys are 1-based positions as strings. "Yes|*No" adds ("1", Yes) and ("2", No) and
            // selects "2".
            cpt++;
            String key = SwingConvert.integerToString(cpt);
            if(selected)defValueRB = key;
            String translat = appliData.getTranslator().getTranslatedString(value);
            rbg.getItems().addItem(key, translat);
        }
        // An extra "no answer" entry with key "-1" is always appended after the parsed items.
        rbg.getItems().addItem("-1", SwingLanguage.getInstance().getTextWithKey("", SwingLanguageKeys.App_NoAnswer));

        // With no starred entry, the "no answer" entry is selected.
        if(defValueRB == null)
            defValueRB = "-1";

        // The buttons are built after every item, the extra entry included, and the value is set
        // after the buttons so that it can select one of them.
        rbg.initButtons();
        rbg.getControlProperties().setValue(defValueRB);

        return rbg;
    }

    private SwingRadioButton initNewRadioButton()
    {
        SwingRadioButton rb = new SwingRadioButton(getContext(), uiTheme);
        // Same keys as the V4 group, but with no "no answer" entry. With no star, the value is
        // left unset.
        String defValueRB = null;

        String[] splitResult = SwingStringEx.split(questionItem.getDefaultValue(), "\\|");
        int cpt = 0;
        for(String value:splitResult)
        {
            boolean selected = SwingStringEx.startsWith("*", value);
            if(selected)
                value = SwingStringEx.substring(value, 1);
            cpt++;
            String key = SwingConvert.integerToString(cpt);
            if(selected)defValueRB = key;
            String translat = appliData.getTranslator().getTranslatedString(value);
            rb.getItems().addItem(key, translat);
        }
        rb.refreshCollectionDisplay();
        if(defValueRB != null)rb.getControlProperties().setValue(defValueRB);
        return rb;
    }

    private SwingCheckBoxGroup initNewRadioButtonList()
    {
        // RadioButtonList in non-V4 mode is a single-selection checkbox group.
        SwingCheckBoxGroup cbg = new SwingCheckBoxGroup(getContext(), uiTheme);
        cbg.setMultiSelection(false);

        SwingStringEx cbgDefaultValue = new SwingStringEx();
        String[] splitResult = SwingStringEx.split(questionItem.getDefaultValue(), "\\|");
        for(String value:splitResult)
        {
            boolean selected = SwingStringEx.startsWith("*", value);
            if(selected)
                value = SwingStringEx.substring(value, 1);
            if(cbgDefaultValue.length()>0)cbgDefaultValue.innerAppend("|");
            // The flag string has the same form as the multi-select group: "*A|B" gives "1|0".
            // Unlike initNewCheckBox, there is no null check on the default.
            cbgDefaultValue.innerAppend(selected?"1":"0");
            String translated = appliData.getTranslator().getTranslatedString(value);
            cbg.addItem(translated, translated);
        }
        cbg.refreshCollectionDisplay();
        cbg.getControlProperties().setValue(cbgDefaultValue.getText().toString());
        return cbg;
    }

    private SwingLabel initNewLabel()
    {
        // A Label question shows its translated default value as its text. The item's label is not
        // used here.
        SwingLabel cLabel = new SwingLabel(getContext(), uiTheme, appliData);
        cLabel.setOnClickListener(this);

        cLabel.getControlProperties().setValue(appliData.getTranslator().getTranslatedString(questionItem.getDefaultValue()));

        // The line count is not known before layout, so the label wraps its content.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cLabel.setLayoutParams(lp);

        return cLabel;
    }

    private SwingSeparator initNewSeparator()
    {
        // The separator shows the item's translated label, since no header is built for this type.
        SwingSeparator separator = new SwingSeparator(getContext());
        separator.setText(appliData.getTranslator().getTranslatedString(questionItem.getLabel()));
        return separator;
    }

    private SwingButton initNewButton()
    {
        // The button height is a theme parameter in dp, defaulting to "48".
        int btHeight = uiTheme.getParameterAsDpValue("Investigation", "Questions.ButtonHeight", "48");
        SwingButton btn = new SwingButton(getContext(), uiTheme, appliData.getApplication(), appliData);
        if(questionItem.getXmlData() != null && questionItem.getXmlData().length() > 0)
        {
            SwingButtonConfig buttonConf = new SwingButtonConfig(getContext(), questionItem.getXmlData(), uiTheme);
            buttonConf.applyConfig(btn);
        }

        // Text and black colour are set after the XML config, so they take precedence over any the
        // config sets.
        btn.setText(appliData.getTranslator().getTranslatedString(questionItem.getLabel()));
        btn.setTextColor(Color.BLACK);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, btHeight);
        lp.addRule(CENTER_IN_PARENT);
        btn.setLayoutParams(lp);

        // 14dp of padding on every side.
        int pad=SwingConvert.dpValueOf(14,getContext());
        btn.setPadding(pad, pad, pad, pad);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            btn.setGravity(Gravity.CENTER);

        }
        else
        {
            btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            btn.setGravity(Gravity.CENTER);
        }
        // A click is treated as a value change: the item stores the button's value and scenarios
        // are re-tested.
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                buttonDidClick();
            }
        });

        return btn;
    }

    private SwingImageSelect initNewImageSelect(boolean bMulti)
    {
        // A fixed 90dp height, with the raw default value handed to the control to interpret.
        int cDimen = SwingConvert.dpValueOf(90,getContext());
        SwingImageSelect si = new SwingImageSelect(getContext(), bMulti, questionItem.getDefaultValue(), uiTheme);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, cDimen);
        si.setLayoutParams(lp);
        return si;
    }

    /**
     * Control value Changed
     */
    private void buttonDidClick()
    {
        // Routed through the same path as any other value change.
        controlValueDidChange();
    }

    private void controlValueDidChange()
    {
        // During construction the item and control are already synced by the constructor, so
        // nothing is written back.
        if(!isInit)
        {
            // Signature and ImageEditor answers are images, so the image is stored. Every other
            // type stores the value string.
            if(questionItem.getInputControlType() == SwingInputControlType.Signature || questionItem.getInputControlType() == SwingInputControlType.ImageEditor)
                questionItem.setQuestionImage(questionItem.getSwControl().getControlProperties().getImage());
            else
                questionItem.setQuestionValue(questionItem.getSwControl().getControlProperties().getValue());
        }

        if(questionItem.isContainsScenario())
        {
            // The flag is false only for the initial test from the constructor and true for user
            // changes. The result only switches the node button's image.
            if(questionItem.testScenarios(!isInit))
                showHideNodeButton(true);
            else
                showHideNodeButton(false);
        }
    }
}
