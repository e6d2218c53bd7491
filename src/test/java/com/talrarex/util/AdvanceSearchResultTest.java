/*
 * Checks the exact HTML that an AdvanceVariable of "amount" returns from formatValue when given
 * distinguishing rules built by rule(). The cases are a numeric range with colour and bold,
 * escaping when no rule matches, the first of two matching rules taking effect, decimal values
 * with a dot or comma compared against whole-number bounds, current-month date bounds that leave
 * the bound itself unformatted, and the icon view type replacing the text with an image.
 */
package com.talrarex.util;

import static org.junit.Assert.assertEquals;

import com.talrarex.database.variableDistinguish.VariableDistinguishTable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class AdvanceSearchResultTest {

	/**
	 * Every rule targets the variable "amount" and carries the same image path, which reaches the
	 * output only when the view type is Ikonka.
	 */
	private static VariableDistinguishTable rule(String from, String to, String color, String format, String viewType) {
		VariableDistinguishTable rule = new VariableDistinguishTable();
		rule.setVariableId("amount");
		rule.setVariableValue(from);
		rule.setVariableValue2(to);
		rule.setColor(color);
		rule.setVariableFormat(format);
		rule.setVariableViewType(viewType);
		rule.setImagePath("warn.png");
		return rule;
	}

	private static String format(String value, String type, VariableDistinguishTable... rules) {
		// AdvanceVariable is an inner class, so it needs an enclosing AdvanceSearchResult
		// instance. The type set next is "number" or "date" in these cases.
		AdvanceSearchResult.AdvanceVariable variable = new AdvanceSearchResult().new AdvanceVariable("amount", value);
		variable.setType(type);
		return variable.formatValue("amount", "view", Arrays.asList(rules));
	}

	@Test
	public void aValueInsideANumericRuleIsColouredAndBold() {
		// 15 lies between 10 and 20, so the colour wraps the value in a font tag and the format
		// Wytluszczony adds the outer B tag.
		assertEquals("<B><font color=\"red\">15</font></B>", format("15", "number", rule("10", "20", "red", "Wytluszczony", "")));
	}

	@Test
	public void rulesThatDoNotApplyOrComeLater() {
		// The value does not fit the rule, so it comes back with its angle brackets escaped. In
		// the second check both rules match, and the red rule given first is the one applied.
		assertEquals("&lt;b&gt;25", format("<b>25", "number", rule("10", "20", "red", "", "")));
		assertEquals("<font color=\"red\">15</font>",
				format("15", "number", rule("10", "20", "red", "", ""), rule("0", "100", "blue", "", "")));
	}

	@Test
	public void aDecimalValueComparesWithWholeNumberBoundsAsNumbers() {
		// 1000.5 is above 999, so Pochylony gives italics. As text, 900,5 would sort after
		// 1904,0100, so only a numeric comparison with a decimal comma puts it inside 815,813 to
		// 1904,0100.
		assertEquals("<I>1000.5</I>", format("1000.5", "number", rule("999", "2000", "", "Pochylony", "")));
		assertEquals("<font color=\"red\">900,5</font>", format("900,5", "number", rule("815,813", "1904,0100", "red", "", "")));
	}

	@Test
	public void datesBetweenCurrentMonthBoundsButNotOnThem() {
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// <CURRENTMONTH> is filled with the month computed at run time, so the expected strings
		// are built from the same yyyy-MM value.
		VariableDistinguishTable rule = rule("<CURRENTMONTH>-01", "<CURRENTMONTH>-28", "green", "", "");
		assertEquals("<font color=\"green\">" + month + "-15</font>", format(month + "-15", "date", rule));
		// A value on the lower bound itself comes back unformatted, so a date must lie strictly
		// between the bounds.
		assertEquals(month + "-01", format(month + "-01", "date", rule));
	}

	@Test
	public void theIconViewReplacesTheText() {
		// With the Ikonka view, the output is only an IMG tag whose ALT holds the value, and
		// neither the colour nor the bold format appears.
		assertEquals("<IMG SRC=\"warn.png\" ALT=\"15\">", format("15", "number", rule("10", "20", "red", "Wytluszczony", "Ikonka")));
	}
}
