/*
 * Wraps an EditText built from an XML element. initWithXMLNode creates and configures it: watcher,
 * layout, line mode, color, font, alignment, text, placeholder and the hidden flag. addAsChild
 * then places it into the parent widget's view, chosen by the parent's class name. Each text
 * change raises a callback carrying the widget's ID. The accessors and hideKeyboard all act on the
 * EditText, so initWithXMLNode must run before any of them.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

/**
 * Class for text fields that can be added as child elements of other widgets.
 *
 */
public class WUITextField extends IWidget {

	/** 
	 * The edit text that represents this widget.
	 */
	protected EditText m_uietEditText;
	
	// number of margin, height and width from XML nodes if any exist
	protected int m_iWidth        = 0;
	protected int m_iHeight       = 0;

	protected int m_iLeftMargin   = 0;
	protected int m_iRightMargin  = 0;
	protected int m_iTopMargin   = 0;
	
    /**
     * Only onTextChanged reports anything, so the callback fires once per edit and never carries
     * the changed text or range.
     */
    private TextWatcher textChanged = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			sendCallbackEvent(m_nsstrID, 0, 0);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// --------------------------------------
	// IWidget method implementations
	// --------------------------------------
	
    @Override
	public Object initWithXMLNode(Element xmlNode, CResourceManager rm, int widgetCounter,
			InterfaceMaker core, IWidget parentWidget) {
		super.initWithXMLNode(xmlNode, rm, widgetCounter, core, parentWidget);

		// initialize controls 
		m_uietEditText       	  = new EditText(core.getMainContext());

		// init callback 
		m_uietEditText.addTextChangedListener(textChanged);

		// initialize layout
		m_uietEditText.setLayoutParams(HWidget.parseRelativeLayoutParams(xmlNode, core, m_iwParentWidget));	

		// handle single-line/multi-line case
		m_uietEditText.setSingleLine();
		String isMultiline = m_rmResourcesManager.getXMLNodeForAttribute("isMultiline",m_cxmlNode);
		if("YES".equals(isMultiline))
			m_uietEditText.setSingleLine(false);
		
		// set initial values
		if(xmlNode.attributeValue("color")!= null)
			if(rm != null)
				m_uietEditText.setTextColor(rm.getColorAttributeValue(xmlNode.attributeValue("color"),widgetCounter));
			
		RFont font = null;
		if (xmlNode.attributeValue("font") != null && rm != null) {
			font = rm.getFontAttributeValue(xmlNode.attributeValue("font"));
		}
		
		// Without a font the size is 18 scaled by density and given in pixels, e.g. density 2.0
		// gives 36 px.
		if (font == null) {
			m_uietEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(m_cCore.m_fDensityScale * 18.0f));
			m_uietEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			// With a font the size is multiplied by the user's font scale and passed in scaled
			// pixels, e.g. size 16 and font scale 1.1 give 17.6.
			float fontScale = m_cCore.m_Activity.getResources().getConfiguration().fontScale;
			float textSize = font.getSize() * fontScale;
			
			// At densities of 1.5 or below the font's low-res size replaces its normal size, still
			// multiplied by the font scale.
			if (m_cCore.m_fDensityScale <= 1.5f)
				textSize = font.getLowResSize() * fontScale;
			
			m_uietEditText.setTextSize(textSize);
			
			if (font.getFontName() != null) {
				Typeface tf = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), font.getFontName());
				m_uietEditText.setTypeface(tf);
			} else {
				m_uietEditText.setTypeface(Typeface.DEFAULT, font.getType());
			}
		}
		
		String xmlAlignment = core.getResourceManager().getXMLNodeForAttribute("alignment",	xmlNode);
		if (xmlAlignment != null) {
			// The value must be an integer or parseInt throws; only 1 centers the text, and any
			// other number keeps the default gravity.
			int alignment = Integer.parseInt(xmlAlignment);
			
			if (1 == alignment) {
				// center aligned
				m_uietEditText.setGravity(Gravity.CENTER);
			}
		}

		// The raw "text" attribute is resolved through the resource manager with an empty-string
		// default.
		m_uietEditText.setText(rm.getStrAttributeValue(xmlNode.attributeValue("text"), "", widgetCounter));
		
		String strPlaceholder = m_rmResourcesManager.getStrAttributeValue(
	    			m_rmResourcesManager.getXMLNodeForAttribute("placeholder", xmlNode), "", m_iWidgetIndex);
		// The hint is only set for a non-empty placeholder.
		if (strPlaceholder != null && strPlaceholder.length()>0)
			m_uietEditText.setHint(strPlaceholder);
		
		String isHidden = m_rmResourcesManager.getXMLNodeForAttribute("hidden",m_cxmlNode);
		// INVISIBLE hides the field but keeps its space in the layout.
		if("YES".equals(isHidden))
			m_uietEditText.setVisibility(View.INVISIBLE);

		return this;
	}
	
	
	@Override
	public void addAsChild(IWidget widget) {
		super.addAsChild(widget);
		
		// Class names are compared exactly; a parent matching none of them gets no view added.
		if (widget.getClassName().equals("WUIView")) {
			WUIView wUIView = (WUIView)widget;
			wUIView.getView().addView(m_uietEditText);
		}
		if (widget.getClassName().equals("WLinearLayout")) {
			((WLinearLayout)widget).getView().addView(m_uietEditText);
		}
		// A cell is not given the EditText directly; it receives this widget through addSubItem.
		if (widget.getClassName().equals("WUITableViewCell")) {
			WUITableViewCell wCell = (WUITableViewCell)widget;
			wCell.addSubItem(this);
			
		}
		if (widget.getClassName().equals("WUINavigationControllerPage")) {
			WUINavigationControllerPage wNCPage = (WUINavigationControllerPage)widget;
			wNCPage.getView().addView(m_uietEditText);
		}
	}

	// --------------------------------------
	// Text access
	// --------------------------------------
	
    public void setText(String text) {
    	m_uietEditText.setText(text);    		
    }    
    
    public String getText() {
    	return m_uietEditText.getText().toString();
    }    
	
	// --------------------------------------
	// Label access
	// --------------------------------------
	
	/**
	 * Retrieves the TextView that we use as label in case this widget is used as 
	 * a cell, menu item, etc. 
	 */
	public EditText getLabel() {		
		return m_uietEditText;
	}
	
	// --------------------------------------
	// Class method implementations
	// --------------------------------------
	
	// hide the soft keyboard if it is currently on display.
   	public void hideKeyboard() {
   	   	InputMethodManager imm = (InputMethodManager) m_cCore.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
   	   	// The window token is taken from the EditText, so this only has an effect while the field
   	   	// is attached to a window.
   	   	imm.hideSoftInputFromWindow(m_uietEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   	}
   	
	@Override
	public String getClassName() {
		return "WUITextField";
	}	
}
