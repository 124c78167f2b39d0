/*
 * Checks a new password against five rules and tints one status icon per rule inside a given
 * layout, so the form shows which rules pass. check runs every rule and reports overall success;
 * the toast helper builds a localized message naming one unmet rule, with the minimum length
 * filled in.
 */
package swingMain.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;

public class SwingPasswordHelper {

	private static final String REGEX_UPPERCASE = ".*[A-Z].*";
	private static final String REGEX_LOWERCASE = ".*[a-z].*";
	private static final String REGEX_NUMBER = ".*[0-9].*";
	private static final int PASSWORD_MIN_LENGTH = 8;


	enum Rule {
		UPPERCASE,
		LOWERCASE,
		NUMBER,
		MIN_LENGTH,
		EQUAL
	}

	/**
	 * Every rule is evaluated even after a failure, so each icon is refreshed on every call; the
	 * result is true only when all five pass.
	 */
	public static boolean check(String toConfirm, String password, ViewGroup viewGroup) {


		boolean res = true;
		for(Rule r : Rule.values()) {
			if(!checkPasswordSecurity(toConfirm, password, viewGroup, r))
				res = false;
		}

		return res;
	}

	/**
	 * The viewGroup must contain the five picto views looked up below; a missing one yields a null
	 * ImageView and a NullPointerException.
	 */
	private static boolean checkPasswordSecurity(String toConfirm, String password, ViewGroup viewGroup, Rule rule) {
		int vertColor = Color.parseColor("#4BAF50");
		int redColor = Color.parseColor("#F8FFFF");

		boolean ruleOk = true;

		switch(rule) {
			case UPPERCASE: {	//DOIT CONTENIR DES MAJUSCULES
				//CHECK RULE
				boolean matchesRegex = password.matches(REGEX_UPPERCASE);
				ruleOk = matchesRegex;

				ImageView vImg = (ImageView) viewGroup.findViewById(R.id.picto_upper);
				vImg.setColorFilter(matchesRegex ? vertColor : redColor);

				break;
			}
			case LOWERCASE: {	//DOIT CONTENIR DES MINUSCULES
				ruleOk = password.matches(REGEX_LOWERCASE);

				//CHECK RULE
				ImageView vImg = (ImageView) viewGroup.findViewById(R.id.picto_lower);
				vImg.setColorFilter(ruleOk ? vertColor : redColor);

				break;
			}
			case NUMBER: {
				ruleOk = password.matches(REGEX_NUMBER);

				//CHECK RULE
				ImageView vImg = (ImageView) viewGroup.findViewById(R.id.picto_digit);
				vImg.setColorFilter(ruleOk ? vertColor : redColor);

				break;
			}
			case MIN_LENGTH: {    //DOIT CONTENIR AU MOINS 8 CARACTERES

				ruleOk = password.length() >= PASSWORD_MIN_LENGTH;

				//CHECK RULE
				ImageView vImg = (ImageView) viewGroup.findViewById(R.id.picto_length);
				vImg.setColorFilter(ruleOk ? vertColor : redColor);

				break;
			}
			case EQUAL: {    //VERIFICATION DE PASSWORD IDENTIQUE
				// Passes when the password differs from toConfirm, so a password equal to
				// toConfirm fails and its icon gets the failure colour.
				ruleOk = !password.equals(toConfirm);

				//CHECK RULE
				ImageView vImg = (ImageView) viewGroup.findViewById(R.id.picto_different);
				vImg.setColorFilter(ruleOk ? vertColor : redColor);

				break;
			}

			default:
				throw new IllegalStateException("Unexpected rule: " + rule);
		}

		return ruleOk;
	}

	public static void showToastForSecurityRule(Context context, String pNoRespectedRuleKey) {
		// The %length% placeholder in the rule text becomes the minimum length, 8.
		Toast.makeText(context, getSecurityRuleMessage(pNoRespectedRuleKey).replace("%length%", "" + PASSWORD_MIN_LENGTH), Toast.LENGTH_SHORT).show();
	}

	private static String getSecurityRuleMessage(String pNoRespectedRuleKey) {
		SwingLanguage language = SwingLanguage.getInstance();
		// The message is the localized heading, a colon, a new line and a dash, then the text for
		// the given key, whose name is also resolved as a SwingLanguageKeys constant.
		return language.getTextWithKey("App_GDPR_lbPasswordRule", SwingLanguageKeys.App_GDPR_lbPasswordRule)
				+ ":\n- "
				+ language.getTextWithKey(pNoRespectedRuleKey, SwingLanguageKeys.valueOf(pNoRespectedRuleKey));
	}
}
