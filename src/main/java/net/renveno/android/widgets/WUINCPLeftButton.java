/*
 * Button widget built from an XML node and pinned to the left, vertically centred, in a
 * RelativeLayout. initWithXMLNode reads position, size, margin, font, title, colour, background
 * and action id from the node and resource manager, and scales pixel values by the core's density
 * factor. A click sends a callback only while user interaction is enabled, carrying the
 * actionOpenid value if one was given and otherwise the widget's own id. addAsChild then places
 * the button according to the parent's class name.
 */
package net.renveno.android.widgets;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUINCPLeftButton extends IWidget {

	protected Button m_uibButton = null;
	protected String m_nsstrActionID = null;

	/**
	 * Unscaled units with a default of 5. It is multiplied by the density scale only when the
	 * layout params are built.
	 */
	protected int m_iLeftMargin = 5;
	/**
	 * The top margin, x position, width and height are stored already scaled to pixels.
	 */
	protected int m_iTopMargin;
	protected int m_iPositionX;
	protected int m_iWidth;
	protected int m_iHeight;

	@Override
	public Object initWithXMLNode(Element _cxmlNode,CResourceManager _rmResManager,int _iIndex,InterfaceMaker _cMakerHint)
	{
		super.initWithXMLNode(_cxmlNode, _rmResManager, _iIndex, _cMakerHint);

		m_uibButton = new Button(_cMakerHint.getMainContext());
		// positionX and positionY are required, because a missing attribute makes Integer.parseInt
		// throw.
		m_iTopMargin = (int)(Integer.parseInt(_cxmlNode.attributeValue("positionY")) * m_cCore.m_fDensityScale);
		m_iPositionX = (int)(Integer.parseInt(_cxmlNode.attributeValue("positionX")) * m_cCore.m_fDensityScale);

		// Accepts "wrap_content" or an integer scaled by density; for example, 40 at scale 1.5
		// gives 60 px. If the attribute is absent, the field keeps its default of 0.
		if (null != _cxmlNode.attributeValue("width")) {
			if (_cxmlNode.attributeValue("width").equals("wrap_content"))
				m_iWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			else
				m_iWidth = (int)(Integer.parseInt(_cxmlNode.attributeValue("width")) * m_cCore.m_fDensityScale);
		}

		if (null != _cxmlNode.attributeValue("height")) {
			if (_cxmlNode.attributeValue("height").equals("wrap_content"))
				m_iHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			else
				m_iHeight = (int)(Integer.parseInt(_cxmlNode.attributeValue("height")) * m_cCore.m_fDensityScale);
		}
		if (null != _cxmlNode.attributeValue("marginLeft")) {
			// scaled once, with the default, where the margins are set
			m_iLeftMargin = Integer.parseInt(_cxmlNode.attributeValue("marginLeft"));
		}

		RelativeLayout.LayoutParams rllLayout = new RelativeLayout.LayoutParams(m_iWidth, m_iHeight);
		rllLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		// The margin is scaled here; for example, the default 5 at scale 2 gives 10 px.
		rllLayout.setMargins((int) (m_iLeftMargin * m_cCore.m_fDensityScale), 0, 0, 0);
		m_uibButton.setLayoutParams(rllLayout);

		RFont fFont = null;
		if ((null != _cxmlNode.attributeValue("font")) && (_rmResManager != null)) {
			fFont = _rmResManager.getFontAttributeValue(_cxmlNode.attributeValue("font"));
		}

		m_cCore.getMainContext().getResources().getDisplayMetrics();
		// Without a font resource the text size is 18 scaled to pixels. With one, size and style
		// come from the font, and a named asset face replaces the default typeface.
		if (null == fFont) {
			m_uibButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * m_cCore.m_fDensityScale));
			m_uibButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			m_uibButton.setTextSize(fFont.getSize());
			m_uibButton.setTypeface(Typeface.DEFAULT, fFont.getType());

			if (null != fFont.getFontName()) {
				Typeface tfCustomFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), fFont.getFontName());
				m_uibButton.setTypeface(tfCustomFace);
			} else {
				m_uibButton.setTypeface(Typeface.DEFAULT, fFont.getType());
			}
		}

		// The title string is found through the node's "title" attribute and resolved at this
		// widget's index.
		m_uibButton.setText(_rmResManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("title", m_cxmlNode), "", _iIndex));

		if ((_cxmlNode.attributeValue("textColor") != null) && (_rmResManager != null)) {
		 m_uibButton.setTextColor(_rmResManager.getColorAttributeValue(_cxmlNode.attributeValue("textColor"), _iIndex));
		}

		if (_cxmlNode.attributeValue("resource") != null)
		{
			RImage dImage = _rmResManager.getImageAttributeValue(_cxmlNode.attributeValue("resource"), _iIndex, null, null);
			m_uibButton.setBackgroundDrawable(dImage.getValue());
		}
		m_uibButton.setOnClickListener(btnOnClick);

		// Set no padding
		m_uibButton.setPadding(0, 0, 0, 0);

		// Setup the callback that'll tell the page that we've been a clickin'
		if (_cxmlNode.attributeValue("actionOpenid") != null)
		{
			m_nsstrActionID = _rmResManager.getStrAttributeValue(_cxmlNode.attributeValue("actionOpenid"), "", _iIndex);
		}

		return this;
	}

	private View.OnClickListener btnOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View _vSource)
		{
			// Clicks are ignored while the core has user interaction turned off.
			if (true == m_cCore.isUserInteractionEnabled())
			{
				if (m_nsstrActionID != null)
				{
					sendCallbackEvent(m_nsstrActionID, m_iWidgetIndex, 0);
				}
				else
				{
					sendCallbackEvent(m_nsstrID, m_iWidgetIndex , 0);
				}
			}
		}
	};

	@Override
	public void addAsChild (IWidget _cawSubWidget)
	{
		super.addAsChild(_cawSubWidget);
		// The checks compare getClassName strings, so a parent returning any other name gets no
		// attachment here.
		if (_cawSubWidget.getClassName().equals("WUIView"))
		{
			((WUIView)_cawSubWidget).getView().addView(m_uibButton);
		}

		if (_cawSubWidget.getClassName().equals("WLinearLayout"))
		{
			// Relative-layout rules don't apply inside a linear layout, so the button gets new
			// params that use its stored position as margins.
			LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(m_iWidth, m_iHeight);

			llLayout.setMargins(m_iPositionX, m_iTopMargin, 0, 0);
			m_uibButton.setLayoutParams(llLayout);

			((WLinearLayout)_cawSubWidget).getView().addView(m_uibButton);
		}

		// Table cells and navigation pages take the widget itself as a sub item rather than the
		// raw Button.
		if (_cawSubWidget.getClassName().equals("WUITableViewCell"))
		{
			((WUITableViewCell)_cawSubWidget).addSubItem(this);
		}

		if (_cawSubWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			((WUINavigationControllerPage)_cawSubWidget).addSubItem(this);
		}
	}

	public Button getButton()
	{
		return m_uibButton;
	}

	@Override
	public String getClassName()
	{
		return "WUINCPLeftButton";
	}
}
