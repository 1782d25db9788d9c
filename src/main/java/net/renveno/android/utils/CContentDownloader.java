/*
 * Collects download requests into titled packages, then fetches them through CToolbox on a
 * background thread, optionally unzipping each file after a successful download. Each file goes
 * either to an SD card folder under a given name or into application storage keyed by its URL. The
 * worker posts messages to progressHandler, which retitles a horizontal ProgressDialog for each
 * package, ticks it for each file, and finally dismisses it and calls the parent callback.
 * Packages and files must be added before startDownloading; files added while no package exists go
 * into a default one.
 */
package net.renveno.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;

public class CContentDownloader {
	
	/**
	 * Values of Message.arg1 for progressHandler; with MSG_UPDATE_DIALOG_BOX, arg2 carries the
	 * package index.
	 */
	static final int MSG_UPDATE_DIALOG_BOX = 1;
	static final int MSG_UPDATE_PROGRESS_BAR = 2;
	static final int MSG_CLOSE_DIALOG = 3;
	
	protected ProgressDialog				m_pdProgressDialog = null;
	
	protected List<ContentPackage>			m_lcfPackagesList = null;
	protected IDownloaderCallback			m_cParentCallback = null;
	/**
	 * Written by the worker thread for each file. Once it is nonzero, and unless errors are
	 * ignored, no later file is fetched, though later packages still retitle the dialog.
	 */
	protected int							m_iDownloadedStatus = 0;
	protected Context                       m_ctContext = null;
	
	protected boolean						m_bIgnoreErrors = false;

	public CContentDownloader(Context ctContext, IDownloaderCallback cParentCallback) {
		m_cParentCallback = cParentCallback;
		m_ctContext = ctContext;
		
		m_lcfPackagesList = new LinkedList<ContentPackage>();
	}
	
	public void setIgnoreErrors(boolean bIgnoreErrors)
	{
		m_bIgnoreErrors = bIgnoreErrors;
	}
	
	/**
	 * Creates the dialog only once, so calling this before startDownloading, as
	 * CNSDataXMLNodeContentDownload does, shows it just one time.
	 */
	public void showProgressDialog()
	{
		if (m_pdProgressDialog == null)
		{
			m_pdProgressDialog = new ProgressDialog(m_ctContext);
			m_pdProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_pdProgressDialog.setTitle("");
			m_pdProgressDialog.setMessage("");
			m_pdProgressDialog.setCancelable(false);
			m_pdProgressDialog.show();
		}
	}
	
	public void addContentPackage(String strDisplayTitle, String strDisplayMessage)
	{
		ContentPackage cpPackage = new ContentPackage();
		cpPackage.strDisplayMessage = strDisplayMessage;
		cpPackage.strDisplayTitle = strDisplayTitle;
		
		cpPackage.lcfFileList = new LinkedList<ContentFile>();
		m_lcfPackagesList.add(cpPackage);
	}
	
	/**
	 * Appends to the most recently added package. A null URL throws on isEmpty, and an empty one
	 * is dropped, so it never counts toward that package's progress maximum.
	 */
	public void addContentFile(String strURLPath, String strUser, String strPassword, String strFolder, 
			                   String strDestFilename, boolean bUnzip)
	{
		ContentFile cfFile = new ContentFile();
		cfFile.strURLPath = strURLPath;
		cfFile.strUser = strUser;
		cfFile.strPassword = strPassword;
		cfFile.strFolder = strFolder;
		cfFile.strDestFilename = strDestFilename;
		cfFile.bUnzip = bUnzip;
		cfFile.bStoreInsideApplication = false;
		
		if (m_lcfPackagesList.size() == 0)
		{
			addContentPackage("Please wait...", "Downloading data...");
		}

		if (strURLPath.isEmpty() == false)
			m_lcfPackagesList.get(m_lcfPackagesList.size() - 1).lcfFileList.add(cfFile);
	}
	
    /**
     * Like addContentFile, but marks the file for application storage, where CToolbox is given
     * only the URL and no folder or file name.
     */
    public void addLocalContentFile(String strURLPath, String strUser, String strPassword, boolean bUnzip)
    {
            ContentFile cfFile = new ContentFile();
            cfFile.strURLPath = strURLPath;
            cfFile.strUser = strUser;
            cfFile.strPassword = strPassword;
            cfFile.strFolder = null;
            cfFile.strDestFilename = null;
            cfFile.bUnzip = bUnzip;
            cfFile.bStoreInsideApplication = true;
            
            if (m_lcfPackagesList.size() == 0)
            {
                    addContentPackage("Please wait...", "Downloading data...");
            }

            if (strURLPath.isEmpty() == false)
                    m_lcfPackagesList.get(m_lcfPackagesList.size() - 1).lcfFileList.add(cfFile);
    }
    
