/*
 * Wraps an Android Button that is configured from an XML node through the resource manager.
 * initWithXMLNode builds the button, applies background, colours, font, title, state flags and an
 * optional action sound, then attaches the touch and click listeners. addAsChild later gives it
 * layout params based on the parent's class name and inserts it into that parent's view.
 * m_drNormalBackgroundImage is shared state: the touch listener tints it while pressed, and
 * setSelected, loadImage and setDisplayResource replace it. The click listener, when the core
 * allows interaction, sends optional tracking events and then a callback carrying the action ID,
 * or the widget ID if there is none.
 */
package net.renveno.android.widgets;

import android.content.res.AssetFileDescriptor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.IOException;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;
import net.renveno.android.resources.RNumber;

import org.dom4j.Element;

//--------------------------------------------------------------------------------------------------------------------
/**
 * WUIButton wrapper
 */
public class WUIButton extends IWidget {

    /**
     * Button
     */
    protected Button m_uibButton;

    /**
     * Action ID
     */
    java.lang.String m_nsstrActionID = null;
    /**
     * Button width
     */
    protected int m_iWidth = 0;
    /**
     * Button height
     */
    protected int m_iHeight = 0;
    /**
     * Button left margin
     */
    protected int m_iLeftMargin = 0;
    /**
     * Button right margin
     */
    protected int m_iRightMargin = 0;
    /**
     * Button top margin
     */
    protected int m_iTopMargin = 0;

    /**
     * Normal button background image
     */
    protected Drawable m_drNormalBackgroundImage = null;

    /**
     * Flag indicating the button is selected
     */
    protected boolean m_bSelected = false;

    /**
     * Sound file played on action
     */
    protected java.lang.String m_nstrSoundFilePlayOnAction = null;
    /**
     * Button and action sound player
     */
    protected MediaPlayer m_mpSoundPlayer = null;

    /**
     * Set only in initWithXMLNode, when "makeAllUppercase" is exactly "YES"; setTitle reads it on
     * every call, so titles set after init are uppercased too.
     */
    private boolean mUppercaseTitle = false;

