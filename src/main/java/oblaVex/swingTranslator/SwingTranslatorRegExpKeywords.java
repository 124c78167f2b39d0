/*
 * Builds a new map from RegExp kinds to compiled patterns on each call. Tag patterns match an
 * opening tag, the shortest text after it and the closing tag. The date patterns are anchored and
 * test a whole string. Remote, Grid, Smart, Bracket, Numeric, EAN, Date and SwingKey get no entry,
 * so looking them up returns null.
 */
package oblaVex.swingTranslator;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SwingTranslatorRegExpKeywords {

	// helper method for keywords initialization
	public static HashMap<RegExp,Pattern> initKeywords() {
		
		HashMap<RegExp,Pattern> keywords = new HashMap<RegExp,Pattern>();
		
		keywords.put(RegExp.Var, Pattern.compile("<var>.*?</var>"));
		
		keywords.put(RegExp.Calc, Pattern.compile("<calc>.*?</calc>"));
		keywords.put(RegExp.Script, Pattern.compile("<script>.*?</script>"));
		keywords.put(RegExp.VarScript, Pattern.compile("<varscript>.*?</varscript>"));
		keywords.put(RegExp.Control, Pattern.compile("<ctrl>.*?</ctrl>"));
		keywords.put(RegExp.ControlData, Pattern.compile("<ctrldata>.*?</ctrldata>"));
		keywords.put(RegExp.Phone, Pattern.compile("<phone>.*?</phone>"));
		keywords.put(RegExp.DynamicFieldsExists, Pattern.compile("<dynamicfields_exists>.*?</dynamicfields_exists>"));
		
		// (?s) lets the dot cross line breaks, so a multi-line sql block still matches; tags
		// without it, such as var, must sit on one line.
		keywords.put(RegExp.Sql, Pattern.compile("(?s)<sql>.*?</sql>"));
		
		// Matches text between two percent signs with no space, caret or percent inside: %Name%
		// matches, %first name% does not.
		keywords.put(RegExp.Field, Pattern.compile("%[^ ^%]+%"));
		
		// The alternation with \r and \n does the job of (?s), letting an if block span lines.
		keywords.put(RegExp.If, Pattern.compile("<if>(.|\r|\n)*?</if>"));
		keywords.put(RegExp.IfNull, Pattern.compile("<ifnull>(.|\r|\n)*?</ifnull>"));
		keywords.put(RegExp.IfEmpty, Pattern.compile("<ifempty>(.|\r|\n)*?</ifempty>"));
		
		keywords.put(RegExp.Lang, Pattern.compile("<lng>.*?</lng>"));
		keywords.put(RegExp.Mask, Pattern.compile("<msk>.*?</msk>"));
		keywords.put(RegExp.Row, Pattern.compile("<row>.*?</row>"));
		
		// other smart tags
		keywords.put(RegExp.HtmlToText, Pattern.compile("(?s)<htmltotext>.*?</htmltotext>"));
		keywords.put(RegExp.RtfToText, Pattern.compile("(?s)<rtftotext>.*?</rtftotext>"));
		
		// smart date tags
		keywords.put(RegExp.Now, Pattern.compile("^now([\\+\\-][0-9]+)*$"));
		keywords.put(RegExp.Today, Pattern.compile("^today([\\+\\-][0-9]+)*$"));
		keywords.put(RegExp.Week, Pattern.compile("^week([\\+\\-][0-9]+)*$"));
		keywords.put(RegExp.Month, Pattern.compile("^month([\\+\\-][0-9]+)*$"));
		keywords.put(RegExp.Year, Pattern.compile("^year([\\+\\-][0-9]+)*$"));
		
		return keywords;
	}
}
