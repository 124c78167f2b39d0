/*
 * Keyword kinds for the translator, used as keys of the pattern map that
 * SwingTranslatorRegExpKeywords builds.
 */
package oblaVex.swingTranslator;

public enum RegExp {
	// translator elements
	Var, Remote, Calc, Script, VarScript, Grid, Control, ControlData, Phone,
	DynamicFieldsExists, Sql, Field, If, IfNull, IfEmpty, Lang, Mask, Row,
	// smart elements
	Smart, Bracket, Numeric, EAN, Date, SwingKey, HtmlToText, RtfToText,
	// date elements
	Now, Today, Week, Month, Year;
}
