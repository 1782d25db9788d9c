/*
 * Embeds a WebView configured from an XML element and routes its navigation, certificate errors
 * and authentication through an inner WebViewClient. initWithXMLNode enables JavaScript, sets the
 * layout and rendering options, loads the element's link and text, and reads the flags and
 * credentials that the client checks later. The client sends YouTube watch links and target=_blank
 * links, and by default every other link too, to an external app. It cancels any page with a
 * certificate error and reports the error in a dialog. Subclasses can take over link handling, and
 * see page start and finish, through the protected hooks at the end.
 */
package net.renveno.android.widgets;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIWebView extends IWidget {
    protected WebView m_uivView = null;
    /**
     * True by default, so links open outside the app unless loadExtInSafari is present and not
     * YES.
     */
    protected boolean m_bLoadInExtBrowser = true;
    /**
     * The credentials stay empty strings unless the element gives non-empty username and password
     * attributes.
     */
    private String m_strUsername = "";
    private String m_strPassword = "";
    /**
     * Host of the loaded link, compared with the host of each HTTP authentication request; it is
     * null until a link is loaded.
     */
    private String m_strLinkHost = null;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public Object initWithXMLNode(Element cNewNode, CResourceManager rmResourcesManager, int iWidgetIndex, InterfaceMaker cCore, IWidget iwParent){
        super.initWithXMLNode(cNewNode, rmResourcesManager, iWidgetIndex, cCore, iwParent);
        m_uivView = new WebView(cCore.getMainContext());
        m_uivView.setWebViewClient(new HelloWebViewClient());
        m_uivView.getSettings().setJavaScriptEnabled(true);

        // Software layering applies only when useSoftwareLayerType is YES.
        if("YES".equals(this.m_rmResourcesManager.getXMLNodeForAttribute("useSoftwareLayerType", cNewNode))){
            m_uivView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(cNewNode, cCore, m_iwParentWidget));

        // When both link and text are present, the text load is issued after the link load.
        loadAttributeLink(rmResourcesManager.getXMLNodeForAttribute("link", cNewNode));
        loadAttributeText(rmResourcesManager.getXMLNodeForAttribute("text", cNewNode));
        if ((cNewNode.attributeValue("loadExtInSafari") != null) && (rmResourcesManager != null)) {
            if ("YES".equals(cNewNode.attributeValue("loadExtInSafari"))) {
                m_bLoadInExtBrowser = true;
            } else {
                m_bLoadInExtBrowser = false;
            }
        }
        // A scalesPageToFit of YES fits the page to the view width and enables the built-in zoom
        // controls.
        if ((cNewNode.attributeValue("scalesPageToFit") != null) && ("YES".equals(cNewNode.attributeValue("scalesPageToFit")))) {
            m_uivView.getSettings().setLoadWithOverviewMode(true);
            m_uivView.getSettings().setUseWideViewPort(true);
            m_uivView.getSettings().setBuiltInZoomControls(true);
        }
        if ((cNewNode.attributeValue("backgroundColor") != null)) {
            if(rmResourcesManager != null) {
                m_uivView.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cNewNode.attributeValue("backgroundColor"), iWidgetIndex));
            }
        } else {
            // Without a backgroundColor attribute the background is black with alpha 1 out of 255,
            // close to fully transparent.
            m_uivView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }

        String strUsername = this.m_rmResourcesManager.getXMLNodeForAttribute("username", cNewNode);
        if (strUsername != null && !strUsername.isEmpty()) {
            m_strUsername = strUsername;
        }

        String strPassword = this.m_rmResourcesManager.getXMLNodeForAttribute("password", cNewNode);
        if (strPassword != null && !strPassword.isEmpty()) {
            m_strPassword = strPassword;
        }

        return this;
    }
    
    
    public void loadAttributeText(String attribute){
        
        
        if(attribute != null){
        	// The optional formatting attribute resolves to a format string whose placeholder
        	// receives the text: a format of [%s] with the text Hi gives [Hi].
        	String ast = m_rmResourcesManager.getXMLNodeForAttribute("formatting",m_cxmlNode);
            String text = loadText(attribute);
            
            // Null or empty resolved text loads nothing and leaves the current content in place.
            if((text != null && text.length() > 0)){
            	if(ast != null && ast.length() > 0) {
                    String format = m_rmResourcesManager.getStrAttributeValue(ast, "", m_iWidgetIndex);
                    // Relative references in the HTML resolve against the app's assets folder
                    // through this base URL.
                    m_uivView.loadDataWithBaseURL("file:///android_asset/", String.format(format, text), "text/html", "UTF-8", null);
                }
                else {
                    m_uivView.loadDataWithBaseURL("file:///android_asset/",text, "text/html", "UTF-8", null);
                }
            }
        }
    }   
    
    public String loadText(String attribute){
        return m_rmResourcesManager.getStrAttributeValue(attribute, "", m_iWidgetIndex);
    }
    
    // Set WebView with URL
    void loadAttributeLink(String attribute){
        if(attribute != null){
            String strLink = m_rmResourcesManager.getStrAttributeValue(attribute, "", m_iWidgetIndex);
            // The host is stored so that authentication requests can be matched to it; a link
            // without a host part leaves it null, and then every authentication request is
            // cancelled.
            m_strLinkHost = Uri.parse(strLink).getHost();
            m_uivView.loadUrl(strLink);
        }
    }

    
    @Override
    public void addAsChild(IWidget iwParent){
        super.addAsChild(iwParent);
        // Parents of other classes leave the WebView unattached; a table cell receives it in its
        // cell view.
        if(iwParent.getClassName().equals("WUINavigationControllerPage")){
            ((WUINavigationControllerPage)iwParent).getView().addView(m_uivView);
        }
        if(iwParent.getClassName().equals("WUITabControllerPage")){
            ((WUITabControllerPage)iwParent).getView().addView(m_uivView);
        }
        if(iwParent.getClassName().equals("WUIView")){
            ((WUIView)iwParent).getView().addView(m_uivView);
        }
        if(iwParent.getClassName().equals("WUITableViewCell")){
            ((WUITableViewCell)iwParent).getCellView().addView(m_uivView);
        }
    }
    
    public WebView getView(){
        return m_uivView;
    }

    /* (non-Javadoc)
	 * @see net.renveno.android.widgets.IWidget#getClassName()
	 */
    @Override
    public String getClassName(){
        return "WUIWebView";
    }
    
    
    
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A subclass that returns true from hasCustomOverrideUrlLoading decides every
            // navigation itself, bypassing all the rules below.
            if (hasCustomOverrideUrlLoading() == true) {
                // Custom override URL Loading
                return WUIWebView.this.shouldOverrideUrlLoading(view, url);
            }
            // Every branch below returns true; only the last inner branch keeps the page inside
            // this WebView, by loading it explicitly.
            if (url.contains("youtube.com/watch") ) {     
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                m_cCore.m_Activity.startActivity(intent);
                return true;
            }
        	else if (url.contains("target=_blank") ) {     
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                m_cCore.m_Activity.startActivity(intent);
                return true;
            }
            else {
	        	if (true == m_bLoadInExtBrowser) {
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        			m_cCore.m_Activity.startActivity(intent);
					return true;
	        	}
	        	else {
	        		view.loadUrl(url);
	        		// loaded here already: the WebView is not to load it a second time
	                return true;	        		
	        	}
            }
        }
        
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(m_cCore.m_Activity);
            String message = "SSL Certificate error.";
            
            // Known primary errors get a specific message; any other error keeps the generic one.
            switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = "The certificate authority is not trusted.";
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                break;
            case SslError.SSL_NOTYETVALID:
                message = "The certificate is not yet valid.";
                break;
            }
            // cancel connection
            handler.cancel();

            // The connection is already cancelled before the dialog appears, so OK only dismisses
            // the dialog.
            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {            
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();          
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
          // Page finish and start are forwarded to the protected hooks, which do nothing in this
          // class.
          webViewDidFinishLoad(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          webViewDidStartLoad(view, url);
        }
        
        @Override
        public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
        	// the credentials are for the host of the widget's own link, and only while the server has not refused them
        	if (handler.useHttpAuthUsernamePassword() && host != null && host.equals(m_strLinkHost)) {
        		handler.proceed(m_strUsername, m_strPassword);
        	} else {
        		handler.cancel();
        	}
        }
    }
    
    /**
     * A subclass that returns true here routes every navigation to its shouldOverrideUrlLoading,
     * and that method's result is returned to the WebView.
     */
    protected boolean hasCustomOverrideUrlLoading() {
        return false;
    }
    
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
    protected void webViewDidFinishLoad(WebView view, String url) {}
    protected void webViewDidStartLoad(WebView view, String url) {}
    
}
