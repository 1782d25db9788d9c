/*
 * Builds an image widget from an XML node and keeps it in step with its layout. initWithXMLNode
 * reads layout, fill mode, visibility, fade, alpha, grayscale, click and accessibility attributes,
 * then asks the resource manager for the image, either at once or deferred until
 * loadImageInThread. The shown load paths end in setImage(Drawable) or hand the resource manager
 * "setImage:" as the callback. The nested CustomImageView reads the outer m_iContentFillType,
 * m_iHeight and m_iCropMovePercentage while measuring and framing, so those fields must be set
 * before the view is laid out.
 */
package net.renveno.android.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUIImage extends IWidget{

	/**
	 * Inner, non-static class so that measuring and framing can read the outer widget's fill mode,
	 * height and crop percentage directly.
	 */
	public class CustomImageView extends ImageView {
		
		public CustomImageView(Context c) {
			super(c);
		}
		
		/**
		 * Picks a measuring rule by fill mode: fixed and crop modes pin the height to m_iHeight,
		 * AspectFill and FitXY use ImageView's own rule, and AspectFit and ResizeToXY size the
		 * view to the drawable's aspect ratio.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (m_iContentFillType == CONTENT_ASPECTFILL_FIXED || m_iContentFillType == CONTENT_CROP_TOP || m_iContentFillType == CONTENT_CROP_BOTTOM) {
				this.setMeasuredDimension(widthMeasureSpec, m_iHeight);
			} else if (m_iContentFillType == CONTENT_ASPECTFILL || m_iContentFillType == CONTENT_FITXY) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				// Any exception in the aspect computation falls back to ImageView's own measuring.
				try {
					Drawable d = getDrawable();
			
					if (d == null) {
						// With no drawable the view takes no space at all.
						this.setMeasuredDimension(0, 0);
					} else {
						float height = MeasureSpec.getSize(heightMeasureSpec);
						// Compares the spec's width/height ratio with the drawable's: for a
						// 400x300 spec (1.33), a 200x100 drawable (2.0) takes the width branch and
						// measures 400x200, while a 100x200 drawable (0.5) takes the height branch
						// and measures 150x300.
						float factor = MeasureSpec.getSize(widthMeasureSpec) / (float) MeasureSpec.getSize(heightMeasureSpec);
						float scale = (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight();
								
						// A zero height forces the factor to 0, so any positive drawable ratio
						// takes the width branch.
						factor = height == 0 ? 0 : factor;
						if (heightMeasureSpec != 0 && !(scale >= factor)) { //height definition
							int initialW = MeasureSpec.getSize(heightMeasureSpec);
							this.setMeasuredDimension((int) (initialW * scale), initialW);
						} else { //width definition
							int initialW = MeasureSpec.getSize(widthMeasureSpec);
							this.setMeasuredDimension(initialW, (int) (initialW / scale));
						}
					}
				} catch (Exception e) {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
		
		/**
		 * Crop modes set the image matrix before the frame is applied, so the image is placed for
		 * the new size.
		 */
		@Override
		protected boolean setFrame(int l, int t, int r, int b) {
			if (m_iContentFillType == CONTENT_CROP_TOP) {
				return recomputeImgMatrixCropTopBottom(l, t, r, b);
			} else if (m_iContentFillType == CONTENT_CROP_BOTTOM) {
				return recomputeImgMatrixCropTopBottom(l, t, r, b);
			} else {
				return super.setFrame(l, t, r, b);
			}
		}
		
		  /**
		   * Scales the drawable so that it covers the view, centres it horizontally and aligns it
		   * vertically by mode, shifted by m_iCropMovePercentage of the scaled height.
		   */
		  private boolean recomputeImgMatrixCropTopBottom(int l, int t, int r, int b) {
			  if (getDrawable() != null) {
	              final Matrix matrix = getImageMatrix();
	              float scale;
	              final int viewWidth = r - l;
	              final int viewHeight = b - t;
	              final int drawableWidth = getDrawable().getIntrinsicWidth();
	              final int drawableHeight = getDrawable().getIntrinsicHeight();
	                 
	              // Get the scale: only enlarge when the view exceeds the picture
	              if (viewWidth <= drawableWidth && viewHeight <= drawableHeight) {
	                  scale = 1.0f;
	              } else {
	                  // The larger ratio makes the image cover both dimensions: a 300x200 view
	                  // over a 150x400 drawable gives max(2.0, 0.5) = 2.0, so the drawable is
	                  // drawn at 300x800.
	                  scale = Math.max((float) viewWidth / (float) drawableWidth, (float) viewHeight / (float) drawableHeight);
	              }
	                 
	              // Setup the scale of the picture. 
	              matrix.setScale(scale, scale, 0, 0);
	                 
	              // Setup the translation of the picture. 
	              float xtranslation = 0;
	              float ytranslation = (viewHeight - drawableHeight * scale) / 2.0f;
	              // With the 300x800 scaled image and a crop percentage of 10, this shift is 80
	              // pixels.
	              float imgHCrop = (drawableHeight * scale) / 100 * m_iCropMovePercentage;
	              if (m_iContentFillType == CONTENT_CROP_BOTTOM) {
	            	  // Bottom-aligns the image and then moves it down by the shift: 200 - 800 +
	            	  // 80 = -520.
	            	  ytranslation =  viewHeight - (drawableHeight * scale) + imgHCrop;
	              }
	              
	              if (m_iContentFillType == CONTENT_CROP_TOP) {
	            	  // Top-aligns the image and then moves it up by the shift, giving -80 in the
	            	  // example.
	            	  ytranslation = -1 * imgHCrop;
	              }
	              
	              //horizontal fix
            	  xtranslation = (viewWidth - drawableWidth * scale) / 2.0f;
            	   
	              // The translation is applied after the scale, so it is in view pixels; here x =
	              // (300 - 300) / 2 = 0.
	              matrix.postTranslate(xtranslation, ytranslation);   
	                 
	              // assign the scale to the image view. 
	              setImageMatrix(matrix);
	         }   
			 // Runs even when there is no drawable, leaving the matrix as it was.
			 return super.setFrame(l, t, r, b);
	     }
	}

	
	/**
	 * Fill modes chosen by the aspectRatio attribute and compared in onMeasure and setFrame.
	 */
	protected static final int CONTENT_FITXY = 0; 
	protected static final int CONTENT_ASPECTFILL = 1; 
	protected static final int CONTENT_ASPECTFIT = 2; 
	protected static final int CONTENT_RESIZETOXY = 3; 
	protected static final int CONTENT_ASPECTFILL_FIXED = 4;
	protected static final int CONTENT_CROP_TOP = 5;
	protected static final int CONTENT_CROP_BOTTOM = 6;
	
	/**
	 * Created in initWithXMLNode or passed to the second constructor; most methods dereference it,
	 * so one of these must come first.
	 */
	protected CustomImageView m_uivView = null;
	protected RImage m_riImage = null;

	/**
	 * Copied from the layout params, so they may hold the negative MATCH_PARENT or WRAP_CONTENT
	 * constants; they are passed as the target size of image loads, and m_iHeight is the measured
	 * height in fixed and crop modes.
	 */
	public int m_iWidth = 0;
	public int m_iHeight = 0;

	protected int m_iTopMargin = 0;
	protected int m_iLeftMargin = 0;
	protected int m_iRightMargin = 0;
	
	private boolean m_bFadeInAnimation = false;
	private long m_lFadeInAnimationTime = 500;

	/**
	 * Set once a load has been requested; the no-argument loadImageInThread does nothing while it
	 * is true.
	 */
	protected boolean m_bThreadImageLoaded = false;
	
	private String m_nsstrActionID = null;
	
	protected int m_iContentFillType = CONTENT_ASPECTFILL;
	
	/**
	 * Percentage of the scaled image height by which crop modes move the image; at 0 the top or
	 * bottom edge sits flush with the view.
	 */
	protected int m_iCropMovePercentage = 0;

	public WUIImage() {

	}

	public WUIImage(CustomImageView uiImageView) {
		m_uivView = uiImageView;
	}

	public Object initWithXMLNode(Element xmlNode, CResourceManager resourceManager, int iWidgetIndex, InterfaceMaker core) {

		super.initWithXMLNode(xmlNode, resourceManager, iWidgetIndex, core);
		m_uivView = new CustomImageView(core.getMainContext());
		
		m_iWidth = 0;
		m_iHeight = 0;
		m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(xmlNode, core, m_iwParentWidget));
		m_iWidth = m_uivView.getLayoutParams().width;
		m_iHeight = m_uivView.getLayoutParams().height;
		
		// Missing or unknown aspectRatio values keep FIT_XY; the names are distinct, so at most
		// one branch below matches.
		m_uivView.setScaleType(ScaleType.FIT_XY);
		m_iContentFillType = CONTENT_FITXY;
		String strContentFill = resourceManager.getStrAttributeValue(xmlNode.attributeValue("aspectRatio"), "", iWidgetIndex);
		if (strContentFill != null) {
			if (strContentFill.equals("AspectFill")) {
				m_iContentFillType = CONTENT_ASPECTFILL;
				m_uivView.setScaleType(ScaleType.CENTER_CROP);
			}
			
			if (strContentFill.equals("AspectFill_FIXED") || strContentFill.equals("CenterCropCenter")) {
				m_iContentFillType = CONTENT_ASPECTFILL_FIXED;
				m_uivView.setScaleType(ScaleType.CENTER_CROP);
			}
			
			if (strContentFill.equals("AspectFit")) {
				m_iContentFillType = CONTENT_ASPECTFIT;
				m_uivView.setScaleType(ScaleType.FIT_CENTER);
			}
			
			if (strContentFill.equals("FitXY")) {
				m_iContentFillType = CONTENT_FITXY;
				m_uivView.setScaleType(ScaleType.FIT_XY);
			}
			
			if (strContentFill.equals("ResizeToXY")) {
				m_iContentFillType = CONTENT_RESIZETOXY;
				m_uivView.setScaleType(ScaleType.FIT_XY);
			}
			
			// MATRIX scale type is required for the matrix computed in setFrame to take effect.
			if (strContentFill.equals("CenterCropTop")) {
				m_iContentFillType = CONTENT_CROP_TOP;
				m_uivView.setScaleType(ScaleType.MATRIX);
			}

			if (strContentFill.equals("CenterCropBottom")) {
				m_iContentFillType = CONTENT_CROP_BOTTOM;
				m_uivView.setScaleType(ScaleType.MATRIX);
			}
		}

		strContentFill = resourceManager.getStrAttributeValue(xmlNode.attributeValue("cropMarginPercentage"), "", iWidgetIndex);
		if (strContentFill != null) {
			try {
				// A value that does not parse as an integer keeps the previous percentage.
				m_iCropMovePercentage = Integer.parseInt(strContentFill);
			} catch (Exception e) {
				// keep the default crop margin
			}
		}
		
		String strHeight = m_rmResourcesManager.getXMLNodeForAttribute("height", xmlNode);
		if (strHeight != null) {
			if (strHeight.equals("wrap_content")) {
				// Lets a wrap_content height follow the drawable's aspect ratio.
				m_uivView.setAdjustViewBounds(true);
			}
		}

		String strHidden = m_rmResourcesManager.getXMLNodeForAttribute("hidden", xmlNode);
		if (strHidden != null && strHidden.equals("YES")) {
			// INVISIBLE still takes layout space.
			m_uivView.setVisibility(View.INVISIBLE);
		}

		String strFadeIn = m_rmResourcesManager.getXMLNodeForAttribute("fadeIn", xmlNode);
		if (strFadeIn != null && strFadeIn.equals("YES")) {
			m_bFadeInAnimation = true;
		}
		
		String strFadeInAnimationTime = m_rmResourcesManager.getXMLNodeForAttribute("fadeInDuration", xmlNode);
		if (strFadeInAnimationTime != null) {
			m_lFadeInAnimationTime = Long.parseLong(strFadeInAnimationTime);
		}
		
		String strAlpha = m_rmResourcesManager.getXMLNodeForAttribute("alpha", xmlNode);
		if (strAlpha != null) {
			// Alpha is given in percent, so 50 becomes 0.5.
			m_uivView.setAlpha(Float.parseFloat(strAlpha) / 100);
		}

		String strLoadInThread = m_rmResourcesManager.getXMLNodeForAttribute("loadInThread", xmlNode);
		if (strLoadInThread != null) {
		    if (strLoadInThread.length() > 0) {
		        // The loadInThread resource is fetched with no callback target and shown at once.
		        m_riImage = resourceManager.getImageAttributeValue(strLoadInThread, m_iWidgetIndex, null, null);
				if(m_riImage != null){
					setImage(m_riImage.getValue());
				}
		    }

			// With willLoadLater="YES" the flag stays false, so a later loadImageInThread() call
			// performs the load of the "resource" attribute.
			if ("YES".equals(m_rmResourcesManager.getXMLNodeForAttribute("willLoadLater", xmlNode)) == false) {
				loadImageInThread();
			}
		} else {
			// Loads immediately and sets the flag, so a later no-argument loadImageInThread does
			// nothing.
			m_riImage = m_rmResourcesManager.getImageAttributeValue(loadAttributeResource(m_cxmlNode), m_iWidgetIndex, this, "setImage:", m_iWidth, m_iHeight);
			m_bThreadImageLoaded = true;
			if (m_riImage != null) {
				// no image: keepSpace="NO" collapses the widget
			    if (m_riImage.getValue() == null) {
			    	if (xmlNode.attributeValue("keepSpace") != null && xmlNode.attributeValue("keepSpace").equals("NO")) {
					    // The zeros also become the target size of later loads and the measured
					    // height in fixed and crop modes.
					    m_iWidth = 0;
					    m_iHeight = 0;
					}
			    } else { 
				    setImage(m_riImage.getValue());
			    }
			}
		}

		String strSetBlackAndWhite = m_rmResourcesManager.getXMLNodeForAttribute("setBlackAndWhite", xmlNode);
		if (strSetBlackAndWhite != null &&  "YES".equals(strSetBlackAndWhite)) {
			this.setBlackAndWhite(true);
		} 
		
		if(xmlNode.attributeValue("actionOpenid") != null) {
			m_nsstrActionID = resourceManager.getStrAttributeValue(xmlNode.attributeValue("actionOpenid"),"", iWidgetIndex);
			// The click listener is attached only here, so setActionID alone does not make the
			// view clickable.
			m_uivView.setOnClickListener(this.m_oclClickListener);
		}
		
		if((m_rmResourcesManager.getXMLNodeForAttribute("accessibilityLabel", xmlNode)) != null){
			m_uivView.setContentDescription(resourceManager.getStrAttributeValue(xmlNode.attributeValue("accessibilityLabel"), "", iWidgetIndex));
		}
		
		return this;
	}
	
	/**
	 * Each colour channel becomes 0.33 times (R + G + B), so pure red (255, 0, 0) turns into grey
	 * of about 84 on every channel; alpha passes through unchanged.
	 */
	public void setBlackAndWhite(boolean bBlackAndWhite) {
		if (true == bBlackAndWhite) {
			ColorMatrix cmAlbum= new ColorMatrix(new float[]              
	        {              
	            0.33f, 0.33f, 0.33f, 0, 0,              
	            0.33f, 0.33f, 0.33f, 0, 0,              
	            0.33f, 0.33f, 0.33f, 0, 0,              
	            0,           0,         0,        1, 0              
	        });
			
			ColorMatrixColorFilter cmFilter=new ColorMatrixColorFilter(cmAlbum);
			m_uivView.setColorFilter(cmFilter);
		} else {
			m_uivView.clearColorFilter();
		}
	}
	
	/**
	 * Performs the deferred load of the "resource" attribute at most once, with the current width
	 * and height as the target size.
	 */
	public void loadImageInThread() {
		if (m_bThreadImageLoaded == false) {
			m_riImage = m_rmResourcesManager.getImageAttributeValue(loadAttributeResource(m_cxmlNode), m_iWidgetIndex, this, "setImage:", m_iWidth, m_iHeight);
			m_bThreadImageLoaded = true;
		}
	}
	
	/**
	 * Unlike the no-argument form, this reloads every time, with the given resource name.
	 */
	public void loadImageInThread(String strImageRes) {
			m_riImage = m_rmResourcesManager.getImageAttributeValue(strImageRes, m_iWidgetIndex, this, "setImage:", m_iWidth, m_iHeight); 
			m_bThreadImageLoaded = true;
	}
	
	public void loadImage(String strImagePath, int iWidgetIndex) {
		m_riImage = m_rmResourcesManager.getImageAttributeValue(strImagePath,
				m_iWidgetIndex, this, "setImage:"); 
		m_bThreadImageLoaded = true;
	}
	
	/**
	 * Strips spaces from the resource name, so "my image.png" becomes "myimage.png"; a missing
	 * attribute returns null.
	 */
	public String loadAttributeResource(Element xmlNode) {
		String finalStr = xmlNode.attributeValue("resource");
		if(finalStr != null){
			return finalStr.replace(" ", "");
		}else{
			return finalStr;
		}
	}

	/**
	 * The argument is the container: its class name decides whether the view is added to the
	 * container's view, or this widget is handed to addSubItem for table cells and column
	 * scrollers.
	 */
	@Override
	public void addAsChild(IWidget ichild) {
		super.addAsChild(ichild);
		
		if(ichild.getClassName().equals("WUIView")){
			((WUIView)ichild).getView().addView(m_uivView);
		}
		
		if (ichild.getClassName().equals("WUITableViewCell")) {
			((WUITableViewCell)ichild).addSubItem(this);
		}
		if (ichild.getClassName().equals("WUINavigationControllerPage") ) {
			((WUINavigationControllerPage)ichild).getView().addView(m_uivView);
		}
		if (ichild.getClassName().equals("WUISlidingTabPage")) {
			((WUISlidingTabPage)ichild).getView().addView(m_uivView);
		}
		if (ichild.getClassName().equals("WUISlidingTabMenu")) {
			((WUISlidingTabMenu)ichild).getView().addView(m_uivView);
		}
		if (ichild.getClassName().equals("WUITabDefaultPage")) {
			((WUITabDefaultPage)ichild).getView().addView(m_uivView);
		}
		if (ichild.getClassName().equals("WUIViewScrollerPage")) {
			((WUIViewScrollerPage)ichild).getScrollPageView().addView(m_uivView);
		}
		if (ichild.getClassName().equals("WUIColumnsScroller")) {
			((WUIColumnsScroller)ichild).addSubItem(this);
		}
	}
	
	/**
	 * A null RImage clears both the stored resource and the displayed drawable.
	 */
	public void setRImage(RImage riImage){
		if(riImage == null){
			m_riImage = null;
			setImage(null);
		}else{
			m_riImage = riImage;
			setImage(m_riImage.getValue());
		}
	}
	
	/**
	 * With fade-in on, the view starts at alpha 0 and animates to 1 over m_lFadeInAnimationTime
	 * ms, so it ends fully opaque even if an alpha attribute was set.
	 */
	public void setImage(Drawable image){
		if (true == m_bFadeInAnimation) {
			m_uivView.setAlpha(0.f);
			m_uivView.invalidate();
			ObjectAnimator oanim = ObjectAnimator.ofFloat(m_uivView, "alpha", 1.f);
			oanim.setDuration(m_lFadeInAnimationTime);
			AnimatorSet as = new AnimatorSet();
			as.play(oanim);
			as.start();
		}
		m_uivView.setImageDrawable(image);
		m_uivView.invalidate();
	}

	public void setImage(String strImage, int iWidgetIndex) {
		m_riImage = m_rmResourcesManager.getImageAttributeValue(strImage, m_iWidgetIndex, this, "setImage:");
		m_bThreadImageLoaded = true;
		// a name the resource manager does not know leaves the image as it is
		if (m_riImage != null)
			setImage(m_riImage.getValue());
	}

	public ImageView getView() {
		return m_uivView;
	}
	
	public void setActionID(String strActionID) {
		m_nsstrActionID = strActionID;
	}
	
	/**
	 * The layout is reparsed before the base class handles the rotation.
	 */
	@Override
	public void didRotateToInterfaceOrientation(int desiredOrientation) {
		updateViewLayout();
		super.didRotateToInterfaceOrientation(desiredOrientation);
	}
	
	/**
	 * Refreshes m_iWidth and m_iHeight from the reparsed params, so later measuring and loads use
	 * the new size.
	 */
	public void updateViewLayout() {
    	m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget));
		m_iWidth = m_uivView.getLayoutParams().width;
		m_iHeight = m_uivView.getLayoutParams().height;
	}

	
	// ************************************************
    // Properties implemented
	// ************************************************
	//setAlpha
	//setImage
	//setHidden
	//fadeIn
	//fadeInDuration
	
	View.OnClickListener m_oclClickListener = new View.OnClickListener() {
		
		// Clicks are ignored while the core has user interaction disabled; otherwise an optional
		// tracking event is sent first, then the action callback with this widget's index.
		@Override
		public void onClick(View v) {

	          if (true == m_cCore.isUserInteractionEnabled()) {
	                // google track
	                if (m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_cxmlNode) != null) {
	                        if (m_cCore.getTrackObject() != null) {
	                                m_cCore.getTrackObject().sendTrackDetails(m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_cxmlNode), m_rmResourcesManager);
	                        }
	                }

	                if (m_nsstrActionID != null) {
	                        sendCallbackEvent(m_nsstrActionID, m_iWidgetIndex, 0);
	                }
	          }
		}
	};

	/**
	 * This name is what containers compare in their own addAsChild dispatch.
	 */
	@Override
	public String getClassName() {
		return "WUIImage";
	}
}
