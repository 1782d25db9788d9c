package net.renveno.android.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * enables the implementation of a Page controller
 * 
 *
 */
public class CPageController {

	Context 		m_cContext;
	LinearLayout 	m_rlLayout;
	/**
	 * Index of the highlighted indicator. It is -1 until the first page is added.
	 */
	int 			m_iCurrentPage;
	Drawable 		m_dNormal;
	Drawable 		m_nSelected;
	
	/**
	 * Initialize the PageController
	 * 
	 * @param context		The current context of the application. 
	 * @param m_i_positionX	The x-Positions for the Page controller
	 * @param m_i_positionY	The y-Positions for the Page controller
	 * @param m_i_width		The width for the Page controller
	 * @param m_i_height	The height for the Page controller
	 */
	public CPageController( Context context, int m_i_positionX, int m_i_positionY,	int m_i_width, int m_i_height) {

		m_cContext = context;
		
		m_iCurrentPage=-1;
		
		m_rlLayout = new LinearLayout(m_cContext);
		m_rlLayout.setOrientation(LinearLayout.HORIZONTAL);
		m_rlLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	
		// Size and position are applied as RelativeLayout margins, so the returned layout must be
		// placed inside a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( m_i_width, m_i_height );
		
		layoutParams.topMargin = m_i_positionY;
		layoutParams.leftMargin = m_i_positionX;							
		
		m_rlLayout.setLayoutParams(layoutParams);

		//Try to load the images for the pagecontroller
		AssetManager assets = m_cContext.getAssets();
		// If an image cannot be opened, the drawable that failed stays null and its indicators get
		// no background.
		try {

			m_dNormal = Drawable.createFromStream(assets.open("pagecontroller_normal.png"), "src" );
			m_nSelected = Drawable.createFromStream(assets.open("pagecontroller_selected.png"), "src" );

		} catch (IOException e) {}
	}

	/**
	 * Set the position of the current page, and update the controller according
	 * 
	 * @param page	Integer for the position of the selected page from 0 - X. 
	 */
	public void setSelectedPage(int page)
	{
		//Reset the previously selected page, if any
		if(-1!=m_iCurrentPage)
			((ImageView)m_rlLayout.getChildAt(m_iCurrentPage)).setBackgroundDrawable(m_dNormal);
		
		// Callers must pass the index of an existing indicator. The previous one is reset to the
		// normal image before this one is highlighted.
		m_iCurrentPage=page;
		((ImageView)m_rlLayout.getChildAt(m_iCurrentPage)).setBackgroundDrawable(m_nSelected);
		
	}

	/**
	 * Add a page to the pagecontrol layout of the page controller
	 *
	 */
	public void addPage()
	{
		ImageView ivView = new ImageView(m_cContext);
		ivView.setBackgroundDrawable(m_dNormal);
		// Only the first page added selects itself as page 0. Later pages keep the current
		// selection.
		m_rlLayout.addView(ivView);

		//Select the first page once one exists
		if(-1==m_iCurrentPage) setSelectedPage(0);
	}
	
	/**
	 * Get the layout for positioning the page controller
	 * 
	 */
	public LinearLayout getLayout()
	{
		return m_rlLayout;
	}
	
}
