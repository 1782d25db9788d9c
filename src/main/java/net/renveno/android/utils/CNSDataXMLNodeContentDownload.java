/*
 * Walks a dom4j element tree and treats the text of each leaf element as a file path. For paths
 * whose extension matches a registered one, it checks whether the file is already present and
 * queues the missing ones on an internal CContentDownloader. Files bound for the SD card are kept
 * in the given folder under the path's String.hashCode() plus its extension, while the others go
 * to application storage under their path. The same walk also answers whether anything is missing
 * and sums the missing files' filesize attributes. Extensions must be registered first, since an
 * empty list matches nothing.
 */
package net.renveno.android.utils;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.Element;

public class CNSDataXMLNodeContentDownload {
	
	/**
	 * Parallel to m_bStoreOnSDCardExtensions: index i of both lists describes one registered
	 * extension.
	 */
	protected List<String>							m_nsmaDownloadExtensions;
	protected List<Boolean>							m_bStoreOnSDCardExtensions;
	protected CContentDownloader			      	m_nsdmDownloadManager;
	protected CContentDownloader.IDownloaderCallback	m_cParentCallback;
	protected Context                               m_ctContext;
	protected String                                m_nsstrSDCardFoloder = null;
	protected String								m_nsstrUser = null;
	protected String								m_nsstrPassword = null;
	/**
	 * Shared by addStaticFile and the size walk, and reset only by getSizeOfNewContentWithXMLNode,
	 * so static files added earlier are included in its next result.
	 */
	protected long									m_lContentSize = 0;
	protected boolean								m_bContentIsAvailable;
	
	public CNSDataXMLNodeContentDownload(Context ctContext, CContentDownloader.IDownloaderCallback cParentCallback, String nsstrSDCardFoloder)
	{
		m_ctContext = ctContext;
		m_cParentCallback = cParentCallback;
		
		m_nsmaDownloadExtensions = new LinkedList<String>();
		m_bStoreOnSDCardExtensions = new LinkedList<Boolean>();
		m_nsstrSDCardFoloder = nsstrSDCardFoloder;
		
		m_nsdmDownloadManager = new CContentDownloader(m_ctContext, m_cParentCallback);
	}
	
	public void addDownloadFileExtension(String nsstrEstension, boolean bStoreOnSDCard)
	{
		m_nsmaDownloadExtensions.add(nsstrEstension);
		m_bStoreOnSDCardExtensions.add(new Boolean(bStoreOnSDCard));
	}
	
	/**
	 * Files queued here are unzipped after download, unlike XML-listed ones; for a path hash of
	 * 1234 and extension zip, the SD card name is 1234.zip. Credentials are those of the last
	 * downloadAllContentFromXMLNode call, or null before any, and the size is added only when the
	 * file is queued.
	 */
	public void addStaticFile(String strFilePath, long lFileSize, boolean bStoreOnSDCard)
	{
		String strFileExtension = FilenameUtils.getExtension(strFilePath);
		
		if (bStoreOnSDCard)
		{
			if (!CToolbox.fileExistsOnSDCard(m_nsstrSDCardFoloder, strFilePath.hashCode() + "." + strFileExtension))
			{
				m_nsdmDownloadManager.addContentFile(strFilePath, m_nsstrUser, m_nsstrPassword, m_nsstrSDCardFoloder, 
                        strFilePath.hashCode() + "." + strFileExtension, true);
				m_lContentSize += lFileSize;
			}
		}
		else
		{
			if (!CToolbox.fileExistsOnLocalApplication(m_ctContext, strFilePath))
			{
				m_nsdmDownloadManager.addLocalContentFile(strFilePath, m_nsstrUser, m_nsstrPassword, true);
				m_lContentSize += lFileSize;
			}
		}
	}
	
	/**
	 * Credentials are stored before parsing because each queued file copies them. The package is
	 * added before parsing so every file queued by this walk lands under this title and message.
	 */
	public void downloadAllContentFromXMLNode(Element eElement, String strUser, String strPassword, String strTitle, String strMessage)
	{
		m_nsstrUser = strUser;
		m_nsstrPassword = strPassword;
		m_nsdmDownloadManager.showProgressDialog();
		m_nsdmDownloadManager.addContentPackage(strTitle, strMessage);
		
		parseAndQueueAssetsWithXMLNode(eElement);
		m_nsdmDownloadManager.startDownloading();
	}
	
	public void downloadAllContentFromXMLNode(Element eElement, String strUser, String strPassword)
	{
		downloadAllContentFromXMLNode(eElement, strUser, strPassword, "Information", "Download Content");
	}
	
