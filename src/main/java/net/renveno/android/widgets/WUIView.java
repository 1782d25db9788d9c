/*
 * Builds a RelativeLayout container widget from an XML element and attaches it to the parent
 * widget that created it. initWithXMLNode reads the background colour, alpha, clickability, hidden
 * state and deferred loading from the element. It then either builds the child widgets at once or
 * waits until setVisibility makes the view visible. Each child is made through the core's
 * createFromXMLNode and inserts its own view into this one through addAsChild, which picks the
 * container by the parent's class name. A click first sends optional tracking, then a callback
 * carrying the configured action id.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIView extends IWidget {
    protected RelativeLayout m_uivView = null;
    /**
     * Together with m_bContentIsLoaded this decides when children are built: during init, or only
     * at the first setVisibility(VISIBLE) call.
     */
    protected boolean m_bLoadContentWhenMadeVisible = false;
    protected boolean m_bContentIsLoaded = false;

    /**
     * Resolved action string sent with the click callback; it stays null unless the element is
     * clickable and names an actionOpenid, and then a click sends no callback.
     */
    private String m_nsstrActionID = null;
    /**
     * Shared listener that ignores taps while the core reports user interaction as disabled.
     */
    View.OnClickListener m_oclClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (true == m_cCore.isUserInteractionEnabled()) {
              viewWasClicked();
            }
        }
    };


    @Override
    public Object initWithXMLNode(Element cNewNode, CResourceManager rmResourcesManager, int iWidgetIndex, InterfaceMaker cCore, IWidget iwParent) {
        super.initWithXMLNode(cNewNode, rmResourcesManager, iWidgetIndex, cCore, iwParent);
        m_uivView = new RelativeLayout(cCore.getMainContext());
        // White is the default and is replaced below only when a backgroundColor attribute exists
        // and a resources manager was passed.
        m_uivView.setBackgroundColor(0xFFFFFFFF);
        updateViewLayout();
        if ((cNewNode.attributeValue("backgroundColor") != null) && (rmResourcesManager != null)) {
            m_uivView.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cNewNode.attributeValue("backgroundColor"), iWidgetIndex));
        }

        String strAlpha = this.m_rmResourcesManager.getXMLNodeForAttribute("alpha", cNewNode);
        if(strAlpha != null){
            // Alpha is given in percent: an attribute of 50 becomes 0.5f, and 100 is fully opaque.
            m_uivView.setAlpha((Float.parseFloat(strAlpha))/100);
        }

        // The listener needs both isViewClickable set to YES and an actionOpenid; with only the
        // first, the view is clickable but taps reach no handler.
        if("YES".equals(this.m_rmResourcesManager.getXMLNodeForAttribute("isViewClickable", cNewNode))){
            m_uivView.setClickable(true);
            String strActionID = this.m_rmResourcesManager.getXMLNodeForAttribute("actionOpenid", cNewNode);
            if (strActionID != null) {
                m_uivView.setOnClickListener(m_oclClickListener);
                this.m_nsstrActionID = rmResourcesManager.getStrAttributeValue(strActionID, "", iWidgetIndex);
            }
        }

        String strHidden = this.m_rmResourcesManager.getXMLNodeForAttribute("hidden", cNewNode);
        if(strHidden != null){
            if(strHidden.equals("YES")){
                // INVISIBLE keeps the view's space in the layout; the view is set directly here,
                // so this does not trigger the deferred child loading in setVisibility.
                m_uivView.setVisibility(View.INVISIBLE);
            }
        }

        if("YES".equals(this.m_rmResourcesManager.getXMLNodeForAttribute("loadContentWhenMadeVisible", cNewNode))){
            m_bLoadContentWhenMadeVisible = true;
        }
        else{
            addChilds();
        }
        return this;
    }

    /**
     * Creates one widget per child element in document order, and addChildWidget skips elements
     * for which the core returns null. The flag set at the end stops setVisibility from building
     * the children a second time.
     */
    protected void addChilds() {
        List lstChilds = m_cxmlNode.elements();
        for (int iIndex = 0; iIndex < lstChilds.size(); iIndex++) {
            Element cNode = (Element) lstChilds.get(iIndex);
            IWidget iwChild = m_cCore.createFromXMLNode(cNode, m_iWidgetIndex, this);
            addChildWidget(iwChild);
        }
        m_bContentIsLoaded = true;
    }

    public void addChildWidget(IWidget iwNewChild) {
        if (iwNewChild != null) {
            // The child inserts its own view into this container before it is recorded in the
            // child list.
            iwNewChild.addAsChild(this);
            m_nsmaChildWidgets.add(iwNewChild);
        }
    }

    @Override
    public void addAsChild(IWidget iwParent) {
        super.addAsChild(iwParent);
        if (iwParent.getClassName().equals("WUINavigationControllerPage")) {
            ((WUINavigationControllerPage)iwParent).getView().addView(m_uivView);
        }
        if (iwParent.getClassName().equals("WLinearLayout")) {
            // Inside a linear layout, the relative params set during init are replaced by
            // linear-layout params built from the same element.
            ViewGroup.LayoutParams lpLayoutParams = HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore);
            m_uivView.setLayoutParams(lpLayoutParams);
            ((WLinearLayout)iwParent).getView().addView(m_uivView);
        }
        if (iwParent.getClassName().equals("WUITabControllerPage")) {
            ((WUITabControllerPage)iwParent).getView().addView(m_uivView);
        }
        if (iwParent.getClassName().equals("WUITableViewCell")) {
            ((WUITableViewCell)iwParent).addSubItem(this);
        }
        if (iwParent.getClassName().equals("WUISlidingTabPage")) {
            ((WUIView) iwParent).getView().addView(m_uivView);
        }
        if (iwParent.getClassName().equals("WUIView")) {
            ((WUIView) iwParent).getView().addView(m_uivView);
        }
    }

    public RelativeLayout getView() {
        return m_uivView;
    }

    /**
     * Gets called when the affected view does rotate. Exec the update.
     */
    @Override
    public void didRotateToInterfaceOrientation (int iOldFrontOrientation) {
        // Layout is recomputed before the base handling runs, so that handling sees this view
        // already resized for the new orientation.
        updateViewLayout();
        super.didRotateToInterfaceOrientation(iOldFrontOrientation);
    }
    
    public void updateViewLayout(){
        RelativeLayout.LayoutParams lpLayoutParams = HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget);
        m_uivView.setLayoutParams(lpLayoutParams);
    }

    /**
     * Called with VISIBLE on a deferred view that has no children yet, this builds them first and
     * then shows the view; other values only change visibility.
     */
    public void setVisibility(int iVisibility){
        if(   (iVisibility == View.VISIBLE)
           && (true == m_bLoadContentWhenMadeVisible)
           && (!m_bContentIsLoaded)   ) {
            addChilds();
        }
        m_uivView.setVisibility(iVisibility);
    }

    public void viewWasClicked(){
        if (    (this.m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID",m_cxmlNode) != null)
                && (m_cCore.getTrackObject() != null))
        {
            // The tracking call needs both a google_track_on_actionID attribute and a tracking
            // object from the core, and it runs before the action callback.
            m_cCore.getTrackObject().sendTrackDetails(this.m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID",m_cxmlNode), this.m_rmResourcesManager);
        }

        if (this.m_nsstrActionID != null) {
            this.sendCallbackEvent(this.m_nsstrActionID, m_iWidgetIndex, 0);
        }
    }

    /**
     * The animated mode grows every margin from zero to its target over iDuration milliseconds,
     * not from the current margins: a left target of 40 is 20 halfway through. The view's layout
     * params must already be RelativeLayout params.
     */
    public void setMargins(final int iLeftMarginNew,final int iTopMarginNew,final int iRightMarginNew,final int iBottomMarginNew,boolean bAnimated,int iDuration){
        if(true == bAnimated){
            final float fLeftMarginNew = iLeftMarginNew;
            final float fTopMarginNew = iTopMarginNew;
            final float fRightMarginNew = iRightMarginNew;
            final float fBottomMarginNew = iBottomMarginNew;
                    Animation myAnim = new Animation() {
                        @Override
                        protected void applyTransformation(
                                float interpolatedTime, Transformation	transf) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) m_uivView.getLayoutParams();
                            param.setMargins(   (int)(fLeftMarginNew * interpolatedTime)
                                              , (int)(fTopMarginNew * interpolatedTime)
                                              , (int)(fRightMarginNew * interpolatedTime)
                                              , (int)(fBottomMarginNew * interpolatedTime));
                            m_uivView.setLayoutParams(param);
                        }
                    };
                    myAnim.setDuration(iDuration);
                    m_uivView.startAnimation(myAnim);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_uivView.getLayoutParams();
            params.setMargins(iLeftMarginNew,iTopMarginNew,iRightMarginNew,iBottomMarginNew);
            m_uivView.setLayoutParams(params);
        }
    }
    /* (non-Javadoc)
     * @see net.renveno.android.widgets.IWidget#getClassName()
     */
    @Override
    public String getClassName() {
        return "WUIView";
    }
}
