/*
 * Routes a deeplink key, already stripped of its scheme, to a screen in the built interface. Keys
 * are compared exactly with equals, so case matters and unknown keys do nothing. A matched key
 * takes one of four paths: the text prognosis on the dashboard, a page opened on the
 * IDNCStoryboard navigation controller, a dashboard section selection, or the in-app browser fed
 * with a link resource path. Each path first pops IDNCStoryboard to its root without animation, so
 * the target opens from the start screen whatever was shown before. pollenalert instead changes a
 * setting and reloads two cells without navigating.
 */
package com.renveno.aha.pollen;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RNumber;
import net.renveno.android.resources.RString;
import net.renveno.android.widgets.WUINavigationController;
import net.renveno.android.widgets.WUITableViewCell;

public class UDeeplinkHelper {
    /**
     * Keys as they appear after the scheme; each value must equal the incoming key character for
     * character.
     */
    private static final String DeeplinkAktuellesKey = "aktuelles";
    private static final String DeeplinkPollenkalenderKey = "pollenkalender";
    private static final String DeeplinkAllergieguetesiegelKey = "allergieguetesiegel";
    private static final String DeeplinkPollennewsletterKey = "pollennewsletter";
    private static final String DeeplinkAhainfolineKey = "ahainfoline";
    private static final String DeeplinkPollenallergieKey = "pollenallergie";
    private static final String DeeplinkSchnupfentestKey = "schnupfentest";
    private static final String DeeplinkAsthmakontrolleKey = "asthmakontrolle";
    private static final String DeeplinkAhanewsletterKey = "ahanewsletter";
    private static final String DeeplinkAllergiezentrumKey = "allergiezentrum";
    private static final String DeeplinkAllergienbehandlungKey = "allergienbehandlung";
    private static final String DeeplinkAllergiendesensibilisierungKey = "allergiendesensibilisierung";
    /**
     * Matched by its value, allergiepraevention.
     */
    private static final String DeeplinkAllergienpreaventionKey = "allergiepraevention";
    private static final String DeeplinkAllergienkreuzreaktionKey = "allergienkreuzreaktion";
    private static final String DeeplinkAsthmaKey = "asthma";
    private static final String DeeplinkAhashopKey = "ahashop";
    private static final String DeeplinkAngeboteKey = "angebote";
    private static final String DeeplinkNahrungsmittelallergieKey = "nahrungsmittelallergie";
    private static final String DeeplinkHausstaubmilbenallergieKey = "hausstaubmilbenallergie";
    private static final String DeeplinkSchimmelpilzallergieKey = "schimmelpilzallergie";
    private static final String DeeplinkSpendenKey = "spenden";
    private static final String DeeplinkGoennerKey = "goenner";
    private static final String DeeplinkFerienlagerKey = "ferienlager";
    private static final String DeeplinkHilftKey = "hilft";
    private static final String DeeplinkPollenAlertKey = "pollenalert";
    private static final String DeeplinkDetaillierteTextprognoseKey = "textprognose";
    private static final String DeeplinkWetterprognoseKey = "wetterprognose";
    private static final String DeeplinkAllergienPflanzenKey = "pflanzen";

    /**
     * Two keys share the pollen allergy topic: pollenallergie opens the IDNCPAllergien page, while
     * pollenallergieweb opens the linked web page in the browser.
     */
    private static final String DeeplinkPollenallergieExternalPageKey = "pollenallergieweb";
    private static final String DeeplinkOpenPushPageKey = "pollenpushpage";

