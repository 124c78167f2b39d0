package oblaVex.swingDataType;

/**
 * Défini un ensemble de constantes représentant un format de date.
 */
public class SwingDateTimeEx {
    
    /**
      * Retourne la date courante 
      * Correspond au format Swing "D".
      */
    public static final String SWING_DATE_LONG = "D";

    /**
      * Retourne la date courante au format court JJ/MM/AA
      * Correspond au format Swing "d".
      */
    public static final String SWING_DATE_SHORT = "d";

    /**
      * Retourne la date courante
      * Correspond au format Java "EEEE dd MMMM yyyy" (Définit un affichage qui sera fonction de la langue par défaut de votre téléphone).
      */
    public static final String ANDROID_DATE_LONG = "EEEE dd MMMM yyyy";

    /**
      * Retourne la date courante au format court JJ/MM/AAAA
      * Correspond au format Java "dd/MM/yyyy".
      */
    public static final String ANDROID_DATE_SHORT = "dd/MM/yyyy";

    /**
      * Retourne le jour et le mois de la date courante
      * Correspond au format Java "dd MMMM" (Définit un affichage qui sera fonction de la langue par défaut de votre téléphone).
      */
    public static final String ANDROID_DAY_MONTH = "dd MMMM";

    /**
      * Retourne le mois et l'année de la date courante
      * Correspond au format Java "MMMM yyyy" (Définit un affichage qui sera fonction de la langue par défaut de votre téléphone).
      */
    public static final String ANDROID_MONTH_YEAR = "MMMM yyyy";

    /**
      * Retourne l'heure courante
      * Correspond au format Swing "T".
      */
    public static final String SWING_TIME_LONG = "T";

    /**
      * Retourne l'heure courante au format court HH:MM
      * Correspond au format Swing "t".
      */
    public static final String SWING_TIME_SHORT = "t";

    /**
      * Retourne l'heure courante
      * Correspond au format Java "HH:mm:ss".
      */
    public static final String ANDROID_TIME_LONG = "HH:mm:ss";

    /**
      * Retourne l'heure courante au format court HH:MM
      * Correspond au format Java "HH:mm".
      */
    public static final String ANDROID_TIME_SHORT = "HH:mm";

    /**
      * Retourne la date et l'heure courante
      * Correspond au format Swing "F".
      */
    public static final String SWING_DATE_FULL_TIME_LONG = "F";

    /**
      * Retourne la date courante au format court, l'heure courante
      * Correspond au format Swing "f".
      */
    public static final String SWING_DATE_FULL_TIME_SHORT = "f";

    /**
      * Retourne la date et l'heure courante
      * Correspond au format Java "EEEE dd MMMM yyyy HH:mm:ss" (Définit un affichage qui sera fonction de la langue par défaut de votre téléphone).
      */
    public static final String ANDROID_DATE_FULL_TIME_LONG = "EEEE dd MMMM yyyy HH:mm:ss";

    /**
      * Retourne la date et l'heure courante
      * Correspond au format Java "EEEE dd MMMM yyyy HH:mm" (Définit un affichage qui sera fonction de la langue par défaut de votre téléphone).
      */
    public static final String ANDROID_DATE_FULL_TIME_SHORT = "EEEE dd MMMM yyyy HH:mm";

    /**
      * Retourne l'année de la date courante
      * Correspond au format Swing "Y".
      */
    public static final String SWING_YEAR_UPPER = "Y";

    /**
      * Retourne le mois de la date courante
      * Correspond au format Swing "M".
      */
    public static final String SWING_MONTH_UPPER = "M";

    /**
      * Retourne l'année de la date courante
      * Correspond au format Swing "y".
      */
    public static final String SWING_YEAR = "y";

    /**
      * Retourne le mois de la date courante
      * Correspond au format Swing "m".
      */
    public static final String SWING_MONTH = "m";

    /**
      * Retourne la date et l'heure courante au format court JJ/MM/YYYY HH:MM
      * Correspond au format Swing "g".
      */
    public static final String SWING_DATE_SHORT_TIME_SHORT = "g";

    /**
      * Retourne la date et l'heure courante au format court dd/MM/yyyy HH:mm
      * Correspond au format Java "dd/MM/yyyy HH:mm".
      */
    public static final String ANDROID_DATE_SHORT_TIME_SHORT = "dd/MM/yyyy HH:mm";
}
