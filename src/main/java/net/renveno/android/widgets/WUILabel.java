/*
 * Builds a text label from an XML node. initWithXMLNode reads layout, line limit, alignment,
 * colors, shadow, font, text, visibility, links, outline and alpha into a StrokedTextView, then
 * calls setText. setText applies the node's formatting, uppercase and HTML options before showing
 * the text. addAsChild places the view into a parent chosen by class name. The inner
 * StrokedTextView reads the outer label's stroke color, stroke width and alignment to draw
 * outlined text into a cached bitmap. initWithXMLNode must run first, since the view is null until
 * then.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

public class WUILabel extends IWidget
{	
		protected StrokedTextView m_uilLabel = null;
		//White means no stroke is drawn
		protected int m_iStrokeColor = Color.WHITE;
		/**
		 * Outline width in pixels. It is used as the stroke paint width and also as the horizontal
		 * offset of the cached text.
		 */
		protected float m_fStrokeWidth = 2f;
		/**
		 * Only 0, 1 (centered) or 2 (right) is stored. Alignment values 3 to 5 change gravity
		 * only, so the outlined drawing treats them as 0.
		 */
		protected int m_iAlignment = 0;
		
		protected RFont cfFont = null;
		
		@Override
		public Object initWithXMLNode(Element node, CResourceManager resourcesManager, 
				int widgetIndex, InterfaceMaker core, IWidget parentView)
		{ 
			super.initWithXMLNode(node, resourcesManager, widgetIndex, core, parentView);
			
			//Create the label view
			m_uilLabel = new StrokedTextView(core.getMainContext());
			// These are relative-layout params; addAsChild rebuilds them as linear ones when the
			// parent is a WLinearLayout.
			m_uilLabel.setLayoutParams(HWidget.parseRelativeLayoutParams(node, core,m_iwParentWidget));
			m_uilLabel.setGravity(Gravity.CENTER_VERTICAL);
			// The font block below replaces this serif face in both of its branches.
			m_uilLabel.setTypeface(Typeface.SERIF);
			
			String numberLines = m_rmResourcesManager.getXMLNodeForAttribute("maxLines", node);
			// Text beyond maxLines is cut with an ellipsis at the end, and the value must be an
			// integer.
			if(numberLines != null)
			{
				TextUtils.TruncateAt where = TruncateAt.END;
			    m_uilLabel.setEllipsize(where);
				m_uilLabel.setMaxLines(Integer.parseInt(numberLines));
			}
			
			if(node.attributeValue("alignment") != null)
			{
				// Each branch parses the attribute again. A value outside 1 to 5 keeps the
				// CENTER_VERTICAL gravity set above, and a non-number throws
				// NumberFormatException.
				if( 1 == Integer.parseInt(node.attributeValue("alignment")))
				{
					m_iAlignment = 1;
					m_uilLabel.setGravity(Gravity.CENTER);
				}
				if( 2 == Integer.parseInt(node.attributeValue("alignment")))
				{
					m_iAlignment = 2;
					m_uilLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
				}
				if( 3 == Integer.parseInt(node.attributeValue("alignment")))
				{
					m_uilLabel.setGravity(Gravity.TOP|Gravity.LEFT);
				}
				if( 4 == Integer.parseInt(node.attributeValue("alignment")))
				{
					m_uilLabel.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				}
				if( 5 == Integer.parseInt(node.attributeValue("alignment")))
				{
					m_uilLabel.setGravity(Gravity.CENTER_VERTICAL);
				}
			}
			
			if(node.attributeValue("color") != null)
			{
				if(resourcesManager != null)
					m_uilLabel.setTextColor(resourcesManager.getColorAttributeValue(node.attributeValue("color"), widgetIndex));
			}
			
			String back = m_rmResourcesManager.getXMLNodeForAttribute("backgroundColor", node);
			
			if(back != null)
				m_uilLabel.setBackgroundColor(resourcesManager.getColorAttributeValue(back, widgetIndex));
			
			String shadowColor = m_rmResourcesManager.getXMLNodeForAttribute("textShadow", node);
			if(shadowColor != null)
			{
				// The shadow has a fixed radius of 2 and an offset of 1 by 1 px; only its color
				// comes from the node.
				m_uilLabel.setShadowLayer(2f, 1f, 1f, resourcesManager.getColorAttributeValue(shadowColor, widgetIndex));
			}
			
			if(node.attributeValue("font") != null)
			{
				if(resourcesManager != null)
					cfFont = resourcesManager.getFontAttributeValue(node.attributeValue("font"));
			}
			
			m_cCore.getMainContext().getResources().getDisplayMetrics();
			
			// Without a font the size is 18 scaled by density, for example 27 px at density 1.5.
			if(cfFont == null)
			{
				m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(m_cCore.m_fDensityScale * 18f));
				m_uilLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			}
			else
			{
				float fontSize = (cfFont.getSize()*m_cCore.m_fDensityScale);
				// Screens at density 1.5 or lower use the low-res size. For example, size 16 at
				// density 2 gives 32 px, and low-res size 14 at density 1.5 gives 21 px.
				if(m_cCore.m_fDensityScale <= 1.5f)
					fontSize = (cfFont.getLowResSize()*m_cCore.m_fDensityScale);
				
				m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				
				// A named font is loaded from the app assets; otherwise the default face gets the
				// font's style.
				if(cfFont.getFontName() != null)
				{
					Typeface tf = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), 
										cfFont.getFontName());
					m_uilLabel.setTypeface(tf);
				}
				else
				{
					m_uilLabel.setTypeface(Typeface.DEFAULT, cfFont.getType());
				}
			}
			
			String text = loadAttributeText(node);
			setText(text);
			
			// INVISIBLE hides the label but keeps its space in the layout.
			if(node.attributeValue("hidden") != null && node.attributeValue("hidden").equals("YES"))
			{
				m_uilLabel.setVisibility(View.INVISIBLE);
			}
			
			String setLinks = m_rmResourcesManager.getXMLNodeForAttribute("setAutoLinks", node);
	        if(setLinks != null)
	        {
		        // Only the exact value YES turns on links, and Linkify.ALL covers web, email,
		        // phone and map addresses.
		        if("YES".equals(setLinks))
		        {
		        	m_uilLabel.setLinksClickable(true);
			        m_uilLabel.setAutoLinkMask(Linkify.ALL);
			        Linkify.addLinks(m_uilLabel, Linkify.ALL);
		        }		
	        }
	        
	        String strokeColor = m_rmResourcesManager.getXMLNodeForAttribute("strokeColor", node);
	        if(strokeColor != null)
	        {
	        	// Any color other than opaque white switches StrokedTextView to its outlined
	        	// drawing path.
	        	m_iStrokeColor = resourcesManager.getColorAttributeValue(strokeColor, widgetIndex);
	        }
	        
	        String strokeWidth = m_rmResourcesManager.getXMLNodeForAttribute("strokeWidth", node);
	        if(strokeWidth != null)
	        {
	        	m_fStrokeWidth = Float.parseFloat(strokeWidth);
	        }
	        
	        String alpha = m_rmResourcesManager.getXMLNodeForAttribute("alpha", node);
	        if(alpha != null)
	        {
	        	m_uilLabel.setAlpha(Float.parseFloat(alpha));
	        }
			return this;
		}

		public void setTextStrokeColor(int color)
		{
			// This only stores the color; it neither invalidates the view nor sets the cache flag.
			m_iStrokeColor = color;
		}
		
		@Override
		public void addAsChild(IWidget view)
		{
			super.addAsChild(view);
			
			// The parent is matched by class name, and a WUISlidingTabMenu parent is cast to
			// WUIView to reach its view.
			if(view.getClassName().equals("WUIView"))
			{
				((WUIView)view).getView().addView(m_uilLabel);
			}
			if(view.getClassName().equals("WUISlidingTabMenu"))
			{
				((WUIView)view).getView().addView(m_uilLabel);
			}
			if(view.getClassName().equals("WLinearLayout"))
			{
				// Relative params from init do not suit a LinearLayout parent, so linear params
				// are rebuilt from the same node.
				m_uilLabel.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
				((WLinearLayout)view).getView().addView(m_uilLabel);
			}
			if(view.getClassName().equals("WUITableViewCell"))
			{
				((WUITableViewCell)view).addSubItem(this);
			}
			if(view.getClassName().equals("WUINavigationControllerPage"))
			{
				((WUINavigationControllerPage)view).getView().addView(m_uilLabel);
			}
			if(view.getClassName().equals("WUITabControllerPage"))
			{
				((WUITabControllerPage)view).getView().addView(m_uilLabel);
			}
		}
		
		public String loadAttributeText(Element node)
		{
			// The text attribute is resolved through the resource manager, with an empty default.
			return m_rmResourcesManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("text", node), "", m_iWidgetIndex);
		}
		
		public void setText(String text)
		{
			// Null or empty text leaves the current label text unchanged.
			if(text != null && text.length() > 0)
	        {
				CharSequence sequence;
				// Replaces the two-character sequence backslash-n from the XML with a real line
				// break.
				String text2 = text.replace("\\n", System.getProperty("line.separator"));
				String formattingStr = null;
				sequence = text2;
				boolean allUPC = false;
				
				String formattingAttr = m_rmResourcesManager.getXMLNodeForAttribute("formatting", m_cxmlNode);
				if(formattingAttr != null)
					formattingStr = m_rmResourcesManager.getStrAttributeValue(formattingAttr, "", m_iWidgetIndex);
					
				String allUpperCaseAttr = m_rmResourcesManager.getXMLNodeForAttribute("makeAllUppercase", m_cxmlNode);
				if(allUpperCaseAttr != null)
				{
			        if("YES".equals(allUpperCaseAttr))
			        {
			        	allUPC = true;
			        }
				}
				
				String HTMLFormatted = m_rmResourcesManager.getXMLNodeForAttribute("HTMLFormatted", m_cxmlNode);        
		        if(HTMLFormatted != null)
		        {
			        // With HTML on, uppercase is ignored and formatting is applied before parsing.
			        // For example, formatting <b>%s</b> with text Hi renders Hi in bold.
			        if("YES".equals(HTMLFormatted))
			        {
			        	if(formattingStr != null)
			        		sequence = Html.fromHtml(String.format(formattingStr, sequence));
			        	else
			        		sequence = Html.fromHtml(text2);
			        }
			        else if(formattingStr != null)
				    {
			        	// Example: formatting Total: %s with text 5 gives Total: 5, or TOTAL: 5
			        	// when makeAllUppercase is YES.
			        	if(allUPC)
			        		sequence = String.format(formattingStr, sequence).toUpperCase();
			        	else
			        		sequence = String.format(formattingStr, sequence);
				    }
			        else if(allUPC)
				    {
				    	sequence = text2.toUpperCase();
				    }
		        }
		        else if(formattingStr != null)
			    {
		        	if(allUPC)
		        		sequence = String.format(formattingStr, sequence).toUpperCase();
		        	else
		        		sequence = String.format(formattingStr, sequence);
			    }
		        else if(allUPC)
			    {
			    	sequence = text2.toUpperCase();
			    }
				
		         if(sequence != null)
		         {
			        m_uilLabel.setText(sequence);
		         }
	        }
		}
		
		public void setLinearLayoutFrame()
		{
			m_uilLabel.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
		}
		
		public TextView getLabel()
		{
			return m_uilLabel;
		}
		
		@Override
		public String getClassName()
		{
			return "WUILabel";
		}
		
		public class StrokedTextView extends TextView  
		{	
			/**
			 * An offscreen canvas that draws into mCache and is reused across redraws.
			 */
			private final Canvas mCanvas = new Canvas();

		    private final Paint mPaint= new Paint();
		    private final TextPaint mTextPaint = new TextPaint();
		    private final TextPaint mTextPaintStroke = new TextPaint();

		    private Bitmap mCache;
		    /**
		     * Set by init, onTextChanged and onSizeChanged. onDraw redraws mCache only while this
		     * is true and otherwise reuses the bitmap as it is.
		     */
		    private boolean mUpdateCachedBitmap;

		    
		    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) 
			{
		        super(context, attrs, defStyle);
		        init(context, attrs, defStyle);
		    }

		    public StrokedTextView(Context context, AttributeSet attrs) 
		    {
		        super(context, attrs);
		        init(context, attrs, 0);
		    }

		    public StrokedTextView(Context context) 
		    {
		        super(context);
		        init(context, null, 0);
		    }
		    
		    
		    private void init(Context context, AttributeSet attrs, int defStyle) 
			{	
				mUpdateCachedBitmap = true;
		        
		        // This paint only outlines glyphs; onDraw sets its width and color from the outer
		        // label's fields.
		        mTextPaintStroke.setStyle(Paint.Style.STROKE);
		        mTextPaintStroke.setAntiAlias(true);
		        
		        mTextPaint.setStrokeWidth(0);
		        // the inner text is filled; only mTextPaintStroke outlines it
		        mTextPaint.setStyle(Style.FILL);
		        mTextPaint.setAntiAlias(true);
		        
		        mPaint.setAntiAlias(true);
		        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		     }
		    
		    @Override
		    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) 
			{
		        super.onTextChanged(text, start, before, after);    
		        mUpdateCachedBitmap = true;
		    }
		    
		    @Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);
				
				if ((w > 0) && (h > 0))
				{
					mUpdateCachedBitmap = true;
					// The bitmap matches the view size and is replaced on each size change. A zero
					// dimension leaves no cache, so onDraw falls back to normal drawing.
					mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				}
				else
					mCache = null;
			}
		    
			@Override
		    protected void onDraw(Canvas canvas) 
			{
				// Opaque white means no outline, so the stock TextView drawing is used and the
				// cache is not touched.
				if(Color.WHITE == m_iStrokeColor)
				{
					super.onDraw(canvas);
				}
		        else if (mCache != null) 
		        {
		        	if(mUpdateCachedBitmap)
		        	{
		        		String labelText = getText().toString();
		        		
		        		Rect bounds = new Rect();
		        		getPaint().getTextBounds("x", 0, 1, bounds);
		        		
		                // Clear our internal canvas and draw the compound drawables on it
		                mCanvas.setBitmap(mCache);
		                // CLEAR wipes the previous contents to full transparency; normal blending
		                // with a transparent color would leave the old pixels.
		                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		                
						int offsetLeft = getPaddingLeft();
						int offsetTop = getPaddingTop();
		                // Every compound drawable is drawn at the top-left padding corner at its
		                // intrinsic size.
		                Drawable[] drawables = getCompoundDrawables();
		                
		                for (int i = 0; i < drawables.length; i++) 
					    {
					       if (drawables[i] != null) 
					       {
					              drawables[i].setBounds(offsetLeft, offsetTop
					                      , offsetLeft + drawables[i].getIntrinsicWidth()
					                      , offsetTop + drawables[i].getIntrinsicHeight());
					              drawables[i].draw(mCanvas);
					       }
					    }
		                
		                // The fill paint copies the view's current color, size and typeface, so
		                // the cached text matches what TextView would draw.
		                mTextPaint.setColor(getCurrentTextColor());
		        		mTextPaint.setTextSize(getTextSize());
		        		mTextPaint.setTypeface(getTypeface());

		        		mTextPaintStroke.setStrokeWidth(m_fStrokeWidth);
		        		mTextPaintStroke.setColor(m_iStrokeColor);
		        		mTextPaintStroke.setTextSize(getTextSize());
		        		mTextPaintStroke.setTypeface(getTypeface());

		        		StaticLayout layout, layoutStroke;
		                switch (m_iAlignment)
		                {
		                    case 0:
		                    	mTextPaintStroke.setTextAlign(Align.LEFT);
		                    	mTextPaint.setTextAlign(Align.LEFT);
		                    	// Here layout uses the stroke paint and layoutStroke uses the fill
		                    	// paint, and both wrap to the full canvas width.
		                    	layout = new StaticLayout(labelText, 
		                        		mTextPaintStroke, mCanvas.getWidth(), android.text.Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		                    	
		                    	layoutStroke = new StaticLayout(labelText, 
		                        		mTextPaint, mCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);
		                        
		                        break;
		                    case 1:
		                    	// Case 1 leaves the paints' text align as it was last set, which
		                    	// is LEFT by default and in the other cases.
		                    	layout = new StaticLayout(labelText, 
		                        		mTextPaintStroke, mCanvas.getWidth(), android.text.Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
		                    	
		                    	layoutStroke = new StaticLayout(labelText, 
		                        		mTextPaint, mCanvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
		                    	
		                        break;
		                    case 2:
		                    	// ALIGN_OPPOSITE places the lines; a right-aligned paint would shift them once more
		                    	mTextPaintStroke.setTextAlign(Align.LEFT);
		                    	mTextPaint.setTextAlign(Align.LEFT);
		                    	layout = new StaticLayout(labelText, 
		                        		mTextPaintStroke, mCanvas.getWidth(), android.text.Layout.Alignment.ALIGN_OPPOSITE, 1f, 0, false);
		                    	layoutStroke = new StaticLayout(labelText, 
		                        		mTextPaint, mCanvas.getWidth(), Layout.Alignment.ALIGN_OPPOSITE, 1f, 0, false);
		                        break;
		                    default:
		                    	layout = null;
		                    	layoutStroke = null;
		                        break;
		                }
		                
		                // mCanvas is reused, so the previous translation is reset; otherwise
		                // offsets would add up on every rebuild.
		                mCanvas.setMatrix(null);
		                
		                int sLayoutHeight = layoutStroke.getHeight();
		                int sCanvasHeight = mCanvas.getHeight();
		                
		                // StaticLayout width equals the canvas width passed in, so x is just the
		                // stroke width. y centers the text: a canvas 60 high with a layout 40 high
		                // gives 30 - 20 = 10.
		                mCanvas.translate(m_fStrokeWidth+mCanvas.getWidth() / 2-layoutStroke.getWidth() / 2,
		                        sCanvasHeight / 2 - sLayoutHeight / 2);
		                

		                // The outline is drawn first and the fill on top, so the fill covers the
		                // inner half of the stroke and only the outer edge shows.
		                layout.draw(mCanvas);
		                layoutStroke.draw(mCanvas);

		                mUpdateCachedBitmap = false;
		        	}
		        	
		            // Whether the cache was just rebuilt or reused, it is copied to the real
		            // canvas at the origin.
		            canvas.drawBitmap(mCache, 0, 0, null); 
		        } 
		        else 
		        {
		            // Without a cache bitmap, draw the text the normal way
		            super.onDraw(canvas);
		        }
		      }
	}
}
