/*
 * Reads the mail address stored under the first "tycam" child of the document root, returning ""
 * when that element is absent.
 */
package com.telletor.tydom.app.migration.parsing.xml;

import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;

public class tycamParser {

	private Document _document;
	
	public tycamParser(Document document)
	{
		_document = document;
	}
	
	public String parse()
	{
		String value = "";
		Element root = _document.getRootElement();
		List<Element> listTycam = root.getChildren("tycam");
		
		if (listTycam == null || listTycam.size() == 0)
			return value;
 
		
		List<Element> listUserMail = listTycam.get(0).getChildren("userMail");
		if (listUserMail != null)
		{
			// Each userMail overwrites value, so the last one wins. An element without a "value"
			// attribute yields "".
			for (Element element : listUserMail)
	        {
				value = UtilXML.parseString(element.getAttribute("value"), "");
	        }
		}
		return value;		
	}	
}