	/**
	 * The dialog is shown on the calling thread before the worker starts, so every handler message
	 * finds it non-null.
	 */
	public void startDownloading()
	{
		showProgressDialog();
		
		Thread downloadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				downloadContent();
			}
		});
		
		downloadThread.start();
	}
	
	private void downloadContent()
	{
		int iPackagesCount = m_lcfPackagesList.size();
		
		// For two packages of 3 and 2 files with no errors, this posts 2 retitle messages, 5
		// progress ticks and 1 close, each package's retitle preceding its ticks.
		for (int iPackage = 0 ; iPackage < iPackagesCount ; iPackage++)
		{
			ContentPackage cfPackage = m_lcfPackagesList.get(iPackage);
			
			int iFileCount = cfPackage.lcfFileList.size();
			
			Message msg = progressHandler.obtainMessage();
			msg.arg1 = MSG_UPDATE_DIALOG_BOX;
			msg.arg2 = iPackage;
			progressHandler.sendMessage(msg);

			for (int iFile = 0 ; iFile < iFileCount && (m_iDownloadedStatus == 0 || m_bIgnoreErrors) ; iFile++)
			{
				ContentFile cfFileContent = cfPackage.lcfFileList.get(iFile);
				
				if (true == cfFileContent.bStoreInsideApplication)
				{
					m_iDownloadedStatus = CToolbox.downloadHTTPFileToLocalApplication(m_ctContext, cfFileContent.strURLPath, cfFileContent.strUser, cfFileContent.strPassword);
					
				    // Unzipping is attempted only when this file's download reported
				    // CToolbox.ERROR_NONE, and the unzip result is not recorded in the status.
				    if (true == cfFileContent.bUnzip && m_iDownloadedStatus == CToolbox.ERROR_NONE)
				    {
				        CToolbox.unzipFileToLocalApplication(m_ctContext, cfFileContent.strURLPath);
				    }
				}
				else
				{
					m_iDownloadedStatus = CToolbox.downloadHTTPFileToSDCard(cfFileContent.strURLPath, cfFileContent.strUser, cfFileContent.strPassword, cfFileContent.strFolder, 
							                                                cfFileContent.strDestFilename);
					
				    if (true == cfFileContent.bUnzip && m_iDownloadedStatus == CToolbox.ERROR_NONE)
				    {
				        CToolbox.unzipFile(cfFileContent.strDestFilename, cfFileContent.strFolder);
				    }
				}
				
				Message progressMsg = progressHandler.obtainMessage();
				progressMsg.arg1 = MSG_UPDATE_PROGRESS_BAR;
				progressHandler.sendMessage(progressMsg);
			}
			
		}
		
		// Sent also after a failed download, so the callback fires either way and should read
		// getDownloadingStatus to tell success from failure.
		Message msgClose = progressHandler.obtainMessage();
		msgClose.arg1 = MSG_CLOSE_DIALOG;
		progressHandler.sendMessage(msgClose);
	}
	
	/**
	 * Returns the result of the last file handled, or 0 if none was, and is meant to be read from
	 * loadingCompleted once the worker has finished.
	 */
	public int getDownloadingStatus()
	{
		return m_iDownloadedStatus;
	}
	
	/**
	 * Built without a Looper argument, this Handler binds to the thread that constructs the
	 * downloader, which must therefore have a Looper. All dialog updates and the callback run on
	 * that thread in the order posted.
	 */
	Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			case MSG_UPDATE_DIALOG_BOX:
				ContentPackage cfPackage = m_lcfPackagesList.get(msg.arg2);
				m_pdProgressDialog.setTitle(cfPackage.strDisplayTitle);
				m_pdProgressDialog.setMessage(cfPackage.strDisplayMessage);
				m_pdProgressDialog.setProgress(0);
				// Progress restarts at 0 with the package's file count as maximum, so each
				// MSG_UPDATE_PROGRESS_BAR tick stands for one file.
				m_pdProgressDialog.setMax(cfPackage.lcfFileList.size());
				break;
			case MSG_UPDATE_PROGRESS_BAR:
				m_pdProgressDialog.incrementProgressBy(1);
				break;
			case MSG_CLOSE_DIALOG:
				m_pdProgressDialog.dismiss();
				
				if (m_cParentCallback != null)
					m_cParentCallback.loadingCompleted();
				
				break;
			}
		}
	};
	
	public interface IDownloaderCallback
	{
		public void loadingCompleted();
	}
	
	private class ContentFile
	{
		String strURLPath;
		String strUser;
		String strPassword;
		String strFolder;
		String strDestFilename;
		boolean bUnzip;
		boolean bStoreInsideApplication;
	}
	
	private class ContentPackage
	{
		String strDisplayTitle;
		String strDisplayMessage;
		List<ContentFile> lcfFileList;
	}
}
