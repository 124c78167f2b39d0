package oblaVex.swingNavigationController;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeConverter;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public class SwingNavigationBarView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

  private LinearLayout leftZone;
  private LinearLayout rightZone;

  private ImageView navigationBarLogo;
  private TextView navigationBarTitle;
  private ProgressBar activityIndicator;

  // Police et tailles du titre.
  private Typeface titleFont;
  private float titleFontSizePortrait;
  private float titleFontSizeLandscape;

  private SwingNavigationBarViewListener listener;

  private ArrayList<View> leftZoneViews = new ArrayList<>();
  private ArrayList<View> rightZoneViews = new ArrayList<>();

  private boolean isOnBackAllowed = true;
  private boolean isLongPressLocked;

  private RelativeLayout titleZone;
  private LinearLayout actionsContainer;
  private LinearLayout iconsContainer;

  //---PARAMS---
  private SwingUITheme uiTheme;
  private SwingAppliData appliData;
  private SwingNavigationBarButtonView backButton;
  private int buttonMargin;
  private OnLayoutChangeListener zoneLayoutChangeListener;
  private boolean isLandscapeMode;
  private boolean popover;

  public SwingNavigationBarView(ViewGroup.LayoutParams layoutParams, boolean isLandscapeMode, SwingUITheme uiTheme, Context context, SwingAppliData appliData) {
    this(layoutParams, isLandscapeMode, uiTheme, context, appliData, false);
  }

  /**
   * isPopover is stored before any initialisation because the button margin computed in
   * initDefaultThemeValues depends on it.
   */
  public SwingNavigationBarView(ViewGroup.LayoutParams layoutParams, boolean isLandscapeMode, SwingUITheme uiTheme, Context context, SwingAppliData appliData, boolean isPopover) {
    super(context);
    SwingNavigationBarView(layoutParams, isLandscapeMode, uiTheme, context, appliData, isPopover);
  }

  /**
   * This is a public void method, not a constructor, even though it has the class name. It does
   * the real setup. Fields must be assigned before initDefaultThemeValues, because that step reads
   * uiTheme and popover. Each call adds another set of zones and another back button to this
   * layout.
   */
  public void SwingNavigationBarView(ViewGroup.LayoutParams layoutParams, boolean landscapeMode, SwingUITheme uiTheme, Context context, SwingAppliData appliData, boolean isPopover){
    this.isLandscapeMode = landscapeMode;
    this.uiTheme = uiTheme;
    this.appliData = appliData;
    this.popover = isPopover;

    this.setLayoutParams(layoutParams);
    initDefaultThemeValues();
    initNavigationBarView();
    setOnLongClickListener(this);
  }

  public LinearLayout getLeftZone(){
    return leftZone;
  }

  public LinearLayout getRightZone(){
    return rightZone;
  }

  // ---------------------------
  // Initialisation du thème de la barre de navigation.
  // ---------------------------
  private void initDefaultThemeValues() {

    // The portrait and landscape sizes read here are replaced later by initTitle, which calls
    // setTitleFontAndSize with values read straight from the theme.
    SwingUIThemeConverter themeConverter = new SwingUIThemeConverter(getContext(), uiTheme, "NavigationBar");

    // On initialise les tailles de titre à partir du thème
    titleFontSizePortrait = themeConverter.getDpValue("Title.Portrait.FontSize", "18");
    titleFontSizeLandscape = themeConverter.getDpValue("Title.Landscape.FontSize", "18");

    // On initialise les marges des boutons.
    buttonMargin = SwingConvert.dpValueOf(uiTheme.isDesignWeavy() && popover ? 16 : 2,this.getContext());

    // On initialise la fonte.
    titleFont = SwingFontManager.DEFAULT_BOLD;
  }

  // ---------------------------
  // On créé les zones et les objets de la barre de navigation..
  // ---------------------------
  public void initNavigationBarView() {
    // On initialise la zone de gauche.
    initLeftZone();

    // On initialise le bouton retour.
    initBackButton();

    // On initialise la zone du milieu.
    initTitleZone();

    // On initialise la zone de droite.
    initRightZone();

    // On initialise l'activity indicator.
    initActivityIndicator();

    // On initialise le titre.
    initTitle();

    // On initialise l'event qui va permettre de centrer le titre.
    zoneLayoutChangeListener = getZoneLayoutChangeListener();
    leftZone.addOnLayoutChangeListener(zoneLayoutChangeListener);
    rightZone.addOnLayoutChangeListener(zoneLayoutChangeListener);
  }

  // ---------------------------
  // On initialise la zone du titre.
  // ---------------------------
  private void initTitleZone() {
    this.titleZone = new RelativeLayout(getContext());

    // Zero width with weight 1 lets the title zone take all the space left over by the two border
    // zones.
    LayoutParams zoneParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
    zoneParams.weight = 1;

    titleZone.setLayoutParams(zoneParams);
    addView(titleZone);
  }

  // ---------------------------
  // Méthode d'initialisation de la zone de gauche.
  // ---------------------------
  private void initLeftZone() {
    leftZone = initBorderZone();
    leftZone.setId(R.id.leftContainer);

    RelativeLayout.LayoutParams leftZoneParams = (RelativeLayout.LayoutParams) leftZone.getLayoutParams();
    leftZoneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

    leftZone.setLayoutParams(leftZoneParams);
    // The outer side gets the full margin and the inner side half of it. For example, 6px gives
    // 6px outside and 3px toward the title, using integer division.
    leftZone.setPadding(buttonMargin,0, buttonMargin / 2, 0);
    addView(leftZone);
  }

  // ---------------------------
  // Méthode d'initialisation de la zone de droite.
  // ---------------------------
  private void initRightZone() {
    rightZone = initBorderZone();
    rightZone.setId(R.id.rightContainer);

    RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightZone.getLayoutParams();
    rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    rightZone.setLayoutParams(rightParams);
    rightZone.setPadding(buttonMargin / 2, 0, buttonMargin, 0);
    addView(rightZone);
  }

  // ---------------------------
  // On initialise la zone de droite / gauche.
  // ---------------------------
  private LinearLayout initBorderZone() {
    LinearLayout result = new LinearLayout(getContext());
    result.setOrientation(LinearLayout.HORIZONTAL);
    result.setGravity(Gravity.CENTER);

    RelativeLayout.LayoutParams resultParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    resultParam.addRule(RelativeLayout.CENTER_VERTICAL);
    result.setLayoutParams(resultParam);

    return result;
  }

  // ---------------------------
  // On initialise le bouton de retour.
  // ---------------------------
  private void initBackButton() {
    backButton = new SwingNavigationBarButtonView(uiTheme, "BackButton", SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT, isLandscapeMode, getContext());
    backButton.setButtonCode("BT_SHELL_BACK");

    backButton.setId(R.id.backButton);
    backButton.setOnClickListener(this);
    addLeftZoneView(backButton);
  }

  // ---------------------------
  // On initialise l'"activity indicator".
  // ---------------------------
  private void initActivityIndicator() {
    activityIndicator = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);

    Drawable indeterminate = getContext().getResources().getDrawable(R.drawable.loading_animation);
    activityIndicator.setIndeterminateDrawable(indeterminate);

    activityIndicator.setVisibility(GONE);
    activityIndicator.setId(R.id.activityIndicator);
    activityIndicator.setPadding(buttonMargin, 0, buttonMargin, 0);

    RelativeLayout.LayoutParams activityParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The rule refers to the left zone's id, which must be set before this runs.
    activityParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftContainer);
    activityParams.addRule(RelativeLayout.CENTER_VERTICAL);
    activityIndicator.setLayoutParams(activityParams);

    titleZone.addView(activityIndicator);
  }

  // ---------------------------
  // On initialise le titre de la "navigation bar".
  // ---------------------------
  private void initTitle() {
    // Layout de regroupement du titre et du logo.
    RelativeLayout titleLayout = new RelativeLayout(getContext());

    // On instancie le "TextView" du titre.
    navigationBarTitle = new TextView(getContext(), null, android.R.attr.textAppearanceMedium);
    navigationBarTitle.setId(R.id.navigationTitle);

    // Centre gravity is applied on both branches. Newer versions also set the text alignment.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      navigationBarTitle.setGravity(Gravity.CENTER);
    } else {
      navigationBarTitle.setTextAlignment(TEXT_ALIGNMENT_CENTER);
      navigationBarTitle.setGravity(Gravity.CENTER);
    }

    // On va lire les valeurs du thème pour chaque taille de fonte ainsi que la police à utiliser.
    String fontNamePortrait = uiTheme.getParameterAsString("NavigationBar","Title.Portrait.FontName", uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold");
    String fontNameLandscape = uiTheme.getParameterAsString("NavigationBar", "Title.Landscape.FontName", uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold");

    // These theme sizes default to 20, while initDefaultThemeValues defaults to 18. These are the
    // values the title actually uses.
    float fontSizePortrait = uiTheme.getParameterAsFloat("NavigationBar", "Title.Portrait.FontSize", "20");
    float fontSizeLandscape = uiTheme.getParameterAsFloat("NavigationBar", "Title.Landscape.FontSize", "20");

    // On affecte la police de caractère correspondant au mode en cours.
    Typeface titleFont;
    if (isLandscapeMode){
      titleFont = SwingFontManager.getFont(fontNameLandscape, getContext());
    }
    else {
      titleFont = SwingFontManager.getFont(fontNamePortrait, getContext());
    }

    setTitleFontAndSize(titleFont, fontSizePortrait, fontSizeLandscape);

    RelativeLayout.LayoutParams navigationBarTitleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    navigationBarTitleParams.addRule(RelativeLayout.CENTER_VERTICAL);
    navigationBarTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    navigationBarTitle.setLayoutParams(navigationBarTitleParams);

    // On traite les différentes propriétés du titre.
    navigationBarTitle.setText("Navigation");
    navigationBarTitle.setTextColor(Color.WHITE);
    navigationBarTitle.setMaxLines(1);
    navigationBarTitle.setEllipsize(TextUtils.TruncateAt.END);

    // A PARTIR DE ANDROID 8, EN POPOVER, ON RETAILLE LA FONTE DU TITRE POUR ÉVITER LES RETOURS À LA LIGNE.
    if (popover && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int minSize = (int) SwingConvert.spFontSize(8);
      int maxSize = (int) SwingConvert.spFontSize(isLandscapeMode ? fontSizeLandscape : fontSizePortrait);

      navigationBarTitle.setAutoSizeTextTypeUniformWithConfiguration(minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }
    titleLayout.addView(navigationBarTitle);

    // On instancie la vue du logo Weavy.
    navigationBarLogo = new ImageView(getContext());
    navigationBarLogo.setImageResource(R.drawable.logo_weavy_white);

    // Le logo est masqué par défaut.
    navigationBarLogo.setVisibility(GONE);

    RelativeLayout.LayoutParams logoHeaderParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    logoHeaderParams.addRule(RelativeLayout.CENTER_VERTICAL);
    logoHeaderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

    // The logo gets a 12dp margin when Main.ForceSmartPhone is "1", otherwise 7dp.
    int margin = appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1") ? SwingConvert.dpValueOf(12, getContext()) : SwingConvert.dpValueOf(7, getContext());
    logoHeaderParams.setMargins(margin, margin, margin, margin);
    navigationBarLogo.setLayoutParams(logoHeaderParams);

    titleLayout.addView(navigationBarLogo);

    // On affecte les paramètres de layout à notre objet de regroupement.
    RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

    titleLayout.setLayoutParams(titleLayoutParams);
    titleZone.addView(titleLayout);
  }


  // ---------------------------
  // On créé l'évènement permettant de centrer le titre en fonction de la largeur des zones de gauche et de droite.
  // ---------------------------
  private OnLayoutChangeListener getZoneLayoutChangeListener(){
    // Runs on every layout of either border zone, but acts only when that zone's width changed.
    // The narrower side gets a margin equal to the width difference, so the title zone is centred
    // on the bar. Example: on a 400px bar with left 120px and right 40px, rightMargin is 80. The
    // title zone then spans 120 to 280, centred at 200.
    return (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
      if (right - left != oldRight - oldLeft) {
        int leftZoneWidth = leftZone.getMeasuredWidth();
        int rightZoneWidth = rightZone.getMeasuredWidth();
        int leftMargin = 0, rightMargin = 0;

        if(leftZoneWidth > rightZoneWidth) {
          rightMargin = leftZoneWidth - rightZoneWidth;
        }
        else if(leftZoneWidth < rightZoneWidth) {
          leftMargin = rightZoneWidth - leftZoneWidth;
        }

        // Fresh params keep the zero-width, weight-1 layout. Only the margins change.
        LayoutParams titleZoneParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        titleZoneParams.weight = 1;
        titleZoneParams.setMargins(leftMargin, 0, rightMargin, 0);

        titleZone.setLayoutParams(titleZoneParams);
      }
    };
  }


  // --------------------------------------------------
  // Méthode permettant de changer la police de caractères et la taille du titre de la "navigation bar".
  // --------------------------------------------------
  public void setTitleFontAndSize(Typeface font, float fontSizePortrait, float fontSizeLandscape) {
    this.titleFont = font;
    this.titleFontSizePortrait = fontSizePortrait;
    this.titleFontSizeLandscape = fontSizeLandscape;

    updateTitleFontSizeAndTypeface();
  }


  // --------------------------------------------------
  // Méthode renvoyant le titre de la NB.
  // --------------------------------------------------
  public String getTitle() {
    return navigationBarTitle.getText().toString();
  }

  // --------------------------------------------------
  // Méthode permettant d'affecter le titre de la NB.
  // --------------------------------------------------
  public void setTitle(String title) {
    setTitle(title, false);
  }

  public void setTitle(String title, boolean forceLogo) {
    navigationBarTitle.setText(title);

    // The logo replaces the title only when forced and the theme is Weavy design. The text is
    // still set. Nothing in this class shows the title again or hides the logo afterwards.
    if(forceLogo && uiTheme.isDesignWeavy()) {
      navigationBarTitle.setVisibility(GONE);
      navigationBarLogo.setVisibility(VISIBLE);
    }
  }

  // --------------------------------------------------
  // Méthode permettant d'affecter la couleur du titre de la NB.
  // --------------------------------------------------
  public void setTitleColor(int color) {
    navigationBarTitle.setTextColor(color);
  }


  public void setOnBackAllowed(boolean isOnBackAllowed){
    this.isOnBackAllowed = isOnBackAllowed;
  }

  // --------------------------------------------------
  // Méthode permettant d'affecter la couleur de l'ombre du titre de la NB.
  // --------------------------------------------------
  public void setTitleShadowColor(int color) {
    // Radius 2 with a vertical offset of -1 puts the shadow one pixel above the text.
    navigationBarTitle.setShadowLayer(2f, 0, -1, color);
  }

  // --------------------------------------------------
  // Méthode permettant de modifier le texte d'un bouton (identifié par son code).
  // --------------------------------------------------
  public void setButtonTitle(ArrayList<String> listItems) {
    String title = listItems.get(0);
    String code = listItems.get(1);

    this.setButtonTitle(title, code);
  }

  public void setButtonTitle(String title, String code) {
    SwingNavigationBarButtonView button = getBarButtonWithCode(code);

    if (button != null){
      button.setButtonText(title);
    }
  }

  // --------------------------------------------------
  // Méthode permettant de modifier le statut de visibilité d'un bouton.
  // --------------------------------------------------
  public void setButtonVisible(ArrayList<String> listItems){
    String code = listItems.get(0);

    if("1".equals(listItems.get(1))){
      setButtonVisibility(VISIBLE, code);
    }
    else {
      setButtonVisibility(GONE, code);
    }
  }

  // --------------------------------------------------
  // Méthode permettant de modifier le statut de visibilité d'un bouton.
  // --------------------------------------------------
  public void setButtonVisibility(int visibility, String code){
    SwingNavigationBarButtonView button = getBarButtonWithCode(code);

    if (button != null) {
      button.setVisibility(visibility);
    }
  }

  // --------------------------------------------------
  // Méthode indiquant si un bouton est caché.
  // --------------------------------------------------
  public boolean getButtonHidden(String code){
    SwingNavigationBarButtonView button = getBarButtonWithCode(code);
    return (button != null) && (button.isHidden());
  }

  // --------------------------------------------------
  // Méthode permettant d'obtenir un bouton de "navigation bar" à partir de son code.
  // --------------------------------------------------
  private SwingNavigationBarButtonView getBarButtonWithCode(String code){
    SwingNavigationBarButtonView button = null;

    if(leftZoneViews != null) {
      for (View view : leftZoneViews) {
        if ((view instanceof SwingNavigationBarButtonView) && (code.equals(((SwingNavigationBarButtonView) view).getButtonCode()))) {
          button = (SwingNavigationBarButtonView) view;
          break;
        }
      }
    }

    if(button == null && rightZoneViews != null) {
      for (View view : rightZoneViews) {
        if ((view instanceof SwingNavigationBarButtonView) && (code.equals(((SwingNavigationBarButtonView) view).getButtonCode()))) {
          button = (SwingNavigationBarButtonView) view;
          break;
        }
      }
    }

    return button;
  }

  // --------------------------------------------------
  // Méthode permettant de définir une classe de gestion d'un objet SwingNavigationBarViewListener.
  // --------------------------------------------------
  public void setListener(SwingNavigationBarViewListener listener) {
    this.listener = listener;
  }

  // --------------------------------------------------
  // Méthode permettant de définir la couleur du texte du bouton de retour.
  // --------------------------------------------------
  public void setBackButtonTitleColor(int color) {
    backButton.setButtonTextColor(color);
  }

  // --------------------------------------------------
  // Méthode permettant de définir la composition du cadre du bouton de retour.
  // --------------------------------------------------
  public void setBackButtonFrame(LayoutParams frame) {
    backButton.setLayoutParams(frame);
  }

  // --------------------------------------------------
  // Ajoute une vue à la zone de gauche.
  // --------------------------------------------------
  public void addLeftZoneView(View view){
    if(leftZoneViews == null){
      leftZoneViews = new ArrayList<>();
    }

    if(leftZoneViews.contains(view)) {
      removeLeftZoneView(view);
    }

    LayoutParams buttonParams = (LayoutParams) view.getLayoutParams();

    if(buttonParams == null){
      buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    buttonParams.setMargins(SwingConvert.dpValueOf(5,getContext()), 0, 0, 0);
    view.setLayoutParams(buttonParams);
    leftZoneViews.add(view);
    leftZone.addView(view);
  }

  // --------------------------------------------------
  // Supprime une vue de la zone de gauche.
  // --------------------------------------------------
  public void removeLeftZoneView(View view){
    if(leftZoneViews != null){
      leftZoneViews.remove(view);
      leftZone.removeView(view);
    }
  }

  // --------------------------------------------------
  // Ajoute une vue au début de la zone de droite.
  // --------------------------------------------------
  public void addRightZoneView(View view){
    // Inserting at index 0 puts the most recently added view leftmost. This list and the zone's
    // children stay in the same order.
    rightZoneViews.add(0, view);
    rightZone.addView(view, 0);
  }

  // --------------------------------------------------
  // Supprime une vue de la zone de droite.
  // --------------------------------------------------
  public void removeRightZoneView(View view){
    rightZoneViews.remove(view);
    rightZone.removeView(view);
  }

  // --------------------------------------------------
  // Méthode permettant d'afficher la barre d'actions.
  // --------------------------------------------------
  public void showHeaderActions(ArrayList<SwingShellUIElement> actionsList){
    // The container is created and inserted once. Later calls only clear it and refill it.
    // Whichever of the actions or icons container is created last appears leftmost in the right
    // zone.
    if(actionsContainer == null){
      actionsContainer = new LinearLayout(getContext());
      addRightZoneView(actionsContainer);
    }
    else {
      actionsContainer.removeAllViews();
    }

    for (SwingShellUIElement headerAction : actionsList) {
      // Buttons are square at 75% of the bar height; for example, 56px gives 42px. Before the bar
      // is laid out, getHeight() is 0, so the buttons are 0px.
      int buttonSize = (int) (this.getHeight() * 0.75d);

      // Label and text are cleared so only the icon shows.
      headerAction.setLabelHeight(0);
      headerAction.setText("");
      headerAction.setButtonHeight(buttonSize);
      headerAction.setLayoutParams(new LayoutParams(buttonSize, buttonSize));

      actionsContainer.addView(headerAction);
    }
  }

  // --------------------------------------------------
  // Méthode permettant d'afficher la barre d'icônes.
  // --------------------------------------------------
  public void showHeaderIcons(ArrayList<SwingShellUIElement> iconsList) {
    if (iconsContainer == null) {
      iconsContainer = new LinearLayout(getContext());
      addRightZoneView(iconsContainer);
    }
    else {
      iconsContainer.removeAllViews();
    }

    for (SwingShellUIElement icon : iconsList) {
      int buttonSize = (int) (this.getHeight() * 0.75d);

      icon.setLabelHeight(0);
      icon.setText("");
      icon.setButtonHeight(buttonSize);
      icon.setLayoutParams(new LayoutParams(buttonSize, buttonSize));

      iconsContainer.addView(icon);
    }
  }

  // --------------------------------------------------
  // Méthode permettant de cacher les icônes de la "navigation bar".
  // --------------------------------------------------
  public void hideHeaderIcons() {
    if (iconsContainer != null) {
      iconsContainer.removeAllViews();
    }
  }

  // --------------------------------------------------
  // Méthode permettant de simuler un click sur un bouton.
  // --------------------------------------------------
  public void selectButton(String code){
    SwingNavigationBarButtonView button = getBarButtonWithCode(code);

    if(button != null){
      button.sendTouchEvent();
    }
  }

  // --------------------------------------------------
  // Afficher l'activity indicator.
  // --------------------------------------------------
  public void showActivityIndicator(){
    if(activityIndicator != null){
      activityIndicator.setVisibility(View.VISIBLE);
    }
  }

  // --------------------------------------------------
  // Cacher l'activity indicator.
  // --------------------------------------------------
  public void hideActivityIndicator(){
    if(activityIndicator != null){
      activityIndicator.setVisibility(View.GONE);
    }
  }

  // --------------------------------------------------
  // Méthode permettant de mettre à jour la police de caractère
  // et la taille du titre de la "navigation bar" en fonction du mode d'affichage de l'appli.
  // --------------------------------------------------
  private void updateTitleFontSizeAndTypeface() {
    navigationBarTitle.setTypeface(this.titleFont);

    if (this.isLandscapeMode) {
      navigationBarTitle.setTextSize(SwingConvert.spFontSize(this.titleFontSizeLandscape));
    } else {
      navigationBarTitle.setTextSize(SwingConvert.spFontSize(this.titleFontSizePortrait));
    }
  }

  // --------------------------------------------------
  // Evènement appelé lors du click sur un bouton / une icône de la "navigation bar".
  // --------------------------------------------------
  @Override
  public void onClick(View v) {
    this.onClick(v.getId());
  }

  /**
   * Only the back button id is handled, and only while going back is allowed. Other ids are
   * ignored.
   */
  public void onClick(int id) {
    if (id == R.id.backButton && isOnBackAllowed) {
      this.onBackButtonClick();
    }
  }

  // --------------------------------------------------
  // Evènement appelé lors du click sur le bouton retour de la "navigation bar".
  // --------------------------------------------------
  public void onBackButtonClick() {
    // With no listener set, the click has no effect.
    if (listener != null) {
      listener.onBackButtonClick(this);
    }
  }

  // --------------------------------------------------
  // Evènement appelé lors de l'appui long sur la "navigation bar".
  // --------------------------------------------------
  @Override
  public boolean onLongClick(View view) {
    // The lock stops a second long press from restarting the fade while it is running. The exit
    // button is revealed only when it exists and isHidden() is true.
    if(!isLongPressLocked) {
      final SwingNavigationBarButtonView exitButtonView = getBarButtonWithCode("BT_SHELL_EXIT");

      if ((exitButtonView != null) && exitButtonView.isHidden()) {
        isLongPressLocked = true;
        setButtonVisibility(VISIBLE, "BT_SHELL_EXIT");

        // 300 ms linear fade from transparent to opaque. The visibility is set before the
        // animation starts so the fade can be seen.
        long fadeInTime = 300;
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeInAnimation.setDuration(fadeInTime);
        fadeInAnimation.setAnimationListener(new SwingExitButtonShowListener());

        exitButtonView.startAnimation(fadeInAnimation);
      }
    }
    // The long press is always consumed, even when nothing is shown.
    return true;
  }

  // --------------------------------------------------
  // Déverrouille l'appui long à la fin de l'animation d'apparition du bouton de sortie.
  // --------------------------------------------------
  private class SwingExitButtonShowListener implements Animation.AnimationListener{
    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
      isLongPressLocked = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
  }

  // --------------------------------------------------
  // Méthode appelée lors d'un changement d'orientation de l'interface.
  // --------------------------------------------------
  public void changeInterfaceOrientation(boolean showLandscape){
    // Only bar buttons added directly to a zone are told about the change. Views inside the action
    // and icon containers are not.
    isLandscapeMode = showLandscape;

    if(leftZoneViews != null) {
      for (View view : leftZoneViews) {
        if (view instanceof SwingNavigationBarButtonView) {
          ((SwingNavigationBarButtonView) view).changeInterfaceOrientation(showLandscape);
        }
      }
    }

    if(rightZoneViews != null) {
      for (View view : rightZoneViews) {
        if (view instanceof SwingNavigationBarButtonView) {
          ((SwingNavigationBarButtonView) view).changeInterfaceOrientation(showLandscape);
        }
      }
    }

    // Only the title size follows the new orientation. The typeface chosen at construction is
    // kept.
    updateTitleFontSizeAndTypeface();
  }
}
