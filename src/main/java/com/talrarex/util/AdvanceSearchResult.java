/*
 * Holds one advanced-search hit: the process, definition, activity, user and link it refers to,
 * plus a list of AdvanceVariable entries for its field values. formatValue renders a variable's
 * value as HTML for a user view. It starts from the escaped value and walks the given highlighting
 * rules in order. The first rule whose variable id names the field and whose range from value to
 * value2 contains the value wraps or replaces the text with a colour, bold or italic tags, or an
 * image. Ranges are compared as numbers when all three strings share a numeric type, as dates for
 * date rules on date-typed variables, and otherwise as case-insensitive text.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.variableDistinguish.VariableDistinguishTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;

public class AdvanceSearchResult
{

	/**
	 * Non-static inner class, so each instance is tied to an enclosing AdvanceSearchResult and is
	 * created as result.new AdvanceVariable(name, value).
	 */
	public class AdvanceVariable
	{

		private String			name;
		private String			value;
		private String			displayValue;
		private String			viewname;
		/**
		 * Compared case-insensitively with "date" in formatValue to decide whether date-range
		 * highlighting applies.
		 */
		private String			type;
		private Object			parameter;
		private String			position;
		
		public String getViewname()
		{
			return viewname;
		}

		public void setViewname(String viewname)
		{
			this.viewname = viewname;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		public String getDisplayValue()
		{
			return displayValue;
		}

		public void setDisplayValue(String displayValue)
		{
			this.displayValue = displayValue;
		}

		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		/**
		 * Unchecked cast to whatever type the caller assigns the result to; a wrong target type
		 * fails only where the value is used.
		 */
		public <T> T getParameter()
		{
			return (T) parameter;
		}

		public void setParameter(Object parameter)
		{
			this.parameter = parameter;
		}

		public String getPosition()
		{
			return position;
		}

		public void setPosition(String position)
		{
			this.position = position;
		}

		/**
		 * displayValue starts equal to value; formatValue always reads value, not displayValue.
		 */
		public AdvanceVariable(String name, String value)
		{
			this.name = name;
			this.value = value;
			this.displayValue = value;
		}

		/**
		 * funkcja wykorzystywana przy userview, które na podstawie
		 * wyszukiwanych wartosci odmiennie koloruje wiersze
		 * 
		 * @param sFieldName
		 * @param sViewId
		 * @param variableDistinguishList
		 * @return sformatowana wartosc
		 */
		public String formatValue(String sFieldName, String sViewId,
				List<VariableDistinguishTable> variableDistinguishList)
		{
			// domyślna wartość końcowa
			String sReturnString = StringEscapeUtils.escapeHtml(this.value);

			// Rules are tried in list order and the loop stops at the first match, so earlier
			// entries win; null entries are skipped.
			for (int i = 0; i < variableDistinguishList.size(); i++)
			{
				// pobieranie danego rekordu
				VariableDistinguishTable variableDistinguish = variableDistinguishList.get(i);

				if (variableDistinguish != null)
				{
					// Only rules whose variable id equals the field name, ignoring case, are
					// evaluated.
					if (variableDistinguish.getVariableId().compareToIgnoreCase(sFieldName) == 0)
					{
						String sValue = variableDistinguish.getVariableValue();
						String sValue2 = variableDistinguish.getVariableValue2();

						Boolean bDistinguishDate = false;
						// A rule counts as a date rule when either bound, after trimming, starts
						// with one of the four current-date tokens.
						if (sValue.trim().startsWith("<CURRENTMONTH>")
								|| sValue2.trim().startsWith("<CURRENTMONTH>"))
						{
							bDistinguishDate = true;
						} else if (sValue.trim().startsWith("<CURRENTYEAR>")
								|| sValue2.trim().startsWith("<CURRENTYEAR>"))
						{
							bDistinguishDate = true;
						} else if (sValue.trim().startsWith("<CURRENTDATETIME>")
								|| sValue2.trim().startsWith("<CURRENTDATETIME>"))
						{
							bDistinguishDate = true;
						} else if (sValue.trim().startsWith("<CURRENTDATE>")
								|| sValue2.trim().startsWith("<CURRENTDATE>"))
						{
							bDistinguishDate = true;
						}

						if (bDistinguishDate)
						{
							// For date rules both bounds are recomputed from the untrimmed stored
							// rule values through Tools.SetValuesForDefaults before any
							// comparison.
							sValue = Tools.SetValuesForDefaults(
									variableDistinguish.getVariableValue(), null);
							sValue2 = Tools.SetValuesForDefaults(
									variableDistinguish.getVariableValue2(), null);
						}
						String tempValue = value;
						// For the two deadline fields only the text before the first space takes
						// part in the numeric type check and comparison.
						if("taskDeadline".equals(sFieldName) || "processDeadline".equals(sFieldName)){
							tempValue = tempValue.split(" ")[0];
						}
						// aby nie występował problem z porównaniem double
						// (np:
						// 815,813-1904,0100) poprzez startsWith
						Class<?> cValue = Tools.getStringNumericType(tempValue);
						Class<?> cSValue = Tools.getStringNumericType(sValue);
						Class<?> cSValue2 = Tools.getStringNumericType(sValue2);

						String sValueType = "";
						if (cValue != null)
						{
							sValueType = cValue.getSimpleName();
						}
						String sSValueType = "";
						if (cSValue != null)
						{
							sSValueType = cSValue.getSimpleName();
						}

						// If the value is decimal and the lower bound integer, both bounds are
						// parsed as the value's type; e.g. value 12.5 with bounds 10 and 20 is
						// compared as three doubles instead of falling through to text comparison.
						if ((sValueType.compareTo("Double") == 0 || sValueType.compareTo("Float") == 0)
								&& sSValueType.compareTo("Integer") == 0)
						{
							cSValue = cValue;
							cSValue2 = cValue;
						}

						boolean bValueCompareResult = false;

						// The numeric branch runs only when value and both bounds resolve to the
						// same class.
						if (cValue != null && cSValue != null && cSValue2 != null
								&& cValue.equals(cSValue) && cValue.equals(cSValue2))
						{
							// jeśli w jednym rekordzie mamy spełniony format
							// numeryczny to wczesniej trzeba przypasowac go do
							// typu
							Object oN_Value = Tools.parseStringToObject(tempValue, cValue);
							Object oN_SValue = Tools.parseStringToObject(sValue, cSValue);
							Object oN_SValue2 = Tools.parseStringToObject(sValue2, cSValue2);

							// The cast relies on that numeric class implementing Comparable, which
							// lets the range check below stay type-independent.
							Class<? extends Comparable<Object>> cCompare = (Class<? extends Comparable<Object>>) cValue;

							// Inclusive at both ends: value 10 with bounds 10 and 20 matches.
							bValueCompareResult = cCompare.cast(oN_Value).compareTo(
									cCompare.cast(oN_SValue)) >= 0
									&& cCompare.cast(oN_Value).compareTo(
											cCompare.cast(oN_SValue2)) <= 0;

						} else if (bDistinguishDate && this.type.equalsIgnoreCase("date"))
						{
							String[] datePatterns = new String[] { DBManagement.CONST_DATEFORMAT,
									DBManagement.CONST_DATETIMEFORMAT,
									DBManagement.CONST_ONLYDATEFORMAT,
									DBManagement.CONST_YEARFORMAT,
									DBManagement.CONST_YEARMONTHFORMAT };

							try
							{
								Date dValue1 = null;
								Date dValue2 = null;

								Boolean bValue1Correct = false;
								Boolean bValue2Correct = false;

								// If the value itself fits none of the patterns, the outer catch
								// makes the rule fail.
								Date dValue = DateUtils.parseDate(value, datePatterns);

								try
								{
									dValue1 = DateUtils.parseDate(sValue, datePatterns);

									// Date bounds are exclusive, so a value equal to a bound does
									// not match; a bound that cannot be parsed is treated as open.
									bValue1Correct = dValue1.before(dValue);
								} catch (ParseException e)
								{
									bValue1Correct = true;
								}

								try
								{
									dValue2 = DateUtils.parseDate(sValue2, datePatterns);

									bValue2Correct = dValue.before(dValue2);
								} catch (ParseException e)
								{
									bValue2Correct = true;
								}

								bValueCompareResult = bValue1Correct && bValue2Correct;

							} catch (ParseException e)
							{
								bValueCompareResult = false;
							}

						} else
						{
							// porownanie zwyklego stringa
							bValueCompareResult = value.compareToIgnoreCase(sValue) >= 0
									&& sValue2 != null
									&& value.compareToIgnoreCase(sValue2) <= 0;
						}
						
						// Matching rule: the escaped text is decorated in a fixed order, colour
						// first, then bold or italic, then image.
						if (bValueCompareResult)
						{
							// Jezeli rekord spełnia warunek to zmieniam
							// formatowanie
							// wyświetlanego tekstu.Oraz wychodzę z
							// petli.
							if (!Tools.isNullOrEmpty(variableDistinguish.getColor()))
							{
								// Later formatting tags wrap around the font tag, e.g. red with
								// Wytluszczony gives <B><font color="red">v</font></B>.
								sReturnString = "<font color=\""
										+ StringEscapeUtils.escapeHtml(variableDistinguish.getColor())
										+ "\">" + sReturnString + "</font>";
							}
							if (!Tools.isNullOrEmpty(variableDistinguish.getVariableFormat()))
							{
								if (variableDistinguish.getVariableFormat().compareToIgnoreCase(
										"Wytluszczony") == 0)
									sReturnString = "<B>" + sReturnString + "</B>";
								if (variableDistinguish.getVariableFormat().compareToIgnoreCase(
										"Pochylony") == 0)
									sReturnString = "<I>" + sReturnString + "</I>";
								if (variableDistinguish.getVariableFormat()
										.compareToIgnoreCase("Wytluszczony_i_pochylony") == 0)
									sReturnString = "<I><B>" + sReturnString + "</B></I>";
							}
							if (!Tools.isNullOrEmpty(variableDistinguish.getVariableViewType()))
							{
								if (variableDistinguish.getVariableViewType().compareToIgnoreCase(
										"Tekst") == 0)
								{
								}
								// Ikonka replaces everything built so far, colour and bold
								// included, with an image whose alt text is the escaped raw value.
								if (variableDistinguish.getVariableViewType().compareToIgnoreCase(
										"Ikonka") == 0)
									sReturnString = "<IMG SRC=\""
											+ StringEscapeUtils.escapeHtml(variableDistinguish.getImagePath()) + "\" ALT=\""
											+ StringEscapeUtils.escapeHtml(value) + "\">";
								if (variableDistinguish.getVariableViewType().compareToIgnoreCase(
										"Tekst_i_ikonka") == 0)
								{
									// Tekst_i_ikonka keeps the formatted text and places it under
									// the image after a line break.
									sReturnString = "<IMG SRC=\""
											+ StringEscapeUtils.escapeHtml(variableDistinguish.getImagePath())
											+ "\" align=\"top\" ALT=\"" + StringEscapeUtils.escapeHtml(value) + "\"><BR>"
											+ sReturnString;
								}
							}

							break;
						}
					}
				}
			}

			// With an empty rule list or no match, this is just the HTML-escaped value.
			return sReturnString;
		}
	}

	private String					processId;
	private String					processDefinitionId;
	private String					searchLink;
	private String					activityId;
	private String					userName;

	/**
	 * Created empty by the constructor; the getter returns this same list, so callers can add
	 * variables to it directly.
	 */
	private ArrayList<AdvanceVariable>	alVariables;

	public AdvanceSearchResult()
	{
		alVariables = new ArrayList<AdvanceVariable>();
	}

	public String getProcessId()
	{
		return processId;
	}

	public void setProcessId(String processId)
	{
		this.processId = processId;
	}

	public String getProcessDefinitionId()
	{
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId)
	{
		this.processDefinitionId = processDefinitionId;
	}

	public String getActivityId()
	{
		return activityId;
	}

	public void setActivityId(String activityId)
	{
		this.activityId = activityId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public ArrayList<AdvanceVariable> getAlVariables()
	{
		return alVariables;
	}

	public void setAlVariables(ArrayList<AdvanceVariable> alVariables)
	{
		this.alVariables = alVariables;
	}

	public String getSearchLink()
	{
		return searchLink;
	}

	public void setSearchLink(String searchLink)
	{
		this.searchLink = searchLink;
	}
}
