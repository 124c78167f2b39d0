/*
 * Builds an Android panel for one search criterion: a button that toggles whether the criterion is
 * active, a label, an operator button for field criteria, and one input control chosen by the
 * criterion's input-control type. Construction reads the criterion's defaults to fill the control
 * and set the starting activation. After that, any edit in the control switches activation on
 * through a value-changed callback. Clicks on the operator button step through the comparison
 * operators and skip those the field's data type does not accept. Callers read the state back as
 * strings through getFilterValue, getOperatorType and isCriteriaActive, and can snapshot and
 * restore it with backupCriteria and rollbackCriteria.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchMultiCriteria;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.Callable;

import telroRo.swingCheckBox.forms.SwingCheckBox;
import telroRo.swingComboBox.classes.SwingComboBoxSelectionModeType;
import telroRo.swingComboBox.forms.SwingComboBox;
import telroRo.swingDateTimePicker.forms.SwingDateTimePicker;
import telroRo.swingNumericUpDown.forms.SwingNumericUpDown;
import telroRo.swingTextBox.forms.SwingTextBox;

import swingMain.classes.SwingAppliData;

import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchCriteriaType;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQueryCriteria;
import oblaVex.swingUniSearch.swingUniSearchQuery.SwingUniSearchQuerySelListItem;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * The view is both the container and the owner of its child controls. The criteria object passed
 * in is only read here; activation and operator are kept in this view's fields and are not written
 * back to it.
 */
public class SwingUniSearchCriteriaView extends RelativeLayout
{
    //Constantes
    private final static int ID_BT_ACTIVATION = 1;
    /**
     * These are view IDs used as anchors in the RelativeLayout rules below. Each child that
     * another child is positioned against needs a distinct ID within this layout.
     */
    private final static int ID_BT_OPERATOR = 2;
    private final static int ID_LABEL = 3;
    private final static int ID_INPUT_CONTROL = 4;

    /**
     * Supplies the theme images, translator, shell main view, database connection and activity
     * used while building and filling the controls.
     */
    private SwingAppliData appliData;

    private SwingUniSearchQueryCriteria criteria;

    /**
     * Starts false, which matches the inactive icon set in initDisplay. Change it only through
     * changeCriteriaActivation so the button icon stays in step.
     */
    private boolean isCriteriaActive;
    /**
     * Copied from the criterion only when its type is FIELD, so it stays null for other criteria
     * until changeCriteriaOperator is called.
     */
    private SwingComparisonOperatorType operatorType;

    private ImageButton btCriteriaActivation;
    private ImageButton btOperator;
    /**
     * The concrete class depends on the criterion's input-control type, and the methods below cast
     * it back by switching on that same type. It stays null when the type matches no case.
     */
    private View inputControl;

    /**
     * Null until backupCriteria runs. While it is null, rollbackCriteria does nothing.
     */
    SwingUniSearchCriteria criteriaBackup;

    //Initialisation
    public SwingUniSearchCriteriaView(Context context, SwingAppliData appliData, SwingUniSearchQueryCriteria criteria)
    {
        super(context);
        this.appliData = appliData;
        this.criteria = criteria;
        // Runs last because initDisplay reads appliData and criteria from the fields set just
        // above.
        this.initDisplay();
    }

    //region Property
    //Propriété : Criteria
    public SwingUniSearchQueryCriteria getCriteria()
    {
        return criteria;
    }

    //Propriété : InputControl
    public View getInputControl()
    {
        return this.inputControl;
    }
    //Propriété : OperatorType
    public SwingComparisonOperatorType getOperatorType()
    {
        return this.operatorType;
    }
    //Propriété : FilterValue
    public String getFilterValue()
    {
        // Returns the control's value converted to text. The result can be null, for example when
        // there is no input control or the numeric data type is neither Integer nor Double.
        return this.filterValue();
    }

    //Propriété : IsCriteriaActive
    public boolean isCriteriaActive()
    {
        return this.isCriteriaActive;
    }
    //endregion

    public void backupCriteria()
    {
        // Each call replaces the previous snapshot, so only one level of undo is kept.
        this.criteriaBackup = new SwingUniSearchCriteria();
        this.criteriaBackup.setFilterValue(this.getFilterValue());
        this.criteriaBackup.setActive(this.isCriteriaActive());
        this.criteriaBackup.setOperatorType(this.getOperatorType());
    }