    /**
     * Background image touch listener
     */
    View.OnTouchListener m_oclTouchListener
            = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The sound plays only when an action sound was configured and this resource
                    // exists with value 1; any other value, or a missing resource, skips the sound
                    // but still applies the pressed tint.
                    RNumber rSoundButton = (RNumber) m_rmResourcesManager.getResource("[@RNSoundIsEnabled]");
                    if ((m_nstrSoundFilePlayOnAction != null) && (rSoundButton != null) && (1 == rSoundButton.getValue())) {
                        try {
                            // The player is created, given its data and prepared on the first
                            // press only; later presses call start() on the same kept player.
                            if (m_mpSoundPlayer == null) {
                                AssetFileDescriptor afdDescriptor = m_cCore.m_Activity.getAssets().openFd(m_nstrSoundFilePlayOnAction);
                                m_mpSoundPlayer = new MediaPlayer();

                                m_mpSoundPlayer.setDataSource(afdDescriptor.getFileDescriptor(), afdDescriptor.getStartOffset(), afdDescriptor.getLength());
                                // The descriptor is closed as soon as setDataSource returns,
                                // before prepare.
                                afdDescriptor.close();
                                m_mpSoundPlayer.prepare();
                                m_mpSoundPlayer.start();
                            } else
                                m_mpSoundPlayer.start();
                        } catch (IOException e) {
                            // An IOException from openFd, setDataSource or prepare is only
                            // printed; the press goes on to the tint step below.
                            e.printStackTrace();
                        }
                    }
                    // Both factors apply to every press, since the filter is rebuilt here each
                    // time.
                    LightingColorFilter lcFilter = new LightingColorFilter(0xCCCCCCCC, 0x00000000); // Darkens the background while pressed
                    // The filter goes on the shared normal drawable, which is then set again as
                    // the background so the button redraws; a button without a resource image gets
                    // no pressed tint.
                    if (m_drNormalBackgroundImage != null) {
                        m_drNormalBackgroundImage.setColorFilter(lcFilter);
                        m_uibButton.setBackground(m_drNormalBackgroundImage);
                    }
                    break;
                // CANCEL is handled like UP, so dragging off the button also restores the untinted
                // background.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (m_drNormalBackgroundImage != null) {
                        m_drNormalBackgroundImage.setColorFilter(null);
                        m_uibButton.setBackground(m_drNormalBackgroundImage);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own handling continues
            // and the click listener still receives the tap.
            return false;
        }
    };

    /** Click listener
     *
     */
    View.OnClickListener m_oclClickListener  = new View.OnClickListener () {
        @Override
        public void onClick(View v) {
            // While the core disables user interaction the whole click is ignored, tracking
            // included; otherwise the callback uses m_nsstrActionID when set (from actionOpenid or
            // setActionID), else the widget ID.
            if (true == m_cCore.isUserInteractionEnabled()) {
                // Both tracking attributes are read from the node on every click, and each event
                // is sent only when its value is non-empty and a track object exists.
                java.lang.String strGAOnAction = m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID",getXMLNode());
                if ((strGAOnAction != null)&&(strGAOnAction.length() > 0)&&(m_cCore.getTrackObject() != null))
                    m_cCore.getTrackObject().trackGoogleAnalyticsPageWithText(strGAOnAction,m_rmResourcesManager,m_iWidgetIndex);

                java.lang.String strGAOnAction4 = m_rmResourcesManager.getXMLNodeForAttribute("google4_track_on_actionID",getXMLNode());
                if ((strGAOnAction4 != null)&&(strGAOnAction4.length() > 0)&&(m_cCore.getTrackObject() != null))
                    m_cCore.getTrackObject().trackGoogle4AnalyticsPageWithText(strGAOnAction4,m_rmResourcesManager,m_iWidgetIndex);
                //-------------------------------------------------------------------------
                if (m_nsstrActionID != null)
                    sendCallbackEvent(m_nsstrActionID,m_iWidgetIndex,0);
                else
                    sendCallbackEvent(m_nsstrID,m_iWidgetIndex,0);
            }

        }
    };

    /* ---------------------------------------------------------------------------------------------------
     * Interface implementation
     * ---------------------------------------------------------------------------------------------------
     */

    /**
     * Object builder : calls wrapper's init method and setup object with xml node <WUIButton></WUIButton>
     *
     * @param xmlNode       <WUIButton></WUIButton> xml node
     * @param rmResourceManager resource manager
     * @param iWidgetIndex wrapper's index
     * @param cParentHandler parent controller
     * @return wrapper's instance
     */
    public java.lang.Object initWithXMLNode(Element xmlNode, CResourceManager rmResourceManager, int iWidgetIndex, InterfaceMaker cParentHandler) {
        // Must run first: the lines below read m_rmResourcesManager, m_cCore and m_cxmlNode, which
        // this class never assigns itself.
        super.initWithXMLNode(xmlNode, rmResourceManager, iWidgetIndex, cParentHandler);
        m_uibButton = new Button(cParentHandler.getMainContext());
        java.lang.String strResource = m_rmResourcesManager.getXMLNodeForAttribute("resource", xmlNode);
        if (strResource != null) {
            // When the lookup returns null the button keeps its platform background and
            // m_drNormalBackgroundImage stays null, which turns off the pressed tint.
            RImage imgResource = rmResourceManager.getImageAttributeValue(strResource, iWidgetIndex, null, null);
            if (imgResource != null) {
                m_drNormalBackgroundImage = imgResource.getValue();
                m_uibButton.setBackground(m_drNormalBackgroundImage);
            }
        }
        java.lang.String strTxtColor = m_rmResourcesManager.getXMLNodeForAttribute("textColor", xmlNode);
        if ((strTxtColor != null) && (rmResourceManager != null)) {
            m_uibButton.setTextColor(rmResourceManager.getColorAttributeValue(strTxtColor, iWidgetIndex));
        }

        //----------------- Apply shadow filter if asked
        java.lang.String strShadowColor = m_rmResourcesManager.getXMLNodeForAttribute("textShadow", xmlNode);
        if (strShadowColor != null) {
            // Shadow with radius 4 and offset (1, 1), in the colour resolved from the attribute.
            m_uibButton.setShadowLayer(4, 1, 1, rmResourceManager.getColorAttributeValue(strShadowColor, iWidgetIndex));
        }

        // Must be read before setTitle is called below, or the first title would not be
        // uppercased.
        String strMakeUpper = m_rmResourcesManager.getXMLNodeForAttribute("makeAllUppercase", m_cxmlNode);
        if (strMakeUpper != null && "YES".equals(strMakeUpper))
            mUppercaseTitle = true;

        RFont rfFont = null;
        if ((xmlNode.attributeValue("font") != null)&&(rmResourceManager != null))
            rfFont = rmResourceManager.getFontAttributeValue(xmlNode.attributeValue("font"));
        if (rfFont == null) {
            // Fallback size is 18 scaled by density: at density 2.0 this is 36 px.
            m_uibButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18.0f * m_cCore.m_fDensityScale));
            m_uibButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        else {
            float fSize = rfFont.getSize()*m_cCore.m_fDensityScale;
            // At density 1.5 or below the low-resolution size replaces the normal one, e.g.
            // low-res size 12 at 1.5 gives 18 px, while density 2.0 uses getSize() times 2.
            if (m_cCore.m_fDensityScale <= 1.5f) {
                fSize = rfFont.getLowResSize()*m_cCore.m_fDensityScale;
            }
            float scaledSize = fSize;
            m_uibButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,scaledSize);
            // The style-only typeface is set first; an asset font name then replaces it, and
            // without a name the same default style is set again.
            m_uibButton.setTypeface(Typeface.DEFAULT, rfFont.getType());
            if (rfFont.getFontName() != null) {
                Typeface tfTypeFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(),rfFont.getFontName());
                m_uibButton.setTypeface(tfTypeFace);
            }
            else
                m_uibButton.setTypeface(Typeface.DEFAULT, rfFont.getType());
        }

        java.lang.String strTitle = m_rmResourcesManager.getXMLNodeForAttribute("title", m_cxmlNode);
        // The raw attribute is resolved to its final text with an empty-string default before
        // reaching setTitle.
        strTitle = rmResourceManager.getStrAttributeValue(strTitle, "", iWidgetIndex);
        setTitle(strTitle);
        //-------------------------------------------------------------------------
        if (null != xmlNode.attributeValue("actionOpenid"))
            m_nsstrActionID = rmResourceManager.getStrAttributeValue(xmlNode.attributeValue("actionOpenid"), "", iWidgetIndex);
        if (null != xmlNode.attributeValue("disabled")) {
            java.lang.String strStatus = rmResourceManager.getStrAttributeValue(xmlNode.attributeValue("disabled"), "", iWidgetIndex);
            // Only the exact string "YES" disables the button; any other value leaves it enabled.
            if ("YES".equals(strStatus))
                m_uibButton.setEnabled(false);
        }
        java.lang.String strISSelected = m_rmResourcesManager.getXMLNodeForAttribute("isSelected", xmlNode);
        // Sets only the native selected state; m_bSelected and the background are untouched, so
        // isSelected() still returns false afterwards.
        if ((strISSelected != null) && ("YES".equals(strISSelected)))
            m_uibButton.setSelected(true);
        java.lang.String strAlpha = m_rmResourcesManager.getXMLNodeForAttribute("alpha", xmlNode);
        if (strAlpha != null) {
            // The attribute text is parsed directly, e.g. "0.5" draws the button half transparent;
            // non-numeric text makes parseFloat throw.
            float fAlpha = Float.parseFloat(strAlpha);
            m_uibButton.setAlpha(fAlpha);
        }

        if (null != xmlNode.attributeValue("hidden")) {
            java.lang.String strStatus = rmResourceManager.getStrAttributeValue(xmlNode.attributeValue("hidden"), "", iWidgetIndex);
            if ("YES".equals(strStatus))
                m_uibButton.setVisibility(View.INVISIBLE);
        }
        if (null != xmlNode.attributeValue("ellipsize")) {
            java.lang.String strStatus = rmResourceManager.getStrAttributeValue(xmlNode.attributeValue("ellipsize"), "", iWidgetIndex);
            if ("MIDDLE".equals(strStatus)) {
                m_uibButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                // Single-line mode is set with MIDDLE so the title is cut in the middle on one
                // line; other values are ignored.
                m_uibButton.setSingleLine();
            }
        }
        //Start voice play
        java.lang.String strRAction = m_rmResourcesManager.getXMLNodeForAttribute("onActionPlaySound", xmlNode);
        if (strRAction != null) {
            // The value is an asset path opened by the touch listener on press; the system click
            // sound is turned off so only this sound plays.
            m_nstrSoundFilePlayOnAction = strRAction;
            m_uibButton.setSoundEffectsEnabled(false);
        }

        //Start Setting the black and white mode
        strRAction = m_rmResourcesManager.getXMLNodeForAttribute("setBlackAndWhite", xmlNode);
        if (strRAction != null) {
            // Filters whatever background the button holds at this point, the resource image or
            // the platform default.
            if ("YES".equals(strRAction))
                setBlackAndWhite(true);
        }

        strRAction = m_rmResourcesManager.getXMLNodeForAttribute("backgroundColor", xmlNode);
        if (strRAction != null) {
            m_uibButton.setBackgroundColor(rmResourceManager.getColorAttributeValue(strRAction, iWidgetIndex));
        }
        if ((xmlNode.attributeValue("accessibilityLabel") != null)&&(rmResourceManager != null))
            m_uibButton.setContentDescription(rmResourceManager.getStrAttributeValue(xmlNode.attributeValue("accessibilityLabel"),"",iWidgetIndex));
        // Both listeners are attached here; see the touch listener for why it never consumes the
        // event.
        m_uibButton.setOnClickListener(m_oclClickListener);
        m_uibButton.setOnTouchListener(m_oclTouchListener);
        //Fix the control, prevent from being focusable
        m_uibButton.setFocusable(false);
        // Clearing the transformation shows the title exactly as set, so uppercase comes only from
        // makeAllUppercase.
        m_uibButton.setTransformationMethod(null);
        return (this);
    }

    /**
     * true puts a grayscale matrix on the current background drawable; false clears any colour
     * filter on it, the pressed tint included.
     */
    public void setBlackAndWhite(boolean bValue) {
        if (true == bValue) {
            // Grayscale: each color channel becomes the average of red, green and blue
            final ColorMatrix matrix = new ColorMatrix();
            matrix.set(new float[] {
                    0.33f,
                    0.33f,
                    0.33f,
                    0.0f,
                    0.0f,
                    0.33f,
                    0.33f,
                    0.33f,
                    0.0f,
                    0.0f,
                    0.33f,
                    0.33f,
                    0.33f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    0.0f,
                    1.0f,
                    0.0f
            });
            // Each colour row weights red, green and blue by 0.33 and the last row keeps alpha,
            // e.g. a pixel (90, 30, 0) becomes about (39.6, 39.6, 39.6).
            m_uibButton.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        else {
            m_uibButton.getBackground().clearColorFilter();
        }
    }

    /**
     * Sets the button selected status
     *
     * @param bIsSelected Selected status
     */
    public void setSelected(boolean bIsSelected)
    {
        // The flag is stored even when the matching resource attribute is absent; the background
        // changes only when that attribute exists.
        m_bSelected = bIsSelected;
        if (true == m_bSelected)
        {
            if (m_cxmlNode.attributeValue("resourceSelected") != null)
            {
                m_drNormalBackgroundImage = m_rmResourcesManager.getImageAttributeValue(m_cxmlNode.attributeValue("resourceSelected"),m_iWidgetIndex,null,null).getValue();
                m_uibButton.setBackground(m_drNormalBackgroundImage);
            }
        }
        else
        {
            if (m_cxmlNode.attributeValue("resource") != null)
            {
                m_drNormalBackgroundImage = m_rmResourcesManager.getImageAttributeValue(m_cxmlNode.attributeValue("resource"),m_iWidgetIndex,null,null).getValue();
                m_uibButton.setBackground(m_drNormalBackgroundImage);
            }
        }
    }

    /**
     * Toggles selected status
     */
    public void toggleSelected()
    {
        // Goes through setSelected so the background swaps along with the flag.
        setSelected(!m_bSelected);
    }

    /**
     * Returns this button selected status
     *
     * @return This button selected status
     */
    public boolean isSelected()
    {
        return m_bSelected;
    }

    /**
     * Adds view to parent
     *
     * @param ncParentWidget parent widget
     */
    public void addAsChild(IWidget ncParentWidget)
    {
        // Parents are matched by class name in independent checks; a parent of any other class
        // gets no native button added.
        super.addAsChild(ncParentWidget);


        if (ncParentWidget.getClassName().equals("WUIView"))
        {
            m_uibButton.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget));
            ((WUIView)ncParentWidget).getView().addView(m_uibButton);
        }
        if (ncParentWidget.getClassName().equals("WLinearLayout"))
        {
            setLinearLayoutFrame();
            ((WLinearLayout)ncParentWidget).getView().addView(m_uibButton);
        }
        if (ncParentWidget.getClassName().equals("WUITableViewCell"))
        {
            m_uibButton.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget));
            ((WUITableViewCell)ncParentWidget).addSubItem(this);
        }
        if (ncParentWidget.getClassName().equals("WUINCPRightButtonsList"))
        {
            // These parents use the overload without the parent widget when building layout
            // params.
            m_uibButton.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore));
            ((WUINCPRightButtonsList)ncParentWidget).addSubItem(this);
        }
        if (ncParentWidget.getClassName().equals("WUINavigationControllerPage"))
        {
            m_uibButton.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget));
            ((WUINavigationControllerPage)ncParentWidget).getView().addView(m_uibButton);
        }
        if (ncParentWidget.getClassName().equals("WUIViewScrollerPage"))
        {
            // Built from the stored size and margin fields, not the XML node; the bottom margin is
            // always 0.
            RelativeLayout.LayoutParams rlpRelLayout = new RelativeLayout.LayoutParams(m_iWidth, m_iHeight);
            rlpRelLayout.setMargins(m_iLeftMargin,m_iTopMargin,m_iRightMargin,0);
            m_uibButton.setLayoutParams(rlpRelLayout);
            ((WUIViewScrollerPage)ncParentWidget).getScrollPageView().addView(m_uibButton);
        }
        if (ncParentWidget.getClassName().equals("WUITabControllerPage"))
        {
            m_uibButton.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore));
            ((WUITabControllerPage)ncParentWidget).getView().addView(m_uibButton);
        }

    }

    /**
     * Loads and displays a new image into the button
     *
     * @param strNewImage New image resource
     * @param iWidgetIndex Parent widget index for relative resources
     */
    public void loadImage(java.lang.String strNewImage,int iWidgetIndex)
    {
        // Replaces the normal drawable, so later presses tint the new image; the caller supplies
        // the index used to resolve relative resources.
        m_drNormalBackgroundImage = m_rmResourcesManager.getImageAttributeValue(strNewImage,iWidgetIndex,null,null).getValue();
        m_uibButton.setBackground(m_drNormalBackgroundImage);
    }

    /**
     * Sets display resource
     *
     * @param strResource Resource to be displayed
     */
    public void setDisplayResource(java.lang.String strResource)
    {
        // Same as loadImage, but resolves the resource with this widget's own index.
        m_drNormalBackgroundImage = m_rmResourcesManager.getImageAttributeValue(strResource,m_iWidgetIndex,null,null).getValue();
        m_uibButton.setBackground(m_drNormalBackgroundImage);
    }

    /**
     * Sets the wrapper inside linear layout group
     */
    public void setLinearLayoutFrame()
    {
        android.widget.LinearLayout.LayoutParams llpLinearLayout = new android.widget.LinearLayout.LayoutParams(m_iWidth,m_iHeight);
        llpLinearLayout.setMargins(m_iLeftMargin, m_iTopMargin, m_iRightMargin, 0);
        // Only the exact value "YES" centres the button horizontally inside the linear layout.
        if ((m_cxmlNode.attributeValue("android_centerHorizontal") != null)&&(m_cxmlNode.attributeValue("android_centerHorizontal").equals("YES")))
            llpLinearLayout.gravity = Gravity.CENTER_HORIZONTAL;
        m_uibButton.setLayoutParams(llpLinearLayout);
    }

    /**
     * Sets button's action ID
     *
     * @param strID Action ID
     */
    public void setActionID(java.lang.String strID)
    {
        // Overrides any actionOpenid value; passing null makes clicks fall back to the widget ID.
        m_nsstrActionID = strID;
    }

    /**
     * Returns button's action ID
     *
     * @return Button's action ID
     */
    public java.lang.String getActionID()
    {
        return m_nsstrActionID;
    }

    /**
     * Sets button's title
     *
     * @param strTitle Button's title
     */
    public void setTitle(java.lang.String strTitle)
    {
        // strTitle must be non-null when uppercasing is on, since toUpperCase is called on it.
        String strFinalTitle = mUppercaseTitle ? strTitle.toUpperCase() : strTitle;
        m_uibButton.setText(strFinalTitle);
    }

    /**
     * Returns native button used by this button wrapper
     *
     * @return Native button
     */
    public Button getButton()
    {
        return m_uibButton;
    }

    /**
     * Returns the wrapper name
     *
     * @return Wrapper name
     */
    public java.lang.String getClassName()
    {
        // Parents are told apart by comparing this string, as addAsChild does with its own
        // parent's class name.
        return "WUIButton";
    }

}
