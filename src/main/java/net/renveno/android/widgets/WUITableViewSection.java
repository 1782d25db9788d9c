package net.renveno.android.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RColor;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

/**
 * A table view section: keeps its cells in insertion order, builds an optional header view, and
 * orders against other sections by title.
 */
public class WUITableViewSection extends IWidget implements Comparable<WUITableViewSection>{
	static private final float       SHADOW_SIZE = 60;
	protected List<WUITableViewCell> m_nsmaSectionCells;		// the cells that belong to this section	
	// section header member variables				
	protected String            	 m_nsstrSectionTitle;			// the title of the header	
	/**
	 * Stays null until setSectionTitle builds a default header or setSectionHeaderView supplies
	 * one.
	 */
	protected RelativeLayout    	 m_rlHeader = null;				// the header view
	protected TextView           	 m_tvHeader;					// the text view showing the header title	
			
	protected int                	 m_iMultiplicatorStart = 0;
	protected int                	 m_iMultiplicatorEnd   = 1;
	
	/**
	 * Remembered so that a section marked as loading before it is attached can pass that state to
	 * its table in addAsChild.
	 */
	protected boolean            	 m_bItemsAreLoading = false;
	/**
	 * Zero means no underline_color was given; the underline is then drawn in the built-in default
	 * colour.
	 */
	protected int 					 m_iLineColor = 0;

	/**
	 * The default constructor of a table view section.
	 */
	public WUITableViewSection() {
		super();	
			
		m_nsmaSectionCells  = new LinkedList<WUITableViewCell>();
	}
	
	/**
	 * Constructor of a table view section with given parameters.
	 * 
	 * @param rm the resource manager that has all resources and some values initialized correctly.
	 * @param core the core instance that is used by this widget.
	 */
	public WUITableViewSection(CResourceManager rm, InterfaceMaker core, String inStrStyle) {
		super();		
			
		m_cCore             = core;
		m_rmResourcesManager = rm;
		m_nsmaSectionCells  = new LinkedList<WUITableViewCell>();
		m_strStyle 			= inStrStyle;
		// Sections built in code rather than from XML get this placeholder ID.
		m_nsstrID 			= "IDNone";
	}
	
	/**
	 * Client uses this function to initialize the widget.
	 * It parses the attributes of the XML node and sets each of the widget's properties to the specified value.
	 * 
	 * @param xmlNode the Xml element representation of this widget.
	 * @param rm the resource manager that has all resources and some values initialized correctly.
	 * @param widgetCounter the widget counter that defines in a kind of consecutive and incremental number to the layout, that this widget will be added.
	 * @param core the core instance that is used by this widget.
	 * 
	 * @return the instance of the inizialized widget.
	 */
    @Override
    public Object initWithXMLNode(Element xmlNode, CResourceManager rm, int widgetCounter,
                                  InterfaceMaker core) {
        super.initWithXMLNode(xmlNode, rm, widgetCounter, core);

        loadAttributeTitle(xmlNode);
        if (xmlNode.attributeValue("underline_color") != null)
            m_iLineColor = RColor.hexRGBAColorToInt(rm.getXMLNodeForAttribute("underline_color", xmlNode));

        // A header is only built for a non-empty title, so an untitled section keeps a null header
        // unless one is set with setSectionHeaderView.
        if (m_nsstrSectionTitle.length() > 0)
            this.setSectionTitle(m_nsstrSectionTitle);

        // So now that our section is made, add all its children, too
        this.addChilds();

        return this;
	}

    public void loadAttributeTitle(Element xmlNode) {
        // Small detail: setSectionTitle may create the header view, so we need set our title
        // _before_ setting the header.
        m_nsstrSectionTitle = m_rmResourcesManager.getStrAttributeValue(
                m_rmResourcesManager.getXMLNodeForAttribute("title", xmlNode), "", m_iWidgetIndex);
    }