    public void rollbackCriteria()
    {
        if (this.criteriaBackup != null)
        {
            // The value is restored before the activation. If setting the value fires the
            // control's value-changed event, controlValueDidChange turns activation on, and
            // restoring activation afterwards overrides that.
            this.changeCriteriaFilterValue(this.criteriaBackup.getFilterValue());
            this.changeCriteriaActivation(this.criteriaBackup.isActive());
            this.changeCriteriaOperator(this.criteriaBackup.getOperatorType());
        }
    }

    //region Inits

    //Configuration de l'affichage
    private void initDisplay()
    {
        // A single LayoutParams variable is reused, and a fresh instance is assigned for each
        // child before its rules are added.
        RelativeLayout.LayoutParams lp;
        TextView lblLabel;

        //Container : Criteria
        {
            ShapeDrawable roundShape;
            // RoundRectShape expects eight radii, an x and y pair for each of the four corners;
            // all of them get the same 12-pixel value.
            float radiusArray[] = new float[8];

            for (int c = 0; c < 8; c++)
            radiusArray[c] = 12.0f;

            roundShape =
                    new ShapeDrawable
                            (
                                    new RoundRectShape(radiusArray, null, null)
                            );
            // The outline is drawn as a 2dp anti-aliased grey stroke with no fill, so only the
            // border of the panel is painted.
            roundShape.getPaint().setAntiAlias(true);
            roundShape.getPaint().setStyle(Paint.Style.STROKE);
            roundShape.getPaint().setStrokeWidth(SwingConvert.dpValueOf(2, this.getContext()));
            roundShape.getPaint().setColor(Color.argb(255, 150, 150, 150));
            this.setBackgroundDrawable(roundShape);
            // A 10dp padding on every side keeps the children off the drawn outline.
            int padding = SwingConvert.dpValueOf(10, this.getContext());
            this.setPadding(padding, padding, padding, padding);
        }

        //BTActivation
        {
            this.btCriteriaActivation = new ImageButton(this.getContext());
            this.btCriteriaActivation.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.btCriteriaActivation.setId(ID_BT_ACTIVATION);
            // A fixed 50dp square anchored at the top-left corner. The label and the operator
            // button are positioned relative to this button.
            lp =
                    new RelativeLayout.LayoutParams
                            (
                                    SwingConvert.dpValueOf(50, this.getContext()), SwingConvert.dpValueOf(50, this.getContext())
                            );
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.rightMargin = SwingConvert.dpValueOf(10, this.getContext());
            this.btCriteriaActivation.setLayoutParams(lp);
            // Starts with the inactive icon, matching the false default of isCriteriaActive.
            this.btCriteriaActivation.setImageDrawable(this.appliData.getUITheme().themeImageDrawable("UniSearchIconInactive"));
            // Removing the button background leaves only the themed image visible.
            this.btCriteriaActivation.setBackgroundDrawable(null);
            this.btCriteriaActivation.setOnClickListener(new btCriteriaActivationClickListener());
            this.addView(this.btCriteriaActivation);
        }
        //LblLabel
        {
            lblLabel =
                    new TextView
                            (
                                    this.getContext(), null, android.R.attr.itemTextAppearance
                            );
            lblLabel.setId(ID_LABEL);
            lp =
                    new RelativeLayout.LayoutParams
                            (
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Aligning both top and bottom to the activation button gives the label the button's
            // height, so CENTER_VERTICAL centres the text beside the button.
            lp.addRule(RelativeLayout.ALIGN_TOP, ID_BT_ACTIVATION);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BT_ACTIVATION);
            lp.addRule(RelativeLayout.RIGHT_OF, ID_BT_ACTIVATION);
            lblLabel.setLayoutParams(lp);
            lblLabel.setTextColor(Color.BLACK);
            lblLabel.setGravity(Gravity.CENTER_VERTICAL);
            String labelTxt = "";
            // A non-empty language key takes priority over the criterion name. Either text is then
            // passed through the translator.
            if (criteria.getLanguageKey() != null && criteria.getLanguageKey().length() > 0)
            {
                labelTxt = SwingLanguage.getInstance().getTextWithKey(criteria.getLanguageKey());
            }
            else
            {
                labelTxt = criteria.getCriteriaName();
            }
            lblLabel.setText(this.appliData.getTranslator().getTranslatedString(labelTxt));
            this.addView(lblLabel);
        }
        //BTOperator
        if (criteria.getCriteriaType() == SwingUniSearchCriteriaType.FIELD)
        {
            // Only FIELD criteria get an operator button. For other types btOperator stays null
            // and the input control is placed under the label instead.
            this.btOperator = new ImageButton(this.getContext());
            this.btOperator.setId(ID_BT_OPERATOR);
            this.btOperator.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lp =
                    new RelativeLayout.LayoutParams
                            (
                                    SwingConvert.dpValueOf(50, this.getContext()),
                                    SwingConvert.dpValueOf(50, this.getContext())
                            );
            lp.addRule(RelativeLayout.BELOW, ID_BT_ACTIVATION);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.rightMargin = SwingConvert.dpValueOf(10, this.getContext());
            this.btOperator.setLayoutParams(lp);
            // The Equals image is only a starting image; setOperatorIcon replaces it whenever the
            // criterion's operator maps to an image key.
            this.btOperator.setImageDrawable(this.appliData.getUITheme().themeImageDrawable("UniSearchIconOperatorEquals"));
            this.btOperator.setBackgroundDrawable(null);
            this.btOperator.setOnClickListener(new btOperatorClickListener());
            this.operatorType = criteria.getOperatorType();
            this.setOperatorIcon();
            this.addView(this.btOperator);
        }
        //Inputs
        switch (criteria.getInputControlType())
        {
            // Each case creates its control, registers the change callback, copies the label text
            // as the control's description, applies the translated default value, and then gives
            // the control its ID and layout. The placement depends on whether an operator button
            // exists.
            case CheckBox:
            {
                this.inputControl = new SwingCheckBox(this.appliData);
                final SwingCheckBox checkBox = (SwingCheckBox) this.inputControl;
                // Any value change in the control marks the criterion active through
                // controlValueDidChange.
                checkBox.getValueChangedEventManager().addTarget(new Callable<Object>()
                {
                    @Override
                    public Object call() throws
                            Exception
                    {
                        controlValueDidChange();
                        return (null);
                    }
                });
                checkBox.getControlProperties().setDescription(lblLabel.getText().toString());
                // A null or empty default leaves the checkbox in its initial state and the
                // activation at false.
                if (criteria.getDefaultFilterValue() != null && criteria.getDefaultFilterValue().length() > 0)
                {
                    // The default is translated first, so the checkbox state is derived from the
                    // translated text and not from the raw default.
                    String booleanValue = this.appliData.getTranslator().getTranslatedString(criteria.getDefaultFilterValue());
                    checkBox.setChecked(SwingConvert.stringToBoolean(booleanValue));

                    // Example: if active-by-default is true and the translated value is "", the
                    // result is true when inactive-if-empty is false, and false when
                    // inactive-if-empty is true. A non-empty translated value gives the
                    // active-by-default flag itself.
                    this.changeCriteriaActivation
                            (
                                    criteria.isActiveByDefault() &&
                                            (
                                                    booleanValue.length() > 0 ||
                                                            (
                                                                    booleanValue.length() == 0 && criteria.isInactiveIfEmptyDefaultValue() == false)
                                            )
                            );
                }
                checkBox.setId(ID_INPUT_CONTROL);
                lp =
                        new RelativeLayout.LayoutParams
                                (
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        SwingConvert.dpValueOf(45, this.getContext())
                                );
                // With an operator button the control sits to its right at the same height;
                // without one it starts under the label, aligned to the label's left edge.
                if (criteria.getCriteriaType() == SwingUniSearchCriteriaType.FIELD)
                {
                    lp.addRule(RelativeLayout.ALIGN_TOP, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.RIGHT_OF, ID_BT_OPERATOR);
                }
                else
                {
                    lp.addRule(RelativeLayout.BELOW, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, ID_LABEL);
                }
                this.inputControl.setLayoutParams(lp);
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                this.addView(this.inputControl);
                break;
            }
            case TextBox:
            {
                // A free-text input that spans the remaining width, using MATCH_PARENT.
                this.inputControl = new SwingTextBox(this.getContext(), this.appliData);
                final SwingTextBox TxtInput = (SwingTextBox) this.inputControl;
                TxtInput.getValueChangedEventManager().addTarget(new Callable<Object>()
                {
                    @Override
                    public Object call() throws
                            Exception
                    {
                        controlValueDidChange();
                        return (null);
                    }
                });
                TxtInput.getControlProperties().setDescription(lblLabel.getText().toString());
                if (criteria.getDefaultFilterValue() != null && criteria.getDefaultFilterValue().length() > 0)
                {
                    String txtValue = this.appliData.getTranslator().getTranslatedString(criteria.getDefaultFilterValue());
                    // The translated default is shown as the initial text, before activation is
                    // computed by the same rule as for the checkbox.
                    TxtInput.setText(txtValue);

                    this.changeCriteriaActivation
                            (
                                criteria.isActiveByDefault() &&
                                (
                                    txtValue.length() > 0 ||
                                     (txtValue.length() == 0 && criteria.isInactiveIfEmptyDefaultValue() == false)
                                )
                            );

                }
                TxtInput.setId(ID_INPUT_CONTROL);
                lp =
                        new RelativeLayout.LayoutParams
                                (
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        SwingConvert.dpValueOf(45, this.getContext())
                                );
                if (criteria.getCriteriaType() == SwingUniSearchCriteriaType.FIELD)
                {
                    lp.addRule(RelativeLayout.ALIGN_TOP, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.RIGHT_OF, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM);
                }
                else
                {
                    lp.addRule(RelativeLayout.BELOW, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                this.inputControl.setLayoutParams(lp);
                TxtInput.setGravity(Gravity.CENTER_VERTICAL);
                this.addView(this.inputControl);
                break;
            }
            case NumericUpDown:
            {
                // The numeric, date and combo controls also receive the shell main view and the
                // theme from appliData.
                this.inputControl = new SwingNumericUpDown(this.getContext(), this.appliData.getShell().getShellMainView(), this.appliData.getUITheme());
                final SwingNumericUpDown NudInput = (SwingNumericUpDown) this.inputControl;
                NudInput.getValueChangedEventManager().addTarget(new Callable<Object>()
                {
                    @Override
                    public Object call() throws
                            Exception
                    {
                        controlValueDidChange();
                        return (null);
                    }
                });
                // Decimals are shown only for Double fields; Integer fields keep whole-number
                // display.
                if (criteria.getFieldDataType() == SwingDbDataType.Double)
                    NudInput.setShowDecimal(true);
                NudInput.getControlProperties().setDescription(lblLabel.getText().toString());
                if (criteria.getDefaultFilterValue() != null && criteria.getDefaultFilterValue().length() > 0)
                {
                    String txtValue = this.appliData.getTranslator().getTranslatedString(criteria.getDefaultFilterValue());

                    // The number is parsed from the translated text, and the control receives a
                    // null value when the text is empty.
                    Double numValue = null;
                    if (criteria.getDefaultFilterValue().length() > 0)
                    {
                        numValue = SwingConvert.stringToDouble(txtValue);
                    }
                    NudInput.setValue(numValue);

                    this.changeCriteriaActivation
                            (
                                    criteria.isActiveByDefault() &&
                                            (
                                                    txtValue.length() > 0 ||
                                                            (
                                                                    txtValue.length() == 0 && criteria.isInactiveIfEmptyDefaultValue() == false)
                                            )
                            );

                }
                // Height is WRAP_CONTENT here, unlike the fixed 45dp used for the other controls.
                NudInput.setId(ID_INPUT_CONTROL);
                lp =
                        new RelativeLayout.LayoutParams
                                (
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT
                                );
                if (criteria.getCriteriaType() == SwingUniSearchCriteriaType.FIELD)
                {
                    lp.addRule(RelativeLayout.ALIGN_TOP, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.RIGHT_OF, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else
                {
                    lp.addRule(RelativeLayout.BELOW, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                this.inputControl.setLayoutParams(lp);
                NudInput.setGravity(Gravity.CENTER_VERTICAL);
                this.addView(this.inputControl);
                break;
            }
            case DateTimePicker:
            {
                // Date values are parsed from and written to strings through SwingConvert, both
                // here and in changeCriteriaFilterValue and filterValue.
                this.inputControl = new SwingDateTimePicker
                        (
                                this.getContext(),
                                this.appliData.getShell().getShellMainView(),
                                this.appliData.getUITheme()
                        );

                final SwingDateTimePicker DtpInput = (SwingDateTimePicker) this.inputControl;
                DtpInput.getValueChangedEventManager().addTarget(new Callable<Object>()
                {
                    @Override
                    public Object call() throws
                            Exception
                    {
                        controlValueDidChange();
                        return (null);
                    }
                });
                DtpInput.getControlProperties().setDescription(lblLabel.getText().toString());
                if (criteria.getDefaultFilterValue() != null && criteria.getDefaultFilterValue().length() > 0)
                {
                    // If translating or parsing throws, the stack trace is printed and the
                    // activation is left unchanged, because changeCriteriaActivation comes after
                    // the parse inside the same try.
                    try
                    {
                        String dtValue = this.appliData.getTranslator().getTranslatedString(criteria.getDefaultFilterValue());

                        Date dateTime = SwingConvert.stringToDateTime(dtValue);

                        DtpInput.setDate(dateTime);
                        this.changeCriteriaActivation
                                (
                                        criteria.isActiveByDefault() &&
                                                (
                                                        dtValue.length() > 0 ||
                                                                (
                                                                        dtValue.length() == 0 && criteria.isInactiveIfEmptyDefaultValue() == false)
                                                        )
                                );
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                DtpInput.setId(ID_INPUT_CONTROL);
                lp =
                        new RelativeLayout.LayoutParams
                                (
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        SwingConvert.dpValueOf(45, this.getContext())
                                );
                if (criteria.getCriteriaType() == SwingUniSearchCriteriaType.FIELD)
                {
                    lp.addRule(RelativeLayout.ALIGN_TOP, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.RIGHT_OF, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else
                {
                    lp.addRule(RelativeLayout.BELOW, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                this.inputControl.setLayoutParams(lp);
                DtpInput.setGravity(Gravity.CENTER_VERTICAL);
                this.addView(this.inputControl);
                break;
            }
            case ComboBox:
            {
                this.inputControl = new SwingComboBox(this.getContext(), this.appliData.getShell().getShellMainView(), this.appliData.getUITheme());
                final SwingComboBox CboInput = (SwingComboBox) this.inputControl;
                // The combo box is switched to table-view selection mode before any items are
                // added.
                CboInput.setSelectionMode(SwingComboBoxSelectionModeType.TableView);

                CboInput.getValueChangedEventManager().addTarget(new Callable<Object>()
                {
                    @Override
                    public Object call() throws
                            Exception
                    {
                        controlValueDidChange();
                        return (null);
                    }
                });
                CboInput.getControlProperties().setDescription(lblLabel.getText().toString());
                // Items are loaded before the default is applied, so setSelectedValue is matched
                // against an already filled list.
                this.loadComboBoxItems();
                if (criteria.getDefaultFilterValue() != null && criteria.getDefaultFilterValue().length() > 0)
                {
                    String cboValue = this.appliData.getTranslator().getTranslatedString(criteria.getDefaultFilterValue());

                    // The translated default is used as the selected value, which is an item code
                    // and not a label.
                    CboInput.setSelectedValue(cboValue);

                    this.changeCriteriaActivation
                            (
                                    criteria.isActiveByDefault() &&
                                            (
                                                    cboValue.length() > 0 ||
                                                            (
                                                                    cboValue.length() == 0 && criteria.isInactiveIfEmptyDefaultValue() == false)
                                            )
                            );

                }
                CboInput.setId(ID_INPUT_CONTROL);
                lp =
                        new RelativeLayout.LayoutParams
                                (
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        SwingConvert.dpValueOf(45, this.getContext())
                                );
                if (criteria.getCriteriaType() == SwingUniSearchCriteriaType.FIELD)
                {
                    lp.addRule(RelativeLayout.ALIGN_TOP, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.RIGHT_OF, ID_BT_OPERATOR);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else
                {
                    lp.addRule(RelativeLayout.BELOW, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_LEFT, ID_LABEL);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                this.inputControl.setLayoutParams(lp);
                CboInput.setGravity(Gravity.CENTER_VERTICAL);
                this.addView(this.inputControl);
                break;
            }
            // Unmatched input-control types add no control, so inputControl stays null and
            // getFilterValue returns null.
            default:
            {
                break;
            }
        }
    }
    //endregion

    //region Methodes Publiques

    //Modification de l'activation du Criteria
    public void changeCriteriaActivation(boolean isCriteriaActive)
    {
        // The flag and the button image are updated together. The construction defaults, the
        // toggle button, control edits and rollback all go through this method.
        this.isCriteriaActive = isCriteriaActive;
        if (isCriteriaActive)
            this.btCriteriaActivation.setImageDrawable(this.appliData.getUITheme().themeImageDrawable("UniSearchIconActive"));
        else
            this.btCriteriaActivation.setImageDrawable(this.appliData.getUITheme().themeImageDrawable("UniSearchIconInactive"));
    }
    //Modification de l'operator du Criteria
    private void setOperatorIcon()
    {
        // An operator with no image key, including a null operator, keeps the current button
        // image.
        String codeImage = this.getCodeImageOperator(this.operatorType);
        if (codeImage != null)
            this.btOperator.setImageDrawable(this.appliData.getUITheme().themeImageDrawable(codeImage));
    }
    public void changeCriteriaOperator(SwingComparisonOperatorType operatorType)
    {
        // The operator is stored without checking it against isOperatorValid, unlike the cycling
        // done by the operator button.
        this.operatorType = operatorType;
        this.setOperatorIcon();
    }

    //Modification de la valeur du filtre
    public void changeCriteriaFilterValue(String filterValue)
    {
        // Converts the string back into the control's native value, using the same converters that
        // filterValue uses in the other direction.
        switch(criteria.getInputControlType())
        {
            case CheckBox:
            {
                SwingCheckBox checkBox = (SwingCheckBox) this.inputControl;
                // The string is converted with SwingConvert.stringToBoolean, the counterpart of
                // booleanToString in filterValue.
                checkBox.setChecked(SwingConvert.stringToBoolean(filterValue));
                break;
            }
            case TextBox:
            {
                SwingTextBox TxtInput = (SwingTextBox) this.inputControl;
                // The extra true argument is passed through to the text box's own setText
                // overload.
                TxtInput.setText(filterValue, true);
                break;
            }
            case NumericUpDown:
            {
                SwingNumericUpDown NudInput = (SwingNumericUpDown) this.inputControl;

                Double numValue = null;
                // An empty string clears the numeric control to null instead of being parsed.
                if (filterValue.length() > 0)
                {
                    numValue = SwingConvert.stringToDouble(filterValue);
                }
                NudInput.setValue(numValue);
                break;
            }
            case DateTimePicker:
            {
                // A string that fails to parse as a date prints a stack trace and leaves the
                // picker unchanged.
                try
                {
                    SwingDateTimePicker DtpInput = (SwingDateTimePicker) this.inputControl;
                    Date dateTime = SwingConvert.stringToDateTime(filterValue);
                    DtpInput.setDate(dateTime);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case ComboBox:
            {
                SwingComboBox CboInput = (SwingComboBox) this.inputControl;
                // The value is matched against item codes loaded by loadComboBoxItems.
                CboInput.setSelectedValue(filterValue);
                break;
            }
            default:
            {
                break;
            }
        }
    }
    //endregion

    //region Methodes Privees

    //Verification du comparison operator selon le type de donnée du champ
    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isOperatorValid()
    {
        // Decides whether the current operator fits the field's data type. Numbers and dates
        // accept equality, ordering and null tests; Text and Varchar accept equality, substring
        // matches and null tests; Bool accepts only equality and null tests; Blob accepts only
        // null tests; any other type accepts nothing.
        switch(this.criteria.getFieldDataType())
        {
            // Integer fields accept equality, ordering comparisons and the two null tests.
            case Integer:
                if (operatorType == SwingComparisonOperatorType.Equals ||
                    operatorType == SwingComparisonOperatorType.NotEquals ||
                    operatorType == SwingComparisonOperatorType.GreaterThan ||
                    operatorType == SwingComparisonOperatorType.GreaterThanOrEquals ||
                    operatorType == SwingComparisonOperatorType.LessThan ||
                    operatorType == SwingComparisonOperatorType.LessThanOrEquals ||

                    operatorType == SwingComparisonOperatorType.IsNull ||
                    operatorType == SwingComparisonOperatorType.IsNotNull)
                    return true;
                return false;
            // Double fields accept the same set of operators as Integer.
            case Double:
                if (operatorType == SwingComparisonOperatorType.Equals ||
                    operatorType == SwingComparisonOperatorType.NotEquals ||
                    operatorType == SwingComparisonOperatorType.GreaterThan ||
                    operatorType == SwingComparisonOperatorType.GreaterThanOrEquals ||
                    operatorType == SwingComparisonOperatorType.LessThan ||
                    operatorType == SwingComparisonOperatorType.LessThanOrEquals ||

                    operatorType == SwingComparisonOperatorType.IsNull ||
                    operatorType == SwingComparisonOperatorType.IsNotNull)
                        return true;
                return false;
            // Text fields accept equality, Contains, StartWith, EndWith and the two null tests,
            // but no ordering comparisons.
            case Text:
                if (operatorType == SwingComparisonOperatorType.Equals ||
                    operatorType == SwingComparisonOperatorType.NotEquals ||
                    operatorType == SwingComparisonOperatorType.Contains ||
                    operatorType == SwingComparisonOperatorType.StartWith ||
                    operatorType == SwingComparisonOperatorType.EndWith ||

                    operatorType == SwingComparisonOperatorType.IsNull ||
                    operatorType == SwingComparisonOperatorType.IsNotNull)
                    return true;
                return false;
            // Varchar fields accept the same set of operators as Text.
            case Varchar:
                if (operatorType == SwingComparisonOperatorType.Equals ||
                        operatorType == SwingComparisonOperatorType.NotEquals ||
                        operatorType == SwingComparisonOperatorType.Contains ||
                        operatorType == SwingComparisonOperatorType.StartWith ||
                        operatorType == SwingComparisonOperatorType.EndWith ||

                        operatorType == SwingComparisonOperatorType.IsNull ||
                        operatorType == SwingComparisonOperatorType.IsNotNull)
                    return true;
                return false;
            // DateTime fields accept the same set of operators as the numeric types.
            case DateTime:
                if (operatorType == SwingComparisonOperatorType.Equals ||
                    operatorType == SwingComparisonOperatorType.NotEquals ||
                    operatorType == SwingComparisonOperatorType.GreaterThan ||
                    operatorType == SwingComparisonOperatorType.GreaterThanOrEquals ||
                    operatorType == SwingComparisonOperatorType.LessThan ||
                    operatorType == SwingComparisonOperatorType.LessThanOrEquals ||

                    operatorType == SwingComparisonOperatorType.IsNull ||
                    operatorType == SwingComparisonOperatorType.IsNotNull)
                      return true;
                return false;
            // Bool fields accept only equality, inequality and the two null tests.
            case Bool:
                if (operatorType == SwingComparisonOperatorType.Equals ||
                    operatorType == SwingComparisonOperatorType.NotEquals ||

                    operatorType == SwingComparisonOperatorType.IsNull ||
                    operatorType == SwingComparisonOperatorType.IsNotNull)
                    return true;
                return false;
            // Blob fields accept only IsNull and IsNotNull, so the operator button steps over
            // every other constant for them.
            case Blob:
                if (operatorType == SwingComparisonOperatorType.IsNull ||
                    operatorType == SwingComparisonOperatorType.IsNotNull)
                    return true;
                return false;
            default:
                return false;
        }
    }

    //Obtention de l'image de l'operator
    private String getCodeImageOperator(SwingComparisonOperatorType operationType)
    {
        // A null operator has no image, and setOperatorIcon then leaves the button image as it is.
        if (operationType == null)
            return null;

        // Maps each operator to a theme image key for the operator button.
        switch(operationType)
        {
            case Equals :
                return "UniSearchIconOperatorEquals";

            case NotEquals :
                return "UniSearchIconOperatorNotEquals";

            case StartWith :
                return "UniSearchIconOperatorStartWith";

            case EndWith :
                return "UniSearchIconOperatorEndWith";

            case Contains :
                return "UniSearchIconOperatorContains";

            case LessThan :
                return "UniSearchIconOperatorLessThan";

            case GreaterThan :
                return "UniSearchIconOperatorGreaterThan";

            case LessThanOrEquals :
                return "UniSearchIconOperatorLessThanOrEquals";

            case GreaterThanOrEquals :
                return "UniSearchIconOperatorGreaterThanOrEquals";

            case IsNull :
                return "UniSearchIconOperatorIsNull";

            case IsNotNull :
                return "UniSearchIconOperatorIsNotNull";

            // Operators without a mapping, Unknown included, return null like the null case.
            default :
                return null;
        }
    }
    //endregion

    //region Events
    //Click sur le bouton activation du critère
    private class btCriteriaActivationClickListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Each click flips the current state and updates the icon through
            // changeCriteriaActivation.
            changeCriteriaActivation(!isCriteriaActive);
        }
    }
    //Click sur le bouton operator
    private class btOperatorClickListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The loop steps through the enum order until isOperatorValid accepts the operator.
            // For example, for a Blob field it keeps advancing past every constant until it
            // reaches IsNull or IsNotNull. operatorType itself is updated at each step, while the
            // icon changes only once a valid one is found.
            boolean foundOperator = false;
            while (!foundOperator)
            {
                try
                {
                    // Past the last constant the array index is out of range, and a null operator
                    // makes ordinal() throw. Both exceptions are caught below.
                    operatorType = SwingComparisonOperatorType.values()[operatorType.ordinal() + 1];
                }
                catch (Exception e)
                {
                    // Any failure to advance is mapped to Unknown, which the next check then
                    // redirects.
                    operatorType = SwingComparisonOperatorType.Unknown;
                }
                // Unknown is never kept: the cycle restarts from the constant at index 1 of the
                // enum.
                if (operatorType == SwingComparisonOperatorType.Unknown)
                    operatorType = SwingComparisonOperatorType.values()[1];
                if (isOperatorValid())
                {
                    setOperatorIcon();
                    foundOperator = true;
                }
            }
        }
    }

    //Changement de la valeur d'un controle d'entrée
    private void controlValueDidChange()
    {
        // Editing the control is taken to mean the user wants this criterion applied, so
        // activation is forced on and never turned off here.
        this.changeCriteriaActivation(true);
    }
    //endregion

    //region Gestion du ComboBox

    //Chargement des items du ComboBox
    private void loadComboBoxItems()
    {
        // Items come from a database query when a non-empty query string is set; otherwise they
        // come from the criterion's static item list.
        if (criteria.getSelectionByListQuery() != null && criteria.getSelectionByListQuery().length() > 0)
        {
            // The query text is passed through the translator before it is run.
            String queryStr = this.appliData.getTranslator().getTranslatedString(criteria.getSelectionByListQuery());

            SwingDatabaseQuery query = null;
            String optionLng;
            try
            {
                // Each fetched row adds one item. Column 0 is the item code, and the label comes
                // from the language lookup on the same row.
                query = this.appliData.getDatabase().databaseQueryFactoryWithQuery(queryStr);
                while (query.fetchQuery())
                {
                    optionLng = SwingLanguage.getInstance().queryColumnLngToTranslate(query);
                    ((SwingComboBox) this.inputControl).getItems().addItem(query.fieldValueAsStringAtIndex(0), optionLng);
                }
            }
            catch (Exception e)
            {
                // A failure is reported in a message box naming the criterion, and the items added
                // before the failure are kept.
                SwingMessageBox.showInfoMessage("SwingUniSearchCriteriaView", String.format("Load comboBox Items : %s : %s", criteria.getCriteriaName(), SwingDebug.getExceptionShortMsg(e)), this.appliData.getActivity(), false);
            }
            finally
            {
                // The query is closed and released even after an error, provided it was created.
                if (query != null)
                {
                    query.closeQuery();
                    query.dealloc();
                }
            }
        }
        else
        {
            if (criteria.getSelectionByListItems() != null)
            {
                // A static item shows its label unless it has a non-empty language key, in which
                // case the key's text replaces the label.
                for(SwingUniSearchQuerySelListItem item : criteria.getSelectionByListItems())
                {
                    String itemName = item.getItemLabel();
                    if (item.getLanguageKey() != null && item.getLanguageKey().length() > 0)
                    {
                      itemName = SwingLanguage.getInstance().getTextWithKey(item.getLanguageKey());
                    }
                    ((SwingComboBox) this.inputControl).getItems().addItem(item.getItemCode(), itemName);
                }
            }
        }
    }
    //endregion

    //region Lecture de la valeur du filtre

    //Valeur du filtre
    private String filterValue()
    {
        // Converts the control's current value to the string form that changeCriteriaFilterValue
        // accepts back. The result stays null when no case assigns it.
        String value = null;
        switch(criteria.getInputControlType())
        {
            case CheckBox:
            {
                SwingCheckBox checkBox = (SwingCheckBox) this.inputControl;
                // The checked state is converted to a string with SwingConvert.booleanToString.
                value = SwingConvert.booleanToString(checkBox.isChecked());
                break;
            }
            case ComboBox:
            {
                SwingComboBox CboInput = (SwingComboBox) this.inputControl;
                // Returns the selected item's code, which is the same code used by
                // setSelectedValue.
                value = CboInput.getSelectedValue();
                break;
            }
            case DateTimePicker:
            {
                SwingDateTimePicker DtpInput = (SwingDateTimePicker) this.inputControl;
                Date dateTime = DtpInput.getDate();
                // An empty picker yields "" and not null.
                if (dateTime != null)
                {
                    value = SwingConvert.dateTimeToString(dateTime);
                }
                else
                {
                    value = "";
                }
                break;
            }
            case NumericUpDown:
            {
                SwingNumericUpDown NudInput = (SwingNumericUpDown) this.inputControl;
                Double numValue = NudInput.getValue();
                // An empty control is read as zero, so a null value gives "0" for an Integer
                // field. A Double field gives the converter's text for 0, and any other data type
                // leaves the value null.
                if (criteria.getFieldDataType() == SwingDbDataType.Integer)
                {
                  // The value is truncated with intValue, so 3.7 becomes "3".
                  value = SwingConvert.integerToString((numValue == null ? 0 : numValue.intValue()));
                }
                else if (criteria.getFieldDataType() == SwingDbDataType.Double)
                {
                  value = SwingConvert.doubleToString((numValue == null ? 0 : numValue));
                }
                break;
            }
            case TextBox:
            {
                SwingTextBox TxtInput = (SwingTextBox) this.inputControl;
                // The text is returned exactly as the text box reports it.
                value = TxtInput.getText();
                break;
            }
            default:
                break;
        }
        // Callers get null for unmatched control types and for numeric fields of other data types.
        return value;
    }
    //endregion
}
