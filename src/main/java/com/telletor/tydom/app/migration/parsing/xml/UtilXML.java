/*
 * Converts JDOM attribute values, and plain strings, into strings, numbers and booleans, returning
 * the caller's default whenever reading or parsing throws. A null attribute ends up as a caught
 * NullPointerException, so it also yields the default. String values are URL-decoded as UTF-8,
 * while numbers and booleans are parsed from the raw text.
 */
package com.telletor.tydom.app.migration.parsing.xml;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jdom2.Attribute;

public class UtilXML
{
	private static boolean isNullOrEmpty(String value)
	{
		return (value == null || value.trim().equals(""));
	}

	/**
	 * Null or blank input is returned unchanged. Otherwise "a+b%21" decodes to "a b!". A malformed
	 * escape such as "%zz" makes the decoder throw IllegalArgumentException, which is not caught
	 * here and reaches parseString.
	 */
	private static String convertString(String value)
	{
		if (isNullOrEmpty(value))
			return value;

		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{}
		return value;
	}

    /**
     * The broad catch turns both a null attribute and a malformed escape into defaultValue.
     */
    public static String parseString(Attribute attribute, String defaultValue)
    {
        try
        {
            return UtilXML.convertString(attribute.getValue());
        }
        catch (Exception e)
        {
	        return defaultValue;
        }
    }

	/**
	 * Integer.parseInt does not trim, so " 5" and an out-of-range "3000000000" both return
	 * defaultValue.
	 */
	public static int parseInteger(Attribute attribute, int defaultValue)
	{
		try
		{
			return Integer.parseInt(attribute.getValue());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static Integer parseInteger(Attribute attribute, Integer defaultValue)
	{
		try
		{
			return Integer.parseInt(attribute.getValue());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static int parseInteger(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static float parseFloat(Attribute attribute, float defaultValue)
	{
		try
		{
			return Float.parseFloat(attribute.getValue());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public static Float parseFloat(Attribute attribute, Float defaultValue)
	{
		try
		{
			return Float.parseFloat(attribute.getValue());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	/**
	 * After trimming and uppercasing, only "YES" or "1" gives true. Any other text, such as
	 * "true", gives false rather than the default, which is used only when reading throws.
	 */
	public static boolean parseBoolean(Attribute attribute, boolean defaultValue)
	{
		try
		{
			String value = attribute.getValue().trim().toUpperCase();

			return (value.equals("YES") || value.equals("1"));
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
}