	/**
	 * Sets the section title, creating the default header view if there is none yet.
	 *
	 * @param strSectionTitle the title to show in the header.
	 */
	protected void setSectionTitle(String strSectionTitle) {

		// If a header text view already exists, only its text changes below; style attributes are
		// not read again.
		m_nsstrSectionTitle = strSectionTitle;

		// try creating the default header view for our section.
		if (m_tvHeader == null) {
			// Two header looks: "android.standard.4.0" gives plain text with a drawn underline;
			// any other style gives a gradient bar.
			if ("android.standard.4.0".equals(m_strStyle)) {
				int iHeaderHeight = -1;
				int iMarginLeft = 15;
				if (m_cxmlNode.attributeValue("headerHeight") != null && m_rmResourcesManager != null) {
					// headerHeight and textMarginLeft are dp values scaled to pixels, e.g. 40 at
					// density 2.0 gives 80px. A non-numeric value throws NumberFormatException.
					iHeaderHeight = Integer.parseInt(m_cxmlNode.attributeValue("headerHeight"));
				}
				if (m_cxmlNode.attributeValue("textMarginLeft") != null && m_rmResourcesManager != null) {
					iMarginLeft = Integer.parseInt(m_cxmlNode.attributeValue("textMarginLeft"));
				}

				m_rlHeader = new RelativeLayout(m_cCore.getMainContext());
				m_tvHeader = new TextView(m_cCore.getMainContext());
				// the default of -1 (fill parent) is no size to scale
				RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (iHeaderHeight < 0) ? iHeaderHeight : (int)(iHeaderHeight * m_cCore.m_fDensityScale));

				// The image and the text share one LayoutParams object, so the background matches
				// the text area. It is added first so the text draws on top.
				String strImageRef = m_cxmlNode.attributeValue("resource");
				if (strImageRef != null) {
					RImage imgHeader = (RImage) m_rmResourcesManager.getResource(strImageRef);
					ImageView icoBackground = new ImageView(m_cCore.getMainContext());

					// setBackground only exists from API 16; older devices need
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < 16)
						icoBackground.setBackgroundDrawable(imgHeader.getValue());
					else
						icoBackground.setBackground(imgHeader.getValue());

					icoBackground.setLayoutParams(relParams);
					m_rlHeader.addView(icoBackground);
				}

				m_tvHeader.setLayoutParams(relParams);
				m_tvHeader.setGravity(Gravity.CENTER_VERTICAL);
				// The left margin becomes left padding, e.g. the default 15 at density 1.5 gives
				// 22px.
				m_tvHeader.setPadding((int)(iMarginLeft * m_cCore.m_fDensityScale), 0, 0, 0);

				// Black is used only when there is no color attribute. With an attribute but no
				// resource manager, the TextView default colour stays.
				if(m_cxmlNode.attributeValue("color")!= null) {
					if(m_rmResourcesManager != null)
						m_tvHeader.setTextColor(m_rmResourcesManager.getColorAttributeValue(m_cxmlNode.attributeValue("color"),m_iWidgetIndex));
				} else
					m_tvHeader.setTextColor(Color.BLACK);


				RFont font = null;
				if (m_cxmlNode.attributeValue("font") != null && m_rmResourcesManager != null) {
					font = m_rmResourcesManager.getFontAttributeValue(m_cxmlNode.attributeValue("font"));
				}

				m_cCore.getMainContext().getResources().getDisplayMetrics();

				if (font == null) {
					// The default is 22dp. A configured font size goes through setTextSize(float),
					// which treats it as sp.
					m_tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
					m_tvHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				} else {
					m_tvHeader.setTextSize(font.getSize());

					if (font.getFontName() != null) {
						// The font name is an asset path under the activity's assets.
						Typeface tf = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(),
								font.getFontName());
						m_tvHeader.setTypeface(tf);
					} else {
						m_tvHeader.setTypeface(Typeface.DEFAULT, font.getType());
					}
				}

