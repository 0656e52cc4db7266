/*
 * Spring property editor for numeric form fields that strips whitespace and thousands separators
 * before delegating to CustomNumberEditor, and maps blank input to zero or null depending on the
 * target class.
 */
package com.solvovex.framework.util;

import java.text.NumberFormat;

import org.springframework.beans.propertyeditors.CustomNumberEditor;
import org.springframework.util.NumberUtils;

/**
 * 数值类型的绑定编辑器(BizDispatchControler.initBinder中为int、double、BigDecimal注册)。
 * 与Spring的CustomNumberEditor相比：
 * 1. 文本两端的空白和千分位逗号先去掉，"1,234.5"可以绑定；
 * 2. 允许为空时，空串对Integer、Double等基本类型的包装类绑定为0(这样int、double字段不会因null绑定失败)，
 *    对其它类型(如BigDecimal)绑定为null。
 */
public class MyCustomNumberEditor extends CustomNumberEditor
{
	/**
	 * Target class and empty flag are kept here because setAsText handles the blank case itself
	 * before the superclass sees the text.
	 */
	private final Class<? extends Number> numberClass;

	private final boolean allowEmpty;

	public MyCustomNumberEditor(Class<? extends Number> numberClass, NumberFormat numberFormat, boolean allowEmpty)
			throws IllegalArgumentException
	{
		super(numberClass, numberFormat, allowEmpty);
		this.numberClass = numberClass;
		this.allowEmpty = allowEmpty;
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException
	{
		// Null and blank text both reduce to the empty string; "  1,234.5 " becomes "1234.5"
		// before parsing.
		String value = (text == null) ? "" : text.trim().replace(",", "");
		if (this.allowEmpty && value.length() == 0)
		{
			if (isPrimitiveWrapper())
			{
				// Zero is converted to the exact wrapper type, so an Integer field gets 0 and a
				// Double field 0.0. When allowEmpty is false, blank text goes on to the superclass
				// parser.
				setValue(NumberUtils.convertNumberToTargetClass(Integer.valueOf(0), this.numberClass));
			}
			else
			{
				setValue(null);
			}
			return;
		}
		super.setAsText(value);
	}

	private boolean isPrimitiveWrapper()
	{
		return this.numberClass == Integer.class || this.numberClass == Double.class
				|| this.numberClass == Long.class || this.numberClass == Float.class
				|| this.numberClass == Short.class || this.numberClass == Byte.class;
	}
}
