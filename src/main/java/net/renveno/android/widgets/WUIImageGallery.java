/*
 * Shows a Gallery of the drawables appended through addGalleryImage, each drawn over the image
 * named by the node's resource attribute. initWithXMLNode builds the Gallery and its adapter,
 * sizes it from position and size attributes scaled by the core's density, and applies an optional
 * background colour. addAsChild places the Gallery in a linear layout or hands this widget to a
 * table cell. The adapter reads the outer m_lDrawableList on every call, and addGalleryImage
 * reassigns the adapter after each append so the Gallery picks up the new count.
 */
package net.renveno.android.widgets;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUIImageGallery extends IWidget {

	/**
	 * Holds the resource-attribute drawable used as the background of every item.
	 */
	private GalleryImageAdapter m_iaAdapter = null;
	protected Gallery m_gImageGallery = null;
	/**
	 * Items in insertion order; position n in the Gallery is element n here.
	 */
	protected List<Drawable> m_lDrawableList = null;
	
	public WUIImageGallery(){
		this.m_lDrawableList = new LinkedList<Drawable>();
	}
	
	public Object initWithXMLNode(Element xmlNode, CResourceManager resourceManager, int iWidgetIndex, InterfaceMaker core) {

		super.initWithXMLNode(xmlNode, resourceManager, iWidgetIndex, core);
		m_gImageGallery = new Gallery(core.getMainContext());
		
		// The resource lookup must return a non-null RImage, or getValue throws.
		RImage image = resourceManager.getImageAttributeValue(xmlNode.attributeValue("resource"), iWidgetIndex, this, "setImage:");
		m_iaAdapter = new GalleryImageAdapter(image.getValue());
		
		// positionX and positionY must be present integers, because parseInt throws otherwise;
		// they become margins scaled by the density.
		int topMargin = (int) ((Integer.parseInt(xmlNode.attributeValue("positionY"))) * m_cCore.m_fDensityScale);
		int leftMargin = (int) (Integer.parseInt(xmlNode.attributeValue("positionX")) * m_cCore.m_fDensityScale);
        int width = 0;
        int height = 0;
        int bottomMargin = 0;
        
		if (xmlNode.attributeValue("width") != null) {
			if (xmlNode.attributeValue("width").equals("wrap_content")) {
				width = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else if (xmlNode.attributeValue("width").equals("fill_parent")) {
				width = LinearLayout.LayoutParams.FILL_PARENT;				
			} else {
				// A numeric width adds the left margin: width 100, positionX 10 and density 2 give
				// a 20 px margin and a 220 px width.
				width = (int) (((Integer.parseInt(xmlNode.attributeValue("width")) * m_cCore.m_fDensityScale) + leftMargin));
			}
		}
		
		if (xmlNode.attributeValue("height") != null) {
			if (xmlNode.attributeValue("height").equals("wrap_content")) {
				height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else if (xmlNode.attributeValue("height").equals("fill_parent")) {
				height = LinearLayout.LayoutParams.FILL_PARENT;				
			} else {
				height = (int) ((Integer.parseInt(xmlNode.attributeValue("height")) * m_cCore.m_fDensityScale) + topMargin);
			}
		} else {
			height = 0;
		}
		
		if(xmlNode.attributeValue("marginBottom") != null){
			bottomMargin = (int) ((Integer.parseInt(xmlNode.attributeValue("marginBottom"))) * m_cCore.m_fDensityScale);
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    	params.topMargin = topMargin;
    	params.leftMargin = leftMargin;
    	params.bottomMargin = bottomMargin;

    	m_gImageGallery.setLayoutParams(params);
    	m_gImageGallery.setLayoutParams(HWidget.parseLinearLayoutParams(xmlNode, core));
    	
    	if (null != xmlNode.attributeValue("backgroundColor") && resourceManager != null) {
			// Applied only when both the attribute and a resource manager are present.
			this.m_gImageGallery.setBackgroundColor(resourceManager.getColorAttributeValue(xmlNode.attributeValue("backgroundColor"), iWidgetIndex));
		}
    	
		return this;
	}

	@Override
	public void addAsChild(IWidget ichild) {
		super.addAsChild(ichild);
		if(ichild.getClassName().equals("WLinearLayout")){
			((WLinearLayout)ichild).getView().addView(m_gImageGallery);
		}
		if (ichild.getClassName().equals("WUITableViewCell")) {
			((WUITableViewCell)ichild).addSubItem(this);
		}
	}
	
	public Gallery getView() {
		return m_gImageGallery;
	}

	
	/**
	 * Resetting the adapter after each append makes the Gallery requery getCount.
	 */
	public void addGalleryImage(Drawable images){
		this.m_lDrawableList.add(images);
		m_gImageGallery.setAdapter(m_iaAdapter);
	}

	
	public class GalleryImageAdapter extends BaseAdapter {

		Drawable m_drDrawable;
		
		//@param: the drawable used as background of each gallery image
		public GalleryImageAdapter(Drawable drDrawable) {
			this.m_drDrawable = drDrawable;
		}

		public int getCount() {
			return WUIImageGallery.this.m_lDrawableList.size();
		}

		/**
		 * Returns the position rather than the drawable.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			ImageView grayview = new ImageView(WUIImageGallery.this.m_cCore.getMainContext());
			
			GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x00000000, 0xFFA7D373});
			grad.setShape(GradientDrawable.RECTANGLE);
			grad.setAlpha(100);
			grad.setGradientRadius((float) (Math.sqrt(2) * 60));
			
			Drawable[] layercolor = new Drawable[2];
			layercolor[1] = this.m_drDrawable;
			layercolor[0] = WUIImageGallery.this.m_lDrawableList.get(position);
			layercolor[0].setBounds(10, 10, 20, 20);
			LayerDrawable layerDrawable = new LayerDrawable(layercolor);
			
			// The list drawable is the image shown, and the adapter's drawable becomes its
			// background.
			grayview.setImageDrawable(WUIImageGallery.this.m_lDrawableList.get(position));
			// The 10 px padding leaves the background visible as a frame around the image.
			grayview.setPadding(10, 10, 10, 10);
			// Each item is a square of 100 times the density scale, so 200 px at density 2.
			grayview.setLayoutParams(new Gallery.LayoutParams((int) (100 * m_cCore.m_fDensityScale), (int) (100 * m_cCore.m_fDensityScale)));
			grayview.setScaleType(ImageView.ScaleType.FIT_XY);
			grayview.setBackgroundDrawable(this.m_drDrawable);
			
			return grayview;
		}
	}
	
	@Override
	public String getClassName() {
		return "WUIImageGallery";
	}

}
