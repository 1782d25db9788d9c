/*
 * Builds a list widget from an XML node: a RelativeLayout holds a ListView supplied by
 * HUITableViewSection, and child XML elements become widgets that register themselves as cells.
 * Cells land in WUITableViewSection objects kept in m_nsmaTableSections, and that same list object
 * is handed to the list helper, so sections added here are the ones it reads. A tap is mapped from
 * the flat row position back to a cell by walking the sections, where each section header takes
 * one row. initWithXMLNode must run first, since the other methods use the container and list
 * helper it creates.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUITableView extends IWidget {

    /**
     * Created lazily by showLoadingIndicator and dropped by hideLoadingIndicator; null means no
     * spinner is showing.
     */
    protected ProgressBar m_pbLoadingIndicator = null;
    /**
     * Outer container: it takes its layout params from the XML, holds the ListView and the
     * spinner, and is what a parent widget attaches.
     */
    protected RelativeLayout m_rlListViewBackground = null;
    protected HUITableViewSection m_uitvTableView = null;

    /* Liste aller Table-View sections */
    public List<WUITableViewSection> m_nsmaTableSections = null;
    /**
     * Cell from the most recent tap; null when the tapped row was a section header or lay past the
     * last row.
     */
    protected WUITableViewCell m_wuitcLastCell = null;

    /**
     * Set from the forwardIndex attribute; decides whether children get this widget's index or 0.
     */
    protected boolean m_bForwardIndex = false;


    //#pragma mark Constructor and destructor


    @Override
    public Object initWithXMLNode(Element xmlNode, CResourceManager rm, int iWidgetIndex, InterfaceMaker core) {
        super.initWithXMLNode(xmlNode, rm, iWidgetIndex, core);

        // The container must exist before updateViewLayout, which sets its params.
        m_rlListViewBackground = new RelativeLayout(core.getMainContext());
        updateViewLayout();

        // The list helper is created before addChilds, because cells added there reach addSection,
        // which calls setSectionsList on it; the click listener passed here brings taps back to
        // this widget.
        m_uitvTableView = new HUITableViewSection(xmlNode, rm, iWidgetIndex, core, listViewItemOnClick);
        m_rlListViewBackground.addView(m_uitvTableView.getTableView());

        // Falls der Attribut forward Index auf YES gesetzt ist
        if ((xmlNode.attributeValue("forwardIndex") != null) && (xmlNode.attributeValue("forwardIndex").equals("YES"))) {
            m_bForwardIndex = true;

        }

        // Runs after forwardIndex is read, since addChilds picks each child's widget index from
        // it.
        addChilds();

        if ((xmlNode.attributeValue("hidden") != null) && (xmlNode.attributeValue("hidden").equals("YES"))) {
            // Hides only the ListView; the container and any loading spinner stay visible.
            m_uitvTableView.getTableView().setVisibility(View.INVISIBLE);

        }

        return this;
    }

    //#pragma mark Handle Childwidgets

    public void addChilds() {
        // Each direct XML child becomes a widget through the core; with forwardIndex off children
        // get index 0, otherwise this widget's index. A null result is skipped.
        List<Element> content = m_cxmlNode.elements();

        for (int i = 0; i < content.size(); ++i) {
            Element wuitvce = content.get(i);
            IWidget wuit = m_cCore.createFromXMLNode(wuitvce, (m_bForwardIndex == false) ? 0 : m_iWidgetIndex, this);
            if (wuit != null) {
                // For a cell this call ends up in addCell below, which places it in a section.
                wuit.addAsChild(this);
                m_nsmaChildWidgets.add(wuit);
            }
        }
    }

    /**
     * Attaches the container to the parent's view only for the three parent classes matched by
     * name below; for any other parent the list is not put into a view here.
     */
    @Override
    public void addAsChild(IWidget wuit) {
        super.addAsChild(wuit);

        //Ist Parent schon im View eingetragen, dann füge Liste hinzu
        if (wuit.getClassName().equals("WUIView")) {
            ((WUIView) wuit).getView().addView(m_rlListViewBackground);
        }

        //Ist Parent schon im View eingetragen, dann füge Liste hinzu
        if (wuit.getClassName().equals("WUINavigationControllerPage")) {
            ((WUINavigationControllerPage) wuit).getView().addView(m_rlListViewBackground);
        }

        //Ist Parent schon im View eingetragen, dann füge Liste hinzu
        if (wuit.getClassName().equals("WUISlidingTabMenu")) {
            ((WUISlidingTabMenu) wuit).getView().addView(m_rlListViewBackground);
        }
    }

    
    /**
     * Puts a cell in the last section; with no section yet (list null or empty) it makes an
     * untitled one, which is also recorded as a child widget.
     */
    public void addCell(WUITableViewCell wuitvce) {
        WUITableViewSection wuitvs = null;

        if ((m_nsmaTableSections != null) && (m_nsmaTableSections.size() - 1 >= 0)) {
            wuitvs = m_nsmaTableSections.get(m_nsmaTableSections.size() - 1);
        }

        // wenn keine section gefunden wurde, dann erzeuge eine ohne Begrenzung
        if (wuitvs == null) {
            wuitvs = new WUITableViewSection(m_rmResourcesManager, m_cCore, m_strStyle);
            addSection(wuitvs);
            // Section als child reintun
            m_nsmaChildWidgets.add(wuitvs);
        }

        // cell hinzufügen
        wuitvs.addCell(wuitvce);
    }

    
    /**
     * Finds the first section whose title equals nsstrSection, stopping at the first match, and
     * creates a titled one when none matches, so cells with the same title share one section.
     * nsstrSection must not be null when sections exist, because equals is called on it.
     */
    public void addCell(WUITableViewCell wuitvce, String nsstrSection) {
        boolean bExists = false;
        WUITableViewSection wuitvs = null;

        if (m_nsmaTableSections != null) {
            WUITableViewSection wuitvsLoop = null;

            // View Sections durchsuchen, nach der passenden und die View einfügen
            int iSectionCount = m_nsmaTableSections.size();
            int i = 0;
            while ((i < iSectionCount) && (!bExists)) {
                wuitvsLoop = m_nsmaTableSections.get(i);
                if (nsstrSection.equals(wuitvsLoop.getSectionTitle())) {
                    wuitvs = wuitvsLoop;
                    bExists = true;
                }
                ++i;
            }
        }


        //Falls kein Section gefunden wurde, füge neuen hinzu
        if (bExists == false) {
            wuitvs = new WUITableViewSection(m_rmResourcesManager, m_cCore, m_strStyle);
            wuitvs.setSectionTitle(nsstrSection);
            addSection(wuitvs);
        }

        // Cell hinzufügen
        wuitvs.addCell(wuitvce);
    }

    
    /**
     * The list is created lazily and given to the list helper only once; later adds go into the
     * same object, so the helper sees them without another setSectionsList call.
     */
    void addSection(WUITableViewSection wuitvs) {
        if (m_nsmaTableSections == null) {
            m_nsmaTableSections = new LinkedList<WUITableViewSection>();
            m_uitvTableView.setSectionsList(m_nsmaTableSections);
        }
        m_nsmaTableSections.add(wuitvs);
    }

    
    /**
     * Maps a flat ListView row to a cell. Each section with a header uses one row before its
     * cells, and a header row gives null. Example: section A with a header and 2 cells, then B
     * without a header and 3 cells; index 4 drops to 3 past A's header, to 1 past A's cells, and
     * gives B's cell 1. Past the last row the result is null.
     */
    private WUITableViewCell getCellAtIndex(int index) {
        WUITableViewCell wuitvce = null;

        if (m_nsmaTableSections != null) {
            boolean bCellFound = false;

            int iSectionCount = m_nsmaTableSections.size();

            for (int i = 0; (i < iSectionCount && !bCellFound); ++i) {
                WUITableViewSection wuitvsLoop = m_nsmaTableSections.get(i);
                if (wuitvsLoop.getHeader() != null) {
                    if (index == 0) {
                        bCellFound = true;
                        wuitvce = null; // Gebe keine Cell zurück, da offset für ein Element
                    } else {
                        index -= 1;
                    }
                }

                if (!bCellFound) {
                    // View section durchgehen und View an der richtigen Stelle einfügen
                    int iCellCount = wuitvsLoop.getCellCount();

                    // Wenn iCellcount größer sind, dann sind Sections an dieser Stelle nötig
                    if (iCellCount > index) {
                        wuitvce = wuitvsLoop.getCellAtIndex(index);
                        bCellFound = true;
                    } else {
                        index -= iCellCount; // Abziehen der gezählten Cellen
                    }
                }
            }
        }
        return wuitvce;

    }

    
    /**
     * Drops all sections by discarding the list and clearing the helper's reference; the next
     * addSection then starts a fresh list and registers it again. Child widgets are left as they
     * are.
     */
    protected void removeSections() {
        if (m_nsmaTableSections != null) {

            int iSectionCount = m_nsmaTableSections.size();
            for (int i = 0; (i < iSectionCount); ++i) {
                WUITableViewSection wuitvsLoop = m_nsmaTableSections.get(i);
            }

            m_nsmaTableSections = null;
            m_uitvTableView.setSectionsList(null);
        }
    }

    //#pragma mark Handle TableView

    public void reloadData() {
        m_uitvTableView.reloadData();
    }

    /**
     * The spinner, if one exists, follows the table's visibility; hiding does not remove it.
     */
    public void setHidden(boolean hidden) {
        if (true == hidden) {
            if (m_pbLoadingIndicator != null) {
                m_pbLoadingIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            if (m_pbLoadingIndicator != null) {
                m_pbLoadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        m_uitvTableView.setHidden(hidden);
    }

    /**
     * As a field initializer it is set at construction, before initWithXMLNode hands it to the
     * list helper.
     */
    private AdapterView.OnItemClickListener listViewItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView arg0, View arg1, int index, long arg3) {

            // Taps are ignored while the core has user interaction disabled.
            if (true == m_cCore.isUserInteractionEnabled()) {

                //Suche die cell heraus und führe ihre actionID aus
                m_wuitcLastCell = getCellAtIndex(index);

                if (m_wuitcLastCell != null) {
                    // Tracking is sent only when the cell's XML carries the attribute and the core
                    // has a tracking object; the two Analytics calls are checked independently.
                    if ((m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_wuitcLastCell.getXMLNode()) != null)
                            && (m_cCore.getTrackObject() != null)) {
                        m_cCore.getTrackObject().trackGoogleAnalyticsPageWithText(m_wuitcLastCell.getTrackOnActionId(),
                                m_rmResourcesManager, m_wuitcLastCell.m_iWidgetIndex);
                    }

                    if ((m_rmResourcesManager.getXMLNodeForAttribute("google4_track_on_actionID", m_wuitcLastCell.getXMLNode()) != null)
                            && (m_cCore.getTrackObject() != null)) {
                        m_cCore.getTrackObject().trackGoogle4AnalyticsPageWithText(m_wuitcLastCell.getTrack4OnActionId(),
                                m_rmResourcesManager, m_wuitcLastCell.m_iWidgetIndex);

                    }
                }

                // The cell's own hook runs before its action ID is sent as a callback event with
                // the cell's widget index.
                if (m_wuitcLastCell != null) {
                    m_wuitcLastCell.cellWasSelected();

                    sendCallbackEvent(m_wuitcLastCell.getActionID(), m_wuitcLastCell.m_iWidgetIndex, 0);
                }
            }
        }
    };

    //#pragma mark IWidget controlings

    public void showLoadingIndicator() {

        // Only one spinner is made; repeated calls do nothing while it exists. It is centred in
        // the container over the list.
        if (m_pbLoadingIndicator == null) {
            m_pbLoadingIndicator = new ProgressBar(m_cCore.getMainContext(), null, android.R.attr.progressBarStyle);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            m_pbLoadingIndicator.setLayoutParams(lp);

            m_rlListViewBackground.addView(m_pbLoadingIndicator);
        }
    }

    /**
     * Also runs the post-load sorting through listviewLoaded, even when no spinner was shown.
     */
    public void hideLoadingIndicator() {
        if (m_rlListViewBackground != null) {
            m_rlListViewBackground.removeView(m_pbLoadingIndicator);

            m_pbLoadingIndicator = null;
        }

        listviewLoaded();
    }

    //Method is called when all childs were loaded to TableView
    public void listviewLoaded() {
        sortListTableView();
    }


    /**
     * Two independent switches: sortSections, read straight from the XML, calls sort on each
     * section, and sortItemsInsideSections, read through the resource manager, sorts cells by
     * their sort text; only the second branch calls reloadData here.
     */
    protected void sortListTableView() {
        if ((m_cxmlNode.attributeValue("sortSections") != null) && (m_cxmlNode.attributeValue("sortSections").equals("YES"))) {
            if (m_nsmaTableSections != null) {
                int iSectionCount = m_nsmaTableSections.size();
                for (int i = 0; i < iSectionCount; ++i) {
                    WUITableViewSection wuitvsLoop = m_nsmaTableSections.get(i);
                    if (wuitvsLoop != null) {
                        wuitvsLoop.sort();
                    }
                }
            }
        }


        // TODO: Alle Funktionen prüfen!
        String strDataValue = m_rmResourcesManager.getXMLNodeForAttribute("sortItemsInsideSections", m_cxmlNode);
        if ((strDataValue != null) && ("YES".equals(strDataValue))) {
            sortCellsInsideSelectionsByString();
            reloadData();
        }
    }

    /**
     * Does no reload of its own; sortListTableView calls reloadData after it.
     */
    public void sortCellsInsideSelectionsByString() {
        if (m_nsmaTableSections != null) {
            int iSectionCount = m_nsmaTableSections.size();

            for (int i = 0; i < iSectionCount; ++i) {
                WUITableViewSection wuitvs = m_nsmaTableSections.get(i);
                wuitvs.sortCellsByString();
            }
        }
    }


    /**
     * Sorts the shared list in place by the sections' natural order, so the helper sees the new
     * order; it throws if no section was ever added, since the list is then null.
     */
    public void sortSectionsBySectionTitle() {
        Collections.sort(m_nsmaTableSections);
    }


    /**
     * Builds the content of each cell child that is not loaded yet (loadContent skips loaded
     * ones), then refreshes the list.
     */
    public void reLoadTableViewCells() {
        if (m_nsmaChildWidgets != null) {
            int iChildCount = m_nsmaChildWidgets.size();
            for (int i = 0; i < iChildCount; ++i) {
                IWidget wuit = m_nsmaChildWidgets.get(i);
                // a section added for cells without a section title is a child too
                if (wuit instanceof WUITableViewCell)
                    ((WUITableViewCell) wuit).loadContent();
            }
        }

        reloadData();
    }

    public RelativeLayout getTable() {
        return m_rlListViewBackground;
    }


    public ListView getTableListView() {
        return m_uitvTableView.getTableView();
    }

    /**
     * Layout params are recomputed from the XML on each rotation before the base class handles it.
     */
    @Override
    public void didRotateToInterfaceOrientation(int toInterfaceOrientation) {
        updateViewLayout();
        super.didRotateToInterfaceOrientation(toInterfaceOrientation);
    }

    //Just for reposition
    public void updateViewLayout() {
        m_rlListViewBackground.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget));
    }

    /**
     * Animated margins grow from 0 to the target values, not from the current margins: with top
     * 100 and interpolatedTime 0.5 the top margin is 50. Both branches cast, so the container's
     * params must be RelativeLayout.LayoutParams.
     */
    public void setMargins(int left, int top, int right, int bottom, boolean animated, int animationTime) {

        if (true == animated) {
            final float fLeft = (float) left;
            final float fTop = (float) top;
            final float fRight = (float) right;
            final float fBottom = (float) bottom;

            // Start a new animation using the Android animation framework
            Animation anim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime,
                                                   Transformation t) {

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlListViewBackground.getLayoutParams();
                    lp.setMargins((int) (fLeft * interpolatedTime), (int) (fTop * interpolatedTime),
                            (int) (fRight * interpolatedTime), (int) (fBottom * interpolatedTime));
                    m_rlListViewBackground.setLayoutParams(lp);
                }
            };

            // Duration is in milliseconds.
            anim.setDuration(animationTime);
            m_rlListViewBackground.startAnimation(anim);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_rlListViewBackground.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            m_rlListViewBackground.setLayoutParams(lp);
        }
    }

    /**
     * Counts one row for each section header and each non-null cell, then selects the row of the
     * first cell whose ID matches. Example: A with a header and 2 cells, then B with a header; B's
     * first cell is row 4.
     */
    public void setSelection(String cellViewId) {
        if (m_nsmaTableSections != null) {

            boolean bFound = false;

            int iSectionCount = m_nsmaTableSections.size();
            int iIndex = 0;

            for (int i = 0; (i < iSectionCount && !bFound); ++i) {
                WUITableViewSection wuitvsLoop = m_nsmaTableSections.get(i);

                // a section's header is a row of the list as well
                if (wuitvsLoop.getHeader() != null) {
                    iIndex++;
                }

                int iCellCount = wuitvsLoop.getCellCount();

                for (int k = 0; (k < iCellCount && !bFound); ++k) {
                    WUITableViewCell wuitcLoop = wuitvsLoop.getCellAtIndex(k);
                    if (wuitcLoop != null) {
                        if (wuitcLoop.getID().equals(cellViewId)) {
                            getTableListView().setSelection(iIndex);
                            bFound = true;
                        }

                        // Nur vorhandene Cells zählen
                        iIndex++;
                    }
                }
            }
        }
    }

    //
    //#pragma mark New Methods
    //

    @Override
    public String getClassName() {
        // WUITableViewCell.addAsChild compares against this string to route cells into addCell.
        return "WUITableView";
    }

}
