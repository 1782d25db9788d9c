/*
 * Shows text written in a small bracket markup in a TextView. initWithXMLNode builds the view and
 * passes the node's text to setText. setText cuts that text into TextSpan pieces, joins their
 * visible text into one SpannableString and lets each styled piece apply its spans. The unparsed
 * string is kept for getOriginalText. addAsChild puts the TextView into whichever supported
 * container is passed in.
 */
package net.renveno.android.widgets;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUICoreText extends IWidget
{
	protected TextView m_uilText = null;
	protected List<TextSpan> m_nsmaTextSpans = null;
	
	protected String m_strOriginalText = null;

	/**
	 * One piece of the displayed text: its visible text, its attribute string (null for plain
	 * pieces) and its start offset in the joined text.
	 */
	protected class TextSpan
	{
		String m_strText;
		String m_strTextSpan;
		int m_iSpanStart;
		int m_iEnd;
		int m_iFlag;
		Object m_oSpanObject;

		public TextSpan(String strSpan, String strText, int iSpanStart)
		{
			m_strText = strText;
			m_strTextSpan = strSpan;
			m_iSpanStart = iSpanStart;
		}

		/**
		 * Applies bold and black or gray colour over this piece's range, and plain pieces do
		 * nothing. Each pair needs a ':' and a value, or Scanner.next throws
		 * NoSuchElementException.
		 */
		public void setTextSpan(SpannableString sTextSpan)
		{
			String strAttribute;

			if (m_strTextSpan != null)
			{
				// attributes are space-separated "name:value" pairs
				Scanner s = new Scanner(m_strTextSpan);
				s.useDelimiter(" ");

				while(s.hasNext())
				{
					strAttribute = s.next();
					Scanner a = new Scanner(strAttribute);
					a.useDelimiter(":");

					String strAttributeName = a.next();
					String strAttributeValue = a.next();

					if (strAttributeName.equals("style") && strAttributeValue.equals("bold"))
						sTextSpan.setSpan(new StyleSpan(Typeface.BOLD), m_iSpanStart, m_iSpanStart+m_strText.length(), 0);

					if (strAttributeName.equals("color"))
					{
						if (strAttributeValue.equals("black"))
							sTextSpan.setSpan(new ForegroundColorSpan(Color.BLACK), m_iSpanStart, m_iSpanStart+m_strText.length(), 0);
						if (strAttributeValue.equals("gray"))
							sTextSpan.setSpan(new ForegroundColorSpan(Color.argb(0xff, 80, 80, 80)), m_iSpanStart, m_iSpanStart+m_strText.length(), 0);
					}

					if (strAttributeName.equals("size"))
					{
						strAttributeValue.equals("black");
					}
				}
			}
		}

		public String getText()
		{
			return m_strText;
		}
	}

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iWidgetIndex, InterfaceMaker cCore)
	{
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iWidgetIndex, cCore);

		m_uilText = new TextView(cCore.getMainContext());
		m_uilText.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, cCore, m_iwParentWidget));

		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		if (cxmlNode.attributeValue("hidden")!=null && cxmlNode.attributeValue("hidden").equals("YES"))
			m_uilText.setVisibility(View.INVISIBLE);

		String cxmlAttributeValue = rmResourcesManager.getXMLNodeForAttribute("text", cxmlNode);

		String strAttributeText = rmResourcesManager.getStrAttributeValue(cxmlAttributeValue, "No Label Text", iWidgetIndex);

		setText(strAttributeText);
		return this;
	}

	protected void setText(String strText)
	{
		int iSpanStart = 0;
		int iSpanEnd = 0;

		// An empty string yields no pieces and leaves the TextView empty.
		int iLength = strText.length();

		m_strOriginalText = strText;
		m_nsmaTextSpans = new LinkedList<WUICoreText.TextSpan>();

		// start of the plain text before the next styled span (-1: the text's start, -2: inside a span)
		int iStart = -1;
		// iC counts the visible characters taken so far and becomes each styled piece's start
		// offset. For "ab[!style:bold]cd[/]ef": at index 2 "ab" is added and iC becomes 2. The ']'
		// at 14 sets iSpanStart. At 17 "cd" is added with "style:bold" at offset 2, and iStart
		// becomes 19. Then "ef" is added after the loop, giving "abcdef" with bold from 2 to 4.
		int iC = 0;

		// split markup like "[!attrs]text[/]" into plain text plus styled spans
		for (int i=0;i<iLength;i++)
		{
			if (strText.startsWith("[!", i) || strText.startsWith("<!", i))
			{
				if (-2 != iStart)
				{
					// Plain pieces record iStart as their start, but with no attributes that
					// offset is never read.
					m_nsmaTextSpans.add(new TextSpan(null, strText.substring(iStart+1,i), iStart));
					iC+=(i-(iStart+1));
				}

				// iSpanEnd marks the opening bracket; the attributes run from two past it up to
				// the last ']' or '>' seen before the close tag.
				iSpanEnd = i;
				iStart = -2;
			}
			if ((strText.charAt(i) == ']' || strText.charAt(i) == '>'))
				iSpanStart = i;
			if(strText.startsWith("[/", i) || strText.startsWith("</", i))
			{
				m_nsmaTextSpans.add(new TextSpan(strText.substring(iSpanEnd+2, iSpanStart), strText.substring(iSpanStart+1, i), iC));
				iC+=(i-(iSpanStart+1));

				// i+2 is the closing ']' of "[/]", so the next plain text starts one past it.
				iStart = i+2;

			}
		}
		// the plain text after the last styled span, or the whole text without markup
		if (-2 != iStart && iStart+1 < iLength)
			m_nsmaTextSpans.add(new TextSpan(null, strText.substring(iStart+1), iStart));


		String strMyText = "";

		for (int i=0;i<m_nsmaTextSpans.size();i++)
			strMyText = strMyText.concat(m_nsmaTextSpans.get(i).getText());

		SpannableString ssSpanText = new SpannableString(strMyText);

		for (int i=0;i<m_nsmaTextSpans.size();i++)
			m_nsmaTextSpans.get(i).setTextSpan(ssSpanText);

		m_uilText.setText(ssSpanText);
	}

	public String getOriginalText()
	{
		return m_strOriginalText;
	}

	public void addAsChild(IWidget iwChild)
	{
		super.addAsChild(iwChild);

		if (iwChild.getClassName().equals("WUIView"))
			((WUIView)iwChild).getView().addView(m_uilText);

		if (iwChild.getClassName().equals("WLinearLayout"))
		{
			// A LinearLayout parent needs LinearLayout params, so the relative params set at init
			// are replaced before the view is added.
			m_uilText.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));

			((WLinearLayout)iwChild).getView().addView(m_uilText);
		}

		if (iwChild.getClassName().equals("WUITableViewCell"))
        	((WUITableViewCell)iwChild).addSubItem(this);

		if (iwChild.getClassName().equals("WUINavigationControllerPage"))
			((WUINavigationControllerPage)iwChild).getView().addView(m_uilText);

		if (iwChild.getClassName().equals("WUITabControllerPage"))
			((WUITabControllerPage)iwChild).getView().addView(m_uilText);
	}

	public TextView getView()
	{
		return m_uilText;
	}

	@Override
	public String getClassName()
	{
		return "WUICoreText";
	}
}