				// This drawable paints a 2px underline along the bottom of the header.
				m_rlHeader.setBackgroundDrawable(new SectionBackgroundDrawable());
				m_rlHeader.addView(m_tvHeader);

			} else {
				GradientDrawable headerDefDrawable = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,  new int[] {0xffB7C0C7,0xff909FAA});
				headerDefDrawable.setShape(GradientDrawable.RECTANGLE);
				headerDefDrawable.setAlpha(255);
				headerDefDrawable.setGradientRadius((float) (Math.sqrt(2.0f)*SHADOW_SIZE));

				// No color attribute leaves the TextView default colour. Black is set only when
				// the section has no XML node at all.
				m_tvHeader = new TextView(m_cCore.getMainContext(), null, 0);

				if(m_cxmlNode != null) {
					if(m_cxmlNode.attributeValue("color")!= null && m_rmResourcesManager != null) {
						m_tvHeader.setTextColor(m_rmResourcesManager
								.getColorAttributeValue(m_cxmlNode.attributeValue("color"),m_iWidgetIndex));
					}
				} else {
					m_tvHeader.setTextColor(Color.BLACK);
				}

				RFont font = null;
				if (m_cxmlNode != null && m_cxmlNode.attributeValue("font") != null && m_rmResourcesManager != null) {
					font = m_rmResourcesManager.getFontAttributeValue(m_cxmlNode.attributeValue("font"));
				}

				m_cCore.getMainContext().getResources().getDisplayMetrics();

				if (font == null) {
					// 14dp converted to pixels by hand and truncated, e.g. density 1.5 gives 21px.
					m_tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(m_cCore.m_fDensityScale * 14.0f));
					m_tvHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				} else {
					m_tvHeader.setTextSize(font.getSize());

					if (font.getFontName() != null) {
						Typeface tf = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(),
								font.getFontName());

						m_tvHeader.setTypeface(tf);
					} else {
						m_tvHeader.setTypeface(Typeface.DEFAULT, font.getType());
					}
				}

				// The text height scales with density, but the 10 and 8 margins are raw pixels.
				RelativeLayout.LayoutParams tvLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(m_cCore.m_fDensityScale * 30.0f));
				tvLayout.leftMargin = 10;
				tvLayout.topMargin = 8;
				m_tvHeader.setLayoutParams(tvLayout);

				// we make a layout to contain our tv and the background
				m_rlHeader = new RelativeLayout(m_cCore.getMainContext());

				// if we have no section title provided, make the header view hidden.
				if (m_nsstrSectionTitle == null || m_nsstrSectionTitle.length()==0) {
					// if we have no section header title, make the size of the header
					// view ZERO.
					RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,0);
					// Zero height keeps the header object for the table while taking no space.
					m_rlHeader.setLayoutParams(headerLayoutParams);
				}

				m_rlHeader.setBackgroundDrawable(headerDefDrawable);
				m_rlHeader.addView(m_tvHeader);
			}
		}

		// create a default section header title, visualize it from here in both cases.
		m_tvHeader.setText(strSectionTitle);
	}

	/**
	 * Sets the view that will be used in the tableview to show the section header.
	 * 
	 * @param view the header view to be used by the table view.
	 */
	public void setSectionHeaderView(RelativeLayout view) {
		// m_tvHeader is not replaced, so a later setSectionTitle changes the old text view, not
		// this one.
		m_rlHeader = view;
	}
	
	/**
	 * Adds the xml node's children to the list of child widgets of this current tableview widget.
	 *
	 */
	void addChilds () {
		
		// Each child element is built with this section as parent; elements that yield no widget
		// are skipped.
		List<Element> nsmaChilds = m_cxmlNode.elements();
		for (int j = 0; j < nsmaChilds.size(); j++) {
			Element xmlChild = nsmaChilds.get(j);
			
			IWidget wChild = m_cCore.createFromXMLNode(xmlChild, m_iWidgetIndex, this);
			if (wChild != null) {
				wChild.addAsChild(this);
				m_nsmaChildWidgets.add(wChild);
			}
		}
	}	
	
	@Override
	public void addAsChild(IWidget widget) {		
		super.addAsChild(widget);
		
		// Only a table view parent registers the section and gets any loading state set earlier.
		if (widget.getClassName().equals("WUITableView")) {
			WUITableView parentView = (WUITableView)widget;
			parentView.addSection(this);
			
			if (true == m_bItemsAreLoading) {
				parentView.showLoadingIndicator();
			}
		}
	}

	/**
	 * Returns the table view we are a member of.
	 * 
	 * @return the view that is the table we are a member of, null if we aren't currently added to any table.
	 */
	public RelativeLayout getTable() {
		if (null == m_iwParentWidget) {
			return null;
		}
		
		// Assumes the parent is a WUITableView; any other parent type throws ClassCastException.
		WUITableView wTable = (WUITableView)m_iwParentWidget;
		return wTable.getTable();		
	}
		
	/////
	// data structure functions
	//////
	
	/**
	 * Inserts a cell into the section that is member of this table.
	 * 
	 * @param cell the cell that should be inserted into the table, it must be initialized with initWithXMLNode first.
	 */
	protected void addCell(WUITableViewCell cell) {
		// A cell goes into both lists: the section list gives table order and indices, the child
		// list keeps the widget tree.
		m_nsmaSectionCells.add(cell);

		if (null == m_nsmaChildWidgets) {
			m_nsmaChildWidgets = new LinkedList<>();
		}
		m_nsmaChildWidgets.add(cell);
	}
	
	/**
	 * Returns the cell at the given index.
	 * 
	 * @param index the index of the cell to retrieve.
	 * @return the cell at the given index.
	 */
	public WUITableViewCell getCellAtIndex(int index) {
		if (m_nsmaSectionCells == null) 
			return null;
		
		// An out-of-range index returns null instead of throwing.
		if (index >= 0 && index < m_nsmaSectionCells.size()) {
			return m_nsmaSectionCells.get(index);
		}
		
		return null;
	}
	
	/////////////////////
	// table view delegate and Datasource access properties
	/////////////////////

	/**
	 * Retrieves the header view of this section as it is built, if any exists.
	 * 
	 * @return the view of the header.
	 */
	public RelativeLayout getHeader() {
		return m_rlHeader;
	}
	
	/**
	 * Retrieves the number of cell children of this section.
	 * 
	 * @return the count of cells that belong to this section.
	 */
	public int getCellCount() {
		if (m_nsmaSectionCells != null) {
			return m_nsmaSectionCells.size();
		}
		
		return 0;
	}
	
	/////////////
	// sorting support
	/////////////
	
	@Override
	public int compareTo(WUITableViewSection aCompare) {
		// Case-sensitive ordering by UTF-16 code units, so "Zoo" sorts before "apple". A null
		// title throws NullPointerException.
		return getSectionTitle().compareTo(aCompare.getSectionTitle());
	}
	
	
	public String getSectionTitle() {
		return m_nsstrSectionTitle;
	}
	
	public void sort() {
		// Stable sort by the cells' own ordering; equal cells keep their insertion order.
		Collections.sort(m_nsmaSectionCells);		
	}
	
		
	void sortCellsByString() {
		Collections.sort(m_nsmaSectionCells);
	}
	
	////////////////////
	// loading indicator support
	///////////////////
	
	public void showLoadingIndicator() {
		// Only records the flag; the table is told when the section is attached.
		m_bItemsAreLoading = true;
	}
	
	public void hideLoadingIndicator() {
		m_bItemsAreLoading = false;
	}		
	

    protected class SectionBackgroundDrawable extends Drawable {
        private final Paint mPaint;
        private final RectF mRect;

        public SectionBackgroundDrawable() {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mRect = new RectF();
        }

        @Override
        public void draw(Canvas c) {
            // getClipBounds returns a new Rect, so changing it below does not affect the canvas.
            Rect clip = c.getClipBounds();

            // Other styles draw nothing; their header uses the gradient instead.
            if (true == m_strStyle.equals("android.standard.4.0")) {
            	if (m_iLineColor != 0) {
            		mPaint.setColor(m_iLineColor);
            	} else {
            		mPaint.setARGB(255, 0, 153, 204);
            	}
	        	
	        	mPaint.setStyle(Paint.Style.FILL);
	            // Shrinks the rect to its bottom 2 pixels, forming the underline.
	            clip.top = clip.bottom - 2;

	            c.drawRect(clip, mPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
    
    @Override
	public String getClassName() {
		return "WUITableViewSection";
	}
}
