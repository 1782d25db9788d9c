/*
 * Represents one list row: a RelativeLayout sized from the XML height, with child widgets' views
 * added by addSubItem and an optional accessory view on the right. When its parent is a
 * WUITableView or WUITableViewSection, addAsChild registers the cell there, and the table later
 * reads its action ID and tracking attributes on a tap. Content is built at init with
 * loadContent=YES or later through loadContent, and unloadContent tears it down so it can be
 * rebuilt; m_bContentLoaded guards both. Sort text and sort number give the ordering used by
 * compareTo.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUITableViewCell extends IWidget implements Comparable<WUITableViewCell> {

    /**
     * Row view with AbsListView params so a ListView can host it; child views are added into it.
     */
    protected RelativeLayout m_rlLayoutView = null;
    /**
     * Created on the first setAccessory call; set to null again by unloadContent.
     */
    protected RelativeLayout m_rlAccessoryView = null;

    protected int m_iBackgroundColor = 0;

    /**
     * From actionOpenid at init; sent by the table view as a callback event when the row is
     * tapped.
     */
    protected String m_nsstrActionID = null;

    /**
     * True once addChilds has run; loadContent does nothing while it is set and unloadContent
     * clears it.
     */
    protected boolean m_bContentLoaded = false;

    //String for sort method
    protected int m_iCompareValue = 0;
    /**
     * Lowercased and stripped of umlauts when set from sortText at init; setCompareString stores
     * its value unchanged.
     */
    protected String m_nsstrCompareText = null;

    /**
     * Taken from selectionStyle at init when present; 1 otherwise.
     */
    protected int m_iSelectionStyle = 1;

    //#pragma mark Constructor and destructor

    @Override
    public Object initWithXMLNode(Element xmlNode, CResourceManager rm, int iWidgetIndex, InterfaceMaker core, IWidget parent) {
        super.initWithXMLNode(xmlNode, rm, iWidgetIndex, core, parent);

        //Cell height
        m_rlLayoutView = new RelativeLayout(m_cCore.getMainContext());

        // The height attribute is required: a null value fails on equals. Accepted forms are
        // wrap_content, a share of the usable screen such as 25%_ofScreen (1600 px usable gives
        // 400 px), or a plain dp number, so 44 at density scale 2.0 gives 88 px. A value with %
        // but no _ofScreen sets no params.
        String strHeight = core.getResourceManager().getXMLNodeForAttribute("height", xmlNode);
        if (strHeight.equals("wrap_content")) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // add the layoutparams here so that our View
            // persists them
            m_rlLayoutView.setLayoutParams(lp);
        } else {
            if (strHeight.contains("%")) {
                if (strHeight.contains("%_ofScreen")) {
                    HWidgetHelper.ScreenSize usableScreenSize = HWidgetHelper.Companion.getUsableScreenSize(core);
                    // The number before the first % is the percentage.
                    float fPercentage = Float.parseFloat(strHeight.substring(0, strHeight.indexOf("%")));
                    int iHeightAbsolute = (int)(usableScreenSize.getHeight() * fPercentage / 100);

                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iHeightAbsolute);

                    m_rlLayoutView.setLayoutParams(lp);
                }
            } else {
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (Integer.parseInt(rm.getXMLNodeForAttribute("height", xmlNode)) * m_cCore.m_fDensityScale));
                m_rlLayoutView.setLayoutParams(lp);
            }
        }

        // support for marginBottom
        String strAttrValue = m_rmResourcesManager.getXMLNodeForAttribute("marginBottom", xmlNode);
        // Applied as bottom padding inside the row, scaled by density: 8 at scale 1.5 gives 12 px.
        // bottomMargin is read only when marginBottom is absent.
        if (strAttrValue != null) {
            m_rlLayoutView.setPadding(0, 0, 0, (int) (Integer.parseInt(strAttrValue) * m_cCore.m_fDensityScale));
        } else {
            // fall back to the bottomMargin attribute
            strAttrValue = m_rmResourcesManager.getXMLNodeForAttribute("bottomMargin", xmlNode);
            if (strAttrValue != null)
                m_rlLayoutView.setPadding(0, 0, 0, (int) (Integer.parseInt(strAttrValue) * m_cCore.m_fDensityScale));
        }

        // The colour reference is resolved by the resource manager with this widget's index.
        if ((xmlNode.attributeValue("backgroundColor") != null) && (rm != null)) {
            m_rlLayoutView.setBackgroundColor(rm.getColorAttributeValue(xmlNode.attributeValue("backgroundColor"), iWidgetIndex));
        }

        // Without loadContent=YES the children are not built here and the row stays empty until
        // loadContent is called, as WUITableView.reLoadTableViewCells does.
        if ((xmlNode.attributeValue("loadContent") != null) && (xmlNode.attributeValue("loadContent").equals("YES"))) {
            loadContent();
        }

        if ((rm.getXMLNodeForAttribute("hidden", xmlNode) != null) && (rm.getXMLNodeForAttribute("hidden", xmlNode).equals("YES"))) {
            m_rlLayoutView.setVisibility(View.INVISIBLE);

        }

        //IWidget Settings
        String strStyle = m_rmResourcesManager.getXMLNodeForAttribute("selectionStyle", xmlNode);
        if (strStyle != null) {
            // selectionStyle must be an integer string or parseInt throws.
            m_iSelectionStyle = Integer.parseInt(strStyle);
        }

        // sortText is resolved to a string and normalized, so compareTo sees lowercase text
        // without umlauts.
        String strSortText = m_rmResourcesManager.getXMLNodeForAttribute("sortText", xmlNode);
        if (strSortText != null) {
            m_nsstrCompareText = m_rmResourcesManager.getStrAttributeValue(strSortText, "", m_iWidgetIndex);

            standardizeCompareString();
        }

        m_nsstrActionID = rm.getStrAttributeValue(xmlNode.attributeValue("actionOpenid"), "", iWidgetIndex);

        return this;
    }


    //#pragma mark Handle Childwidgets

    public void loadContent(int iWidgetIndex) {
        // Builds children with the given widget index instead of this cell's own; does nothing if
        // content is already loaded.
        if (!m_bContentLoaded) {
            addChilds(iWidgetIndex);
        }
    }

    public void loadContent() {
        if (!m_bContentLoaded) {
            addChilds();
        }
    }

    /**
     * Only loaded content is released; afterwards loadContent can build it again.
     */
    public void unloadContent() {
        if (true == m_bContentLoaded) {
            releaseChilds();
            m_rlLayoutView.removeAllViews();
            // the accessory view went with the others: setAccessory makes a new one
            m_rlAccessoryView = null;
            m_bContentLoaded = false;
        }
    }

    public int getSelectionStyle() {
        return m_iSelectionStyle;
    }

    public void setSelectionStyle(int iSelectionStyle) {
        m_iSelectionStyle = iSelectionStyle;
    }

    void addChilds() {
        addChilds(m_iWidgetIndex);
    }

    /**
     * Creates each direct XML child through the core; the flag is set even when there are no
     * children or some come back null, so a second load is skipped.
     */
    void addChilds(int iWidgetIndex) {
        List<Element> content = m_cxmlNode.elements();

        for (int i = 0; i < content.size(); ++i) {
            Element xmlChild = content.get(i);
            IWidget wuit = m_cCore.createFromXMLNode(xmlChild, iWidgetIndex, this);
            addChildWidget(wuit);
        }

        m_bContentLoaded = true;
    }


    /**
     * A null child is ignored; the child's addAsChild runs before it joins the child list.
     */
    public void addChildWidget(IWidget wuitChild) {
        if (wuitChild != null) {
            wuitChild.addAsChild(this);
            m_nsmaChildWidgets.add(wuitChild);
        }
    }

    //#pragma mark IWidget controlings

    @Override
    public void addSubItem(IWidget wuit) {
        // Attaches the Android view of a known child class, picked by its class-name string; a
        // widget of any other class adds no view to the row.
        if (wuit.getClassName().equals("WUILabel")) {
            m_rlLayoutView.addView(((WUILabel) wuit).getLabel());
        }

        if (wuit.getClassName().equals("WUICoreText")) {
            m_rlLayoutView.addView(((WUICoreText) wuit).getView());
        }

        if (wuit.getClassName().equals("WUITextView")) {
            m_rlLayoutView.addView(((WUITextView) wuit).getLabel());
        }

        if (wuit.getClassName().equals("WUITextField")) {
            m_rlLayoutView.addView(((WUITextField) wuit).getLabel());
        }

        if (wuit.getClassName().equals("WUIImage")) {
            m_rlLayoutView.addView(((WUIImage) wuit).getView());
        }

        if (wuit.getClassName().equals("WUIButton")) {
            m_rlLayoutView.addView(((WUIButton) wuit).getButton());
        }

        if (wuit.getClassName().equals("WUIView")) {
            m_rlLayoutView.addView(((WUIView) wuit).getView());
        }

        if (wuit.getClassName().equals("WUIWebView")) {
            m_rlLayoutView.addView(((WUIWebView) wuit).getView());
        }

        if (wuit.getClassName().equals("WLinearLayout")) {
            m_rlLayoutView.addView(((WLinearLayout) wuit).getScrollView());
        }

        if (wuit.getClassName().equals("WUIColumnsScroller")) {
            m_rlLayoutView.addView(((WUIColumnsScroller) wuit).getView());
        }

        if (wuit.getClassName().equals("WUIImageGallery")) {
            m_rlLayoutView.addView(((WUIImageGallery) wuit).getView());
        }

        if (wuit.getClassName().equals("WUIImageGalleryOld")) {
            m_rlLayoutView.addView(((WUIImageGalleryOld) wuit).getView());
        }


    }

    /**
     * Routes the cell by the parent's class-name string: a table view puts it into its last
     * section or a new untitled one, while a section takes it directly.
     */
    @Override
    public void addAsChild(IWidget wuitParent) {

        super.addAsChild(wuitParent);

        if (wuitParent.getClassName().equals("WUITableView")) {
            ((WUITableView) wuitParent).addCell(this);
        }

        if (wuitParent.getClassName().equals("WUITableViewSection")) {
            ((WUITableViewSection) wuitParent).addCell(this);
        }
    }


    /**
     * Creates the accessory container once: 20 by 20 dp, right-aligned and vertically centred,
     * with a 5 px right margin that is not density-scaled. Type 0 clears the background, 1 shows
     * the accessory_check drawable and 2 the loading drawable, both looked up by name in the app
     * package; any other value leaves the background as it was.
     */
    public void setAccessory(int iAccessoryType) {

        //Erzeue Layout, wenn noch nicht vorhanden, da nur mit der Methode Accessories hinzugefügt werden!
        if (m_rlAccessoryView == null) {
            m_rlAccessoryView = new RelativeLayout(m_cCore.getMainContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (20 * m_cCore.m_fDensityScale), (int) (20 * m_cCore.m_fDensityScale));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.setMargins(0, 0, 5, 0);
            m_rlAccessoryView.setLayoutParams(lp);

            m_rlLayoutView.addView(m_rlAccessoryView);
        }

        switch (iAccessoryType) {
            // none
            case 0:
                m_rlAccessoryView.setBackgroundResource(0);
                break;

            // check mark
            case 1:
                m_rlAccessoryView.setBackgroundResource(m_cCore.getMainContext().getResources().getIdentifier("accessory_check", "drawable", m_cCore.getMainContext().getPackageName()));
                break;

            // loading
            case 2:
                m_rlAccessoryView.setBackgroundResource(m_cCore.getMainContext().getResources().getIdentifier("loading", "drawable", m_cCore.getMainContext().getPackageName()));
                break;

            default:
                break;
        }

    }


    public void setBackgroundColor(int iColor) {
        m_rlLayoutView.setBackgroundColor(iColor);
    }

    public void updatePositionOnScreen(int iYpos, int iCounter) {
    }

    public RelativeLayout getCellView() {
        return m_rlLayoutView;
    }

    // Get the id for a communication with the tableview (if an action will be done in the cell)
    public String getActionID() {
        return m_nsstrActionID;
    }

    // Set the if for this cell for tableview communication
    public void setActionID(String nsstrActionID) {
        m_nsstrActionID = nsstrActionID;
    }

    /**
     * Called by WUITableView after a tap and before the action event is sent; does nothing here.
     */
    public void cellWasSelected() {
        return;
    }

    // set compare number for implements comparable
    public void setCompareNumber(int iValueForCompare) {
        m_iCompareValue = iValueForCompare;
    }

    protected int getCompareNumber() {
        return m_iCompareValue;
    }

    // set compare text value
    public void setCompareString(String nsstrValueForCompare) {
        m_nsstrCompareText = nsstrValueForCompare;
    }

    public String getCompareString() {
        return m_nsstrCompareText;
    }

    /**
     * Cells that both have a sort text compare by String.compareTo; a cell with text sorts before
     * one without; two cells without text compare by sort number. Example: text apfel against no
     * text gives -1, and numbers 3 against 5 give a negative value.
     */
    @Override
    public int compareTo(WUITableViewCell wuitvce) {
        if ((getCompareString() != null) && (wuitvce.getCompareString() != null)) {
            return getCompareString().compareTo(wuitvce.getCompareString());
        } else if ((getCompareString() != null) != (wuitvce.getCompareString() != null)) {
            // cells with a sort text come first, so that the order stays transitive
            return (getCompareString() != null) ? -1 : 1;
        } else {
            Integer intA = getCompareNumber();
            Integer intB = wuitvce.getCompareNumber();

            return intA.compareTo(intB);
        }
    }

    /**
     * Needs a non-null compare text. It lowercases first, then maps ä, ö and ü to a, o and u and ß
     * to s, so Öl becomes ol and sorts with plain letters.
     */
    void standardizeCompareString() {

        m_nsstrCompareText = m_nsstrCompareText.toLowerCase();

        // Replace almost all Umlaute
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00e4", "a");
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00f6", "o");
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00fc", "u");
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00df", "s");

        m_nsstrCompareText = m_nsstrCompareText.replace("\u00e4", "a");
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00f6", "o");
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00fc", "u");
        m_nsstrCompareText = m_nsstrCompareText.replace("\u00df", "s");


    }

    public void setVisibility(int iVisibility) {
        m_rlLayoutView.setVisibility(iVisibility);
    }

    //#pragma mark New Methods

    @Override
    public String getClassName() {
        return "WUITableViewCell";
    }

    /**
     * Returns null when the cell's XML lacks the attribute; the table view checks for that before
     * it tracks.
     */
    public String getTrackOnActionId() {
        return m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", getXMLNode());
    }

    public String getTrack4OnActionId() {
        return m_rmResourcesManager.getXMLNodeForAttribute("google4_track_on_actionID", getXMLNode());
    }

}