	/**
	 * Depth-first over all descendants; an element with no children, including the root itself, is
	 * treated as a file entry.
	 */
	void parseAndQueueAssetsWithXMLNode(Element eElement)
	{
		if (eElement != null)
		{
			List<Element> eSubElements = eElement.elements();
			
			for (int i = 0 ; i < eSubElements.size() ; i++)
			{
				Element eSubElement = eSubElements.get(i);
				
				parseAndQueueAssetsWithXMLNode(eSubElement);
			}
			
			if (eSubElements.size() == 0)
			{
				String strDownloadfile = eElement.getText();
				String strFileExtension = FilenameUtils.getExtension(strDownloadfile);
				
				for (int i = 0 ; i < m_nsmaDownloadExtensions.size() ; i++)
				{
					// Matching ignores case, so ZIP and zip are equal; an extension registered
					// twice makes a matching path be checked and queued twice.
					if (strFileExtension.toUpperCase().equals(m_nsmaDownloadExtensions.get(i).toUpperCase()))
					{
					    if (true == m_bStoreOnSDCardExtensions.get(i))
					    {    
					    	// Integer.toString gives the same digits as the string concatenation
					    	// in addStaticFile, so both name the same SD card file.
					    	if (!CToolbox.fileExistsOnSDCard(m_nsstrSDCardFoloder, Integer.toString(strDownloadfile.hashCode()) + "." + strFileExtension))
					    	{
					    		m_nsdmDownloadManager.addContentFile(strDownloadfile, m_nsstrUser, m_nsstrPassword, m_nsstrSDCardFoloder, 
    									Integer.toString(strDownloadfile.hashCode()) + "." + strFileExtension, false);
					    	}
	                    }
	                    else
	                    {    	
                            if (!CToolbox.fileExistsOnLocalApplication(m_ctContext, strDownloadfile))
                            {
                            	m_nsdmDownloadManager.addLocalContentFile(strDownloadfile, m_nsstrUser, m_nsstrPassword, false);
                            }
	                    }
					}
				}
			}
		}
	}
	
	public boolean isNewContentAvailableWithXMLNode(Element eElement)
	{
		m_bContentIsAvailable = false;
		
		checkContentDownloadIsAvailableWithXMLNode(eElement);
		
		return m_bContentIsAvailable;
	}
	
	/**
	 * Unlike the queueing walk, this examines only child elements, so a root with no children
	 * reports nothing available.
	 */
	void checkContentDownloadIsAvailableWithXMLNode(Element eElement)
	{
		if (eElement != null)
		{
			List<Element> eSubElements = eElement.elements();
			
			for (int i = 0 ; i < eSubElements.size() ; i++)
			{
				Element eSubElement = eSubElements.get(i);
				
				if (eSubElement.elements().size() > 0)
				{
					checkContentDownloadIsAvailableWithXMLNode(eSubElement);
				}
				else
				{
					String strDownloadfile = eSubElement.getText();
					String strFileExtension = FilenameUtils.getExtension(strDownloadfile);
					
					for (int j = 0 ; j < m_nsmaDownloadExtensions.size() ; j++)
					{
						if (strFileExtension.toUpperCase().equals(m_nsmaDownloadExtensions.get(j).toUpperCase()))
						{
						    if (true == m_bStoreOnSDCardExtensions.get(j))
						    {    
						    	if (!CToolbox.fileExistsOnSDCard(m_nsstrSDCardFoloder, Integer.toString(strDownloadfile.hashCode()) + "." + strFileExtension))
						    	{
						    		m_bContentIsAvailable = true;
						    	}
		                    }
		                    else
		                    {    
		                        if (!CToolbox.fileExistsOnLocalApplication(m_ctContext, strDownloadfile))
		                        {
		                        	m_bContentIsAvailable = true;
		                        }
		                    }
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the total and resets it to 0, so each call starts over, apart from sizes added by
	 * addStaticFile since the last call.
	 */
	public long getSizeOfNewContentWithXMLNode(Element eElement)
	{
		recursiveGetSizeOfNewContentWithXMLNode(eElement);
		long lResult = m_lContentSize;
		m_lContentSize = 0;
		return lResult;
	}
	
	void recursiveGetSizeOfNewContentWithXMLNode(Element eElement)
	{
		if (eElement != null)
		{
			List<Element> eSubElements = eElement.elements();
			
			for (int i = 0 ; i < eSubElements.size() ; i++)
			{
				Element eSubElement = eSubElements.get(i);
				
				if (eSubElement.elements().size() > 0)
				{
					recursiveGetSizeOfNewContentWithXMLNode(eSubElement);
				}
				else
				{
					String strDownloadfile = eSubElement.getText();
					String strFileExtension = FilenameUtils.getExtension(strDownloadfile);
					
					for (int j = 0 ; j < m_nsmaDownloadExtensions.size() ; j++)
					{
						if (strFileExtension.toUpperCase().equals(m_nsmaDownloadExtensions.get(j).toUpperCase()))
						{
						    if (true == m_bStoreOnSDCardExtensions.get(j))
						    {    
						    	if (!CToolbox.fileExistsOnSDCard(m_nsstrSDCardFoloder, Integer.toString(strDownloadfile.hashCode()) + "." + strFileExtension))
						    	{
						    		String nsstrFileSize = eSubElement.attributeValue("filesize");
						    		
						    		// A missing or empty filesize adds nothing; a non-numeric one
						    		// makes Long.parseLong throw NumberFormatException out of the
						    		// whole walk.
						    		if (nsstrFileSize != null && !nsstrFileSize.isEmpty())
						    			m_lContentSize += Long.parseLong(nsstrFileSize);
						    	}
		                    }
		                    else
		                    {    
		                        if (!CToolbox.fileExistsOnLocalApplication(m_ctContext, strDownloadfile))
		                        {
		                        	String nsstrFileSize = eSubElement.attributeValue("filesize");
		                        	
		                        	if (nsstrFileSize != null && !nsstrFileSize.isEmpty())
			                    		m_lContentSize += Long.parseLong(nsstrFileSize);
		                        }
		                    }
						}
					}
				}
			}
		}
	}
}
