/*
 * Adapts a list of WUITableViewSection objects to one ListView by flattening each section's
 * optional header and its cells into a single run of positions. The constructor builds and styles
 * the list from XML attributes through the resource manager and makes itself the adapter.
 * setSectionsList must supply the sections before any rows appear, and reloadData refreshes the
 * list. getCount, isEnabled and getView share the same walk over the sections. A nested scroll
 * listener records the scroll state, which getView reads to decide whether to load a cell's deep
 * content.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class HUITableViewSection extends BaseAdapter {

	ListView 	m_lvTableView = null;
	Context 	m_mainContext = null;
	/**
	 * Null until setSectionsList is called; every walk over the sections treats null as an empty
	 * table.
	 */
	List<WUITableViewSection> m_nsmaTableSections = null;

	/**
	 * Holds the last state reported by the scroll listener. getView loads deep content only while
	 * this is idle.
	 */
	private int m_iScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	int mInitialScroll=0;
	
	public HUITableViewSection(Element element, CResourceManager m_resourceManager, int m_iBundleId, InterfaceMaker m_interfaceMaker, AdapterView.OnItemClickListener interfaceMaker)	{
		
		//Retrieves the application context
		m_mainContext = m_interfaceMaker.getMainContext();

		//Get the component view
		m_lvTableView = new ListView(m_mainContext);
		// Fast scroll stays on unless disableFastScroll resolves to YES below.
		m_lvTableView.setFastScrollEnabled(true);
		m_lvTableView.setOnScrollListener(new HUITableViewScrollManager());
		m_lvTableView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		

		// The background colour is set only when both the attribute and a resource manager are
		// present.
		if ( element.attributeValue("backgroundColor") != null ) {
			if (m_resourceManager != null) {
				m_lvTableView.setBackgroundColor(m_resourceManager.getColorAttributeValue(element.attributeValue("backgroundColor"),m_iBundleId));
			}
		}
		
		if ( element.attributeValue("disableFastScroll") != null ) {
			String disableFC = m_resourceManager.getXMLNodeForAttribute("disableFastScroll", element);
			if (disableFC.equals("YES")) {
					m_lvTableView.setFastScrollEnabled(false);
			}
		}
		
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
		m_lvTableView.setLayoutParams(layoutParams);
		
		// styleGrouped YES insets the list by 10 pixels on the left and right.
		String m_strStyleGrouped = m_resourceManager.getXMLNodeForAttribute("styleGrouped", element);
		if ( m_strStyleGrouped != null ) {
			if (m_strStyleGrouped.equals("YES")) {
				m_lvTableView.setPadding(10, 0, 10, 0);
			}
		}
		
		m_lvTableView.setAdapter(this);
		m_lvTableView.setOnItemClickListener(interfaceMaker);
		m_lvTableView.setVerticalFadingEdgeEnabled(false);
		m_lvTableView.setCacheColorHint(0);
		m_lvTableView.setScrollingCacheEnabled(false);
		// Lets focusable views inside rows take focus, which matches the FOCUS_BEFORE_DESCENDANTS
		// setting above.
		m_lvTableView.setItemsCanFocus(true);
		//Get the separatorLine
		
			ColorDrawable colorSeparatorLine = null;
			// A separatorLineColor gives 2-pixel dividers in that colour. hideSeparatorLine YES is
			// checked afterwards, so it removes the dividers even when a colour was set.
			if ( element.attributeValue("separatorLineColor") != null ) {
				if (m_resourceManager != null) {
					colorSeparatorLine = new ColorDrawable(m_resourceManager.getColorAttributeValue(element.attributeValue("separatorLineColor"),m_iBundleId)); 
					m_lvTableView.setDivider(colorSeparatorLine);
					m_lvTableView.setDividerHeight(2);
				}
			}
		
			String strHideSeparatorLine = m_resourceManager.getXMLNodeForAttribute("hideSeparatorLine", element);
			if (strHideSeparatorLine != null) {
				if ("YES".equals(strHideSeparatorLine)) {
			        m_lvTableView.setDivider(null);
			        m_lvTableView.setDividerHeight(0);
				}
			}
		
		int iHiddenSelectorColor = 0xffa7d373;
		int iSelectorColor = 0x110099cc;
		// Both gradient stops use the same colour, so the default selector is a single-colour
		// rectangle drawn above the rows.
		GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {iSelectorColor,iSelectorColor} );
		
		d.setShape(GradientDrawable.RECTANGLE);

		// The radius equals about 84.85 and is applied again to the replacement selector below.
		float radius = (float)(60 * Math.sqrt(2));
		d.setGradientRadius(radius);
		m_lvTableView.setDrawSelectorOnTop(true);
		m_lvTableView.setSelector(d);
		
		// hide the selection highlight when selection is not allowed
		if ( element.attributeValue("allowSelection") != null ) {
			// allowSelection NO swaps in a selector with alpha 0, so pressed rows show no
			// highlight.
			if ( element.attributeValue("allowSelection").equals("NO") ) {
				d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, iHiddenSelectorColor} );
				d.setShape(GradientDrawable.RECTANGLE);
				d.setAlpha(0);
				radius = (float)(60 * Math.sqrt(2));
				d.setGradientRadius(radius);
				m_lvTableView.setSelector(d);
			}
		}
		
	}

	void setSectionsList( List<WUITableViewSection> m_nsmaTableSections ) {
		this.m_nsmaTableSections = m_nsmaTableSections;
	}
	
	public ListView getTableView() {
	
		return m_lvTableView;
	}
	
	public void addSubItemView(Object oViewIn){
	
	}

	/**
	 * Each section adds one position for a header, if it has one, plus its cell count. For
	 * example, sections of (header, 3 cells) and (no header, 2 cells) give 6.
	 */
	public int getCount() {
		// determine number of cells over all sections, and (if existent) section headers
		int iCount=0;
		if ( m_nsmaTableSections != null ) {

			int iSections = m_nsmaTableSections.size();
			for ( int iSectionCounter=0 ;iSectionCounter<iSections;iSectionCounter++  ) {
				WUITableViewSection currentsection = m_nsmaTableSections.get(iSectionCounter);

				if ( currentsection.getHeader()!=null ) {
					iCount++;
				}
				iCount += currentsection.getCellCount();
			}

		}
		return iCount;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public void Remove(int i) {
		notifyDataSetChanged();
	}

	public void reloadData() {
		notifyDataSetChanged();
	}
	
	/**
	 * Walks the sections and subtracts each header and cell count from position until it lands.
	 * With the sections above, position 0 is the header, 1 to 3 are the first section's cells, and
	 * 4 becomes cell 0 of the second section. Headers and cells with selection style 0 return
	 * false, and positions past the end return true.
	 */
	public boolean isEnabled(int position) {
		boolean status = true;
		
		View rlTemp = null;
		if ( m_nsmaTableSections != null )
		{
			int iSections = m_nsmaTableSections.size();
			// The loop stops as soon as the position has been matched to a header or cell.
			for ( int iSectionCounter=0 ;iSectionCounter<iSections && rlTemp == null ;iSectionCounter++  ) {
				WUITableViewSection currentsection = m_nsmaTableSections.get(iSectionCounter);

				// step over the section header
				if ( currentsection.getHeader()!=null ) {
					if (position == 0) {
						rlTemp = currentsection.getHeader();
						status = false;
					} else {
						position--;
					}
				}

				// step over the cells of this section
				if (rlTemp == null) {
					if ( currentsection.getCellCount()>position ) {
						rlTemp = currentsection.getCellAtIndex(position).getCellView();
						// selection style 0 means the cell cannot be selected
						if (currentsection.getCellAtIndex(position).getSelectionStyle()==0) {
							status = false;	
						}
					} else {
						position -= currentsection.getCellCount();
					}
				}

			}
			
	
		}
		return status;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rlTemp = null;
		View outRLTemp = null;
		// A recycled container is cleared and reused, otherwise a new one is created. The header
		// or cell view is then added inside it.
		if (convertView == null) {
			outRLTemp = new RelativeLayout(m_mainContext );
		} else {
			((RelativeLayout)(convertView)).removeAllViews();
			outRLTemp = convertView;
		}
		
		if ( m_nsmaTableSections != null )
		{
			int iSections = m_nsmaTableSections.size();
			for ( int iSectionCounter=0 ;iSectionCounter<iSections && rlTemp == null ;iSectionCounter++  ) {
				WUITableViewSection currentsection = m_nsmaTableSections.get(iSectionCounter);

				// step over the section header
				if ( currentsection.getHeader()!=null ) {
					if (position == 0) {
						rlTemp = currentsection.getHeader();
					} else {
						position--;
					}
				}

				// step over the cells of this section
				if (rlTemp == null) {
					// For a matched cell, loadContent always runs and loadDeepContent runs only
					// when the list is idle. The cell is stored as the container's tag so the
					// scroll listener can find it later.
					if ( currentsection.getCellCount()>position ) {
						
						// load cells
						currentsection.getCellAtIndex(position).loadContent();
						// load deep content only while the list is not scrolling
						if (m_iScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							currentsection.getCellAtIndex(position).loadDeepContent();
						}
						outRLTemp.setTag( currentsection.getCellAtIndex(position) );
						// A cell whose view is not VISIBLE is replaced by an empty zero-height
						// placeholder, so it takes no space in the list.
						if ( currentsection.getCellAtIndex(position).getCellView().getVisibility() != View.VISIBLE ) {
							rlTemp = new RelativeLayout(m_mainContext);
							rlTemp.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0));
						} else {
							
							rlTemp = currentsection.getCellAtIndex(position).getCellView();
						}
					} else {
						position -= currentsection.getCellCount();
					}
				}

			}
			
			
		}
		// A view can have only one parent, so a header or cell still held by an earlier container
		// is detached by clearing that container before it is added here.
		if (rlTemp != null) {
			if (rlTemp.getParent() != null) {
				((RelativeLayout)(rlTemp.getParent())).removeAllViews();
			}
		}
		((RelativeLayout)outRLTemp).addView(rlTemp);
		
		return outRLTemp;
	}
	
	/**
	 * Runs loadContent on every cell of every section, whatever their visibility or the scroll
	 * state. Headers and deep content are not loaded here.
	 */
	public void forceContentLoad() {
		if ( m_nsmaTableSections != null )
		{
			int iSections = m_nsmaTableSections.size();
			for ( int iSectionCounter=0 ;iSectionCounter<iSections ;iSectionCounter++  ) {
				WUITableViewSection currentsection = m_nsmaTableSections.get(iSectionCounter);
				// load cells
				for ( int iCellCounter=0 ;iCellCounter<currentsection.getCellCount();iCellCounter++ ) {
					currentsection.getCellAtIndex(iCellCounter).loadContent();
				}
			}
		}
	}

	public void setHidden(boolean hideState) {
		if (true==hideState) {
			// INVISIBLE keeps the list's space in the layout, unlike GONE.
			m_lvTableView.setVisibility(View.INVISIBLE);
		} else { 
			m_lvTableView.setVisibility(View.VISIBLE);
		}
	}
	
	private class HUITableViewScrollManager implements AbsListView.OnScrollListener {

		/**
		 * On every scroll callback, each visible row whose tag holds a cell is given its on-screen
		 * x and y from getLocationOnScreen.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			for ( int iVisibleNodeCounter=0; iVisibleNodeCounter < view.getChildCount(); iVisibleNodeCounter++) {
				View currentview = view.getChildAt(iVisibleNodeCounter);
				WUITableViewCell currentCell = (WUITableViewCell) currentview.getTag();
				if (currentCell != null) {
					int iLeft[] = new int[2];
					currentview.getLocationOnScreen(iLeft);
					currentCell.updatePositionOnScreen(iLeft[0],iLeft[1]);
				}

			}
		}

		/**
		 * When scrolling stops, the visible cells get the deep content that getView skipped while
		 * the list was moving.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			m_iScrollState = scrollState;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				for ( int iVisibleNodeCounter=0; iVisibleNodeCounter < view.getChildCount(); iVisibleNodeCounter++) {
					View currentview = view.getChildAt(iVisibleNodeCounter);
					WUITableViewCell currentCell = (WUITableViewCell) currentview.getTag();
					if (currentCell != null) {
						currentCell.loadDeepContent();
					}

				}
			}
		}
	}

}