    /**
     * Expects a non-null key and the resource manager and InterfaceMaker of the built interface;
     * MainActivity only calls it with a non-empty key.
     */
    public static void openDeeplinkWithURL(String deeplinkUrl, CResourceManager resourceManager, InterfaceMaker interfaceMaker) {
        // For textprognose this if opens the text prognosis; the chain below then matches none of
        // its keys for that value.
        if(deeplinkUrl.equals(DeeplinkDetaillierteTextprognoseKey)) {
            UDeeplinkHelper.openTextPrognose(resourceManager, interfaceMaker);
        } if(deeplinkUrl.equals(DeeplinkAllergienPflanzenKey)) {
            // Ids starting with IDNCP are pages opened on IDNCStoryboard through
            // openNavigationPage.
            String openSectionId = "IDNCPAllergienPflanzen";
            UDeeplinkHelper.openNavigationPage(resourceManager, interfaceMaker, openSectionId);
        } else if(deeplinkUrl.equals(DeeplinkPollenkalenderKey)) {
            // Ids in [@...] form are resource paths; openExternalLinks stores the path itself, not
            // a resolved address, for the in-app browser.
            String openSectionId = "[@IDRSLLinkPollenkalender]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkPollennewsletterKey)) {
            String openSectionId = "[@IDRSLLinkPollennewsletter]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAktuellesKey)) {
            String openSectionId = "[@IDRSLLinkAktuelles]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAhainfolineKey)) {
            String openSectionId = "[@IDRSLLinkInfoline]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkPollenallergieKey)) {
            String openSectionId = "IDNCPAllergien";
            UDeeplinkHelper.openNavigationPage(resourceManager, interfaceMaker, openSectionId);
        } else if(deeplinkUrl.equals(DeeplinkSchnupfentestKey)) {
            String openSectionId = "[@IDRSLLinkSchnupfentest]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAsthmakontrolleKey)) {
            String openSectionId = "[@IDRSLLinkAsthmakontrolle]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAhanewsletterKey)) {
            String openSectionId = "[@IDRSLLinkAhaNewsletterList]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAllergiezentrumKey)) {
            // IDTVC ids name dashboard cells; openSection selects the cell after returning to the
            // root.
            String openSectionId = "IDTVCAllergiezentrum";
            UDeeplinkHelper.openSection(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkHilftKey)) {
            String openSectionId = "IDTVCHelpAha";
            UDeeplinkHelper.openSection(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAllergienbehandlungKey)) {
            String openSectionId = "[@IDRSLLinkAllergienBehandlung]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAllergiendesensibilisierungKey)) {
            String openSectionId = "[@IDRSLLinkAllergienDesensibilisierung]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAllergienkreuzreaktionKey)) {
            String openSectionId = "[@IDRSLLinkAllergienKreuzreaktion]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAllergienpreaventionKey)) {
            String openSectionId = "[@IDRSLLinkAllergienPreavention]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAsthmaKey)) {
            String openSectionId = "[@IDRSLLinkAsthma]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAhashopKey)) {
            String openSectionId = "[@IDRSLLinkAhaShop]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAngeboteKey)) {
            String openSectionId = "IDTVCAngebote";
            UDeeplinkHelper.openSection(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkNahrungsmittelallergieKey)) {
            String openSectionId = "[@IDRSLLinkNahrungsmittelallergie]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkHausstaubmilbenallergieKey)) {
            String openSectionId = "[@IDRSLLinkHausstaubmilbenallergie]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkOpenPushPageKey)) {
            String openSectionId = "IDNCPNotifications";
            UDeeplinkHelper.openNavigationPage(resourceManager, interfaceMaker, openSectionId);
        } else if(deeplinkUrl.equals(DeeplinkPollenallergieExternalPageKey)) {
            String openSectionId = "[@IDRSLLinkPollenallergie]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkWetterprognoseKey)) {
            String openSectionId = "[@IDRSLLinkWetterprognose]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkSchimmelpilzallergieKey)) {
            String openSectionId = "[@IDRSLLinkSchimmelpilzallergie]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkSpendenKey)) {
            // This path addresses the link element under DonationsXMLList rather than a single
            // IDRSLLink resource.
            String openSectionId = "[@DonationsXMLList]./link";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkGoennerKey)) {
            String openSectionId = "[@IDRSLLinkGoenner]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkAllergieguetesiegelKey)) {
            String openSectionId = "[@IDRSLLinkAllergieGuetesiegel]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkFerienlagerKey)) {
            String openSectionId = "[@IDRSLLinkFerien]";
            UDeeplinkHelper.openExternalLinks(openSectionId, resourceManager, interfaceMaker);
        } else if(deeplinkUrl.equals(DeeplinkPollenAlertKey)) {
            // pollenalert navigates nowhere: it sets RNUseNotificationStation to 1 and reloads the
            // station cell and the daily prognosis cell.
            RNumber useNotificationStation = (RNumber)resourceManager.getResource("RNUseNotificationStation");
            useNotificationStation.setValue(1);

            // getWidget may return null when the cell has not been built; in that case the reload
            // is skipped. Otherwise unloading and then loading rebuilds the cell's content.
            WUITableViewCell cellStationDaily = (WUITableViewCell)interfaceMaker.getWidget("IDLAuswahlStationsDaily");
            if ( cellStationDaily != null ) {
                cellStationDaily.unloadContent();
                cellStationDaily.loadContent();
            }

            WUITableViewCell dailyTextPrognose = (WUITableViewCell)interfaceMaker.getWidget("IDTVCDailyPrognose");
            if ( dailyTextPrognose != null ) {
                dailyTextPrognose.unloadContent();
                dailyTextPrognose.loadContent();
            }
        }
    }

    /**
     * Returns to the root, selects the detailed text prognosis cell on the dashboard, and sends
     * the show/hide event with sub item 0 and widget index 1.
     */
    public static void openTextPrognose(CResourceManager resourceManager, InterfaceMaker interfaceMaker) {
        String openSectionId = "IDTVCDetailedTextPrognose";

        WUINavigationController navigationController = (WUINavigationController)interfaceMaker.getWidget("IDNCStoryboard");
        // Popping to the root without animation comes before the dashboard is touched.
        navigationController.popToRoot(false);

        WUITVDashboard tableViewDashboard = (WUITVDashboard)interfaceMaker.getWidget("IDTVDashboard");
        tableViewDashboard.setSelection(openSectionId);
        tableViewDashboard.sendCallbackEvent("IDAShowHideTextprognose",0,1);
    }

    /**
     * Resets IDNCStoryboard to its root and asks it to open the given page id through
     * subControllerCallback with both indices 0.
     */
    public static void openNavigationPage(CResourceManager resourceManager, InterfaceMaker interfaceMaker, String navigationPageId) {
        WUINavigationController navigationController = (WUINavigationController)interfaceMaker.getWidget("IDNCStoryboard");
        navigationController.popToRoot(false);
        navigationController.subControllerCallback(navigationPageId, 0, 0);
    }

    /**
     * Resets to the root and selects the given dashboard cell id; unlike openTextPrognose, it
     * sends no event.
     */
    public static void openSection(String openSectionId, CResourceManager resourceManager, InterfaceMaker interfaceMaker) {
        WUINavigationController navigationController = (WUINavigationController)interfaceMaker.getWidget("IDNCStoryboard");
        navigationController.popToRoot(false);

        WUITVDashboard tableViewDashboard = (WUITVDashboard)interfaceMaker.getWidget("IDTVDashboard");
        tableViewDashboard.setSelection(openSectionId);
    }

    public static void openExternalLinks(String openSectionId, CResourceManager resourceManager, InterfaceMaker interfaceMaker) {
        WUINavigationController navigationController = (WUINavigationController)interfaceMaker.getWidget("IDNCStoryboard");
        navigationController.popToRoot(false);

        openSectionId.replace("origin=pollen-news", "origin=pollen-news-push");

        RString externalLink = (RString)resourceManager.getResource("[@RSExternalLinkBrowser]");
        // Overwrites any link stored by an earlier call.
        externalLink.setValue(openSectionId);
        navigationController.subControllerCallback("IDNCPInAppWebBrowser", 0, 0);
    }
}
