/*
 * Wraps an Android Gallery as a widget that is built from an XML node. initWithXMLNode creates the
 * gallery, its adapter, its layout params and an optional background color. addGalleryImage
 * appends a drawable to the shared list, and the inner adapter reads that list by index to build
 * one ImageView per item. addAsChild attaches the gallery to a parent chosen by class name.
 * initWithXMLNode must run before addGalleryImage or addAsChild, because the gallery is null until
 * then.
 */
package net.renveno.android.widgets;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIImageGalleryOld extends IWidget
{
		//Adapter feeding the gallery with image views
		private GalleryImageAdapter m_iaAdapter = null;
		
		//Gallery view
		protected Gallery m_gImageGallery = null;
		
		//Images shown in the gallery
		protected List<Drawable> m_lDrawableList = null;
		
		public WUIImageGalleryOld()
		{
			super();
			// The list starts empty, so the gallery shows nothing until addGalleryImage is called.
			m_lDrawableList = new LinkedList<>();
		}
		
		@Override
		public Object initWithXMLNode(Element node, CResourceManager resourcesManager, int widgetIndex, InterfaceMaker core)
		{
			super.initWithXMLNode(node, resourcesManager, widgetIndex,  core);
			
			//Create the gallery view
			m_gImageGallery = new Gallery(core.getMainContext());
			
			//Create image gallery adapter
			m_iaAdapter = new GalleryImageAdapter();
			
			// Relative-layout params are parsed from the node here, and addAsChild keeps them even
			// when the parent is a WLinearLayout.
			m_gImageGallery.setLayoutParams(HWidget.parseRelativeLayoutParams(node, core));
			
			if(node.attributeValue("backgroundColor") != null)
			{
				// The color is applied only when a resource manager is given; with a null manager
				// the background is skipped.
				if(resourcesManager != null)
					m_gImageGallery.setBackgroundColor(resourcesManager.getColorAttributeValue(node.attributeValue("backgroundColor"), widgetIndex));
			}
			return this;
		}
		
		@Override
		public void addAsChild(IWidget view)
		{
			super.addAsChild(view);
			
			// Only these two parent classes are handled, and a table cell registers this widget
			// rather than the gallery view.
			if(view.getClassName().equals("WLinearLayout"))
			{
				((WLinearLayout)view).getView().addView(m_gImageGallery);
			}
			if(view.getClassName().equals("WUITableViewCell"))
			{
				((WUITableViewCell)view).addSubItem(this);
			}
		}
		
		public Gallery getView()
		{
			return m_gImageGallery;
		}
		
		public void addGalleryImage(Drawable imageDrawable)
		{
			m_lDrawableList.add(imageDrawable);
			// Setting the adapter again after each add makes the Gallery reread getCount and
			// rebuild its items, because nothing else tells it about the new entry.
			m_gImageGallery.setAdapter(m_iaAdapter);
		}
		
		@Override
		public String getClassName()
		{	
			return "WUIImageGalleryOld";
		}
		
		public class GalleryImageAdapter extends BaseAdapter
		{

			@Override
			public int getCount() {
				return m_lDrawableList.size();
			}

			@Override
			public Object getItem(int position) 
			{
				// Returns the boxed index itself, not the drawable.
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup viewgroup) 
			{
				// A new ImageView is made on every call, and the recycled view passed in is
				// ignored.
				ImageView imageView = new ImageView(m_cCore.getMainContext());
				imageView.setImageDrawable(m_lDrawableList.get(position));
				// These are read from the XML node on every call, so all items get the same size.
				// Both values must parse as integers, or parseInt throws.
				String height = m_rmResourcesManager.getXMLNodeForAttribute("itemHeigh", m_cxmlNode);
				String width = m_rmResourcesManager.getXMLNodeForAttribute("itemWidth", m_cxmlNode);
				
				if ((height != null) && (height.length() > 0) && (width != null) && (width.length() > 0)) 
				{
				    imageView.setLayoutParams(
				                    new Gallery.LayoutParams( 
				                                    (int)(m_cCore.m_fDensityScale*Integer.parseInt(width)),
				                                    (int)(m_cCore.m_fDensityScale*Integer.parseInt(height))));
				    // Example: width 100 and height 80 at density 1.5 give 150 by 120 px, with 15
				    // px of padding on each side.
				    imageView.setPadding((int)(m_cCore.m_fDensityScale*10), (int)(m_cCore.m_fDensityScale*10), (int)(m_cCore.m_fDensityScale*10), (int)(m_cCore.m_fDensityScale*10));
				    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} 
				else 
				{
				    // Unless both sizes are set, items fall back to 115 by 37 scaled by density
				    // (230 by 74 px at density 2) with no padding.
				    imageView.setLayoutParams(
				                    new Gallery.LayoutParams( 
				                    				(int)(m_cCore.m_fDensityScale * 115f),
				                    				(int)(m_cCore.m_fDensityScale * 37f)));
				    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				return imageView;
			}

			@Override
			public long getItemId(int position) 
			{
				// Ids equal positions, and the list is only ever appended to.
				return position;
			}
					
		}
}
