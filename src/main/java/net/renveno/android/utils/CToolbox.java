/*
 * Static helpers that copy remote or stream data into files, check whether those files exist, and
 * extract zip archives found there. Files go either under the external storage root or into the
 * app's private files directory. The download and unzip methods return one of the ERROR_ codes
 * below as their result. Private files fetched by URL are named by the decimal hash code of the
 * URL string. fileExistsOnLocalApplication and unzipFileToLocalApplication derive the same name,
 * so callers pass the same string to each. Every archive entry passes through isInsideDir before
 * unzipEntry writes it.
 */
package net.renveno.android.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CToolbox
{
	/**
	 * Result codes returned by the int methods. ERROR_NONE (0) means success, and each other value
	 * names the step that failed.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CREATING_FILE = 1;
	public static final int ERROR_DOWNLOADING = 2;
	public static final int ERROR_UNABLE_TO_WRITE_TO_SD = 3;
	public static final int ERROR_PATH_NOT_AVAILABLE = 4;
	public static final int ERROR_EXTRACTING_ZIP_FILE = 5;
	
    /**
     * Answers false whenever the storage root is missing or not writable, even if the file is
     * there. strPath is appended directly after the root, so it needs a leading slash: "/maps"
     * with "a.zip" gives <root>/maps/a.zip.
     */
    public static boolean fileExistsOnSDCard(String strPath, String strFilename)
    {
    	File	sdCard = new File(Environment.getExternalStorageDirectory().getPath());
    	
    	if (false == sdCard.exists())
    		return false;
    	
    	if (false == sdCard.canWrite())
    		return false;
    	
		File	file = new File(sdCard.getAbsolutePath() + strPath + "/" + strFilename);
		if (true == file.exists())
		{
			return true;
		}
		
		return false;
    }

    /**
     * Authenticator.setDefault replaces the process-wide default, so these credentials stay in
     * place for every later connection, not just this download.
     */
    public static int downloadHTTPFileToSDCard(String strURL, String strURLLoginname,
    	String strURLPassword, String strTargetPath, String strTargetFile) 
    {
		// The caller's login name and password answer the server's challenge
		Authenticator.setDefault(
		        new MyAuthenticator(strURLLoginname, strURLPassword));
		return downloadHTTPFileToSDCard(strURL, strTargetPath, strTargetFile);
    }
    
    /**
     * Copies isSrc to <root><strTargetPath>/<strTargetFile>, creating any missing directories
     * first. The source is read to its end but not closed here, so the caller keeps ownership of
     * it.
     */
    public static int downloadInputStreamFileToSDCard(InputStream isSrc, String strTargetPath, String strTargetFile)
    {
    	File	sdCard = new File(Environment.getExternalStorageDirectory().getPath());
    	
    	if (false == sdCard.exists())
    	{
    		return ERROR_UNABLE_TO_WRITE_TO_SD;
    	}
    	
    	if (false == sdCard.canWrite())
    	{
    		return ERROR_UNABLE_TO_WRITE_TO_SD;
    	}
    	
    	File	requestedPath = new File(sdCard.getAbsolutePath() + strTargetPath);

    	try
    	{
    		// mkdirs returns false when the directory already exists, so its result is ignored and
    		// the exists and canWrite checks below decide.
    		requestedPath.mkdirs();
    	}
    	catch(SecurityException se)
    	{
    		// Error while trying to create dir. Possible reasons: To many symbolic links or not authorized
    		return ERROR_PATH_NOT_AVAILABLE;
    	}
    	
    	if (false == requestedPath.exists())
    	{
			Log.e("", "CToolbox: ERROR, path not available: " + requestedPath);
    		return ERROR_PATH_NOT_AVAILABLE;
    	}
		if (false == requestedPath.canWrite())
		{
			Log.e("", "CToolbox: ERROR, path not available: " + requestedPath);
    		return ERROR_PATH_NOT_AVAILABLE;
		}

		File	targetFile = new File(requestedPath.getAbsolutePath() + "/" + strTargetFile);
		int		nRetCode = ERROR_NONE;

		try 
    	{
    		// createNewFile leaves an existing file in place; the FileOutputStream below then
    		// truncates and overwrites it.
    		targetFile.createNewFile();
    	}
    	catch (IOException e)
    	{
    		Log.e("", "CToolbox: Error creating file", e);
    		// Copying still goes ahead if the file is writable anyway, and in that case this code
    		// is returned even after a full copy.
    		nRetCode = ERROR_CREATING_FILE;
    	}

		// A missing file cannot be written either, so this also covers a failed creation
		if (false == targetFile.canWrite())
		{
			Log.e("", "CToolbox: ERROR, unable to write to /sdcard/test_folder");
    		return ERROR_UNABLE_TO_WRITE_TO_SD;
		}

		byte[] 			buffer = new byte[4096];
		int				size;
		FileOutputStream	fos;
		
		try
		{
			fos = new FileOutputStream(targetFile);
			while (true)
			{
				size = isSrc.read(buffer);
				if (size < 0)
					break;
				fos.write(buffer, 0, size);
			}
			fos.close();
		}
		catch (IOException e)
		{
			Log.d("", "CToolbox: Error downloading");
			// a partial file would pass for a downloaded one
			targetFile.delete();
			return ERROR_DOWNLOADING;
		}
		
		return nRetCode;
    }
    
    /**
     * Only spaces are escaped, as %20; other characters reach URL unchanged. MalformedURLException
     * is an IOException, so a bad URL also yields ERROR_DOWNLOADING. The third argument is used as
     * the file name inside strTargetPath.
     */
    public static int downloadHTTPFileToSDCard(String strURL, String strTargetPath, String strTargetFilePath)
    {
		try
		{
    		URL url = new URL(strURL.replace(" ", "%20"));
    		InputStream 	is = (InputStream) url.getContent();
    		return downloadInputStreamFileToSDCard(is, strTargetPath, strTargetFilePath);
		}
		catch (IOException e)
		{
			Log.d("", "CToolbox: Error downloading");
			return ERROR_DOWNLOADING;
		}
    }
    
    public static boolean fileExistsOnLocalApplication(Context context, String strFilename)
    {
		// The name is the decimal hash code of strFilename, which may be negative. This matches
		// how downloadHTTPFileToLocalApplication names the file it saves for the same URL string.
		String fileName = Integer.toString(strFilename.hashCode());
		File    file = context.getFileStreamPath(fileName); 
		if (true == file.exists())
		{
			return true;
		}
		
		return false;
    }
    
    /**
     * Looks the name up exactly as given, for files saved under an explicit name, such as those
     * written by downloadInputStreamFileToLocalApplication.
     */
    public static boolean cachedFileExistsOnLocalApplication(Context context, String strFilename)
    {
        File    file = context.getFileStreamPath(strFilename); 
        if (true == file.exists())
        {
            return true;
        }
        
        return false;
    }

    
    public static int downloadHTTPFileToLocalApplication(Context context, String strURL, String strURLLoginname,
        	String strURLPassword) 
    {
    	int nErrorcode = ERROR_NONE;
    	int size;

    	Log.d("Download", strURL);
    	try
    	{
    		byte[] buffer = new byte[1024];

    		String fileName = Integer.toString(strURL.hashCode());

    		// MODE_PRIVATE truncates any earlier file of the same name, so a repeated download of
    		// one URL replaces the stored copy.
    		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    		try 
    		{
    			try 
    			{
    				URL url = new URL(strURL.replace(" ", "%20"));
    				InputStream is = (InputStream) url.getContent();
    				while (true)
    				{
    					size = is.read(buffer);
    					if (size < 0)
    						break;
    					fos.write(buffer, 0, size);
    				}
    				fos.close();

    				try
    				{
    					FileInputStream fis = context.openFileInput(fileName);
    					fis.close();
    				}
    				catch (IOException e)
    				{
    				}
    			}
    			catch (MalformedURLException e)
    			{
    				System.out.print(e.getMessage());
    			}
    		}
    		catch (IOException e)
    		{
    			Log.d("", "CToolbox: Error downloading");
    			nErrorcode = ERROR_DOWNLOADING;
    		}
    	}
    	catch (Exception e)
    	{
    		// Reached when the private file cannot be opened, because that call sits outside the
    		// inner IOException handler, or on any runtime exception during the transfer.
    		Log.d("", "CToolbox: Error downloading");
			nErrorcode = ERROR_DOWNLOADING;
    	}
    	return nErrorcode;    	
    }
    
    /**
     * Saves in under the exact fileName in the app's private directory and replaces any earlier
     * content. The stream is not closed here.
     */
    public static int downloadInputStreamFileToLocalApplication(Context context, InputStream in,
    		String fileName) 
    {
    	int nErrorcode = ERROR_NONE;
    	int size;

    	try
    	{
    		byte[] buffer = new byte[1024];

    		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    		try 
    		{
				while (true)
				{
					size = in.read(buffer);
					if (size < 0)
						break;
					fos.write(buffer, 0, size);
				}
				fos.close();
    		}
    		catch (MalformedURLException e)
    		{
    			System.out.print(e.getMessage());
    		}
    		catch (IOException e)
    		{
    			Log.d("", "CToolbox: Error downloading");
    			nErrorcode = ERROR_DOWNLOADING;
    		}
    	}
    	catch (Exception e)
    	{
    		Log.d("", "CToolbox: Error downloading");
			nErrorcode = ERROR_DOWNLOADING;
    	}
    	return nErrorcode;    	
    }

    /**
     * Extracts <root><strTargetPath>/<strZIPFilename> into that same directory and leaves the
     * archive in place. Unlike the download methods, it does not create a missing target
     * directory.
     */
    public static int unzipFile(String strZIPFilename, String strTargetPath) 
    {
    	File	sdCard = new File(Environment.getExternalStorageDirectory().getPath());
    	
    	if (false == sdCard.exists())
    	{
    		// This is not handeled as a correct error, because if SD is not available
    		// the file is not available as well (downloading would have had the very same problems)
    		// hence we can ignore this error
    		return ERROR_NONE;
    	}
    	
    	if (false == sdCard.canWrite())
    	{
    		// This is not handeled as a correct error, because if SD is not available
    		// the file is not available as well (downloading would have had the very same problems)
    		// hence we can ignore this error
    		return ERROR_NONE;
    	}

    	File	requestedPath = new File(sdCard.getAbsolutePath() + strTargetPath);

    	if (false == requestedPath.exists())
    	{
    		return ERROR_NONE;
    	}
		if (false == requestedPath.canWrite())
		{
			return ERROR_NONE;
		}
		
		File		zipped = new File(requestedPath.getAbsolutePath() + "/" + strZIPFilename);
		ZipFile     zipFile;
		Enumeration<? extends ZipEntry> e;
		ZipEntry    entry;
		int		 nErrorcode = ERROR_NONE;

		try
		{
			zipFile = new ZipFile(zipped);
			
			e = zipFile.entries();
		
			while (e.hasMoreElements()) 
			{
				entry = (ZipEntry) e.nextElement();
				// Stop on entries that would resolve outside the target path
				if (true == isInsideDir(requestedPath, entry.getName()))
				{
					unzipEntry(zipFile, entry, sdCard.getAbsolutePath() + strTargetPath);
				}
				else
				{
					// Entries are handled in archive order, so those before the escaping one stay
					// extracted, and the method still reports ERROR_NONE.
					return ERROR_NONE;
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure lands here, including the RuntimeException thrown by createDir.
			Log.e("", "Error while extracting file " + zipped);
			nErrorcode = ERROR_EXTRACTING_ZIP_FILE;
		}
		
		return nErrorcode;
    }
    
    
    public static int unzipFileToLocalApplication(Context context, String strZIPFilename)
    {
        try
    	{
        	File	targetFile = context.getFilesDir();
        	
        	if(targetFile.exists() == false)
        	{

    			return ERROR_NONE;
        	}
        	
    		// Finds the archive by its hash-code name, so strZIPFilename should be the URL string
    		// that was passed to downloadHTTPFileToLocalApplication.
    		File		zipped = context.getFileStreamPath(Integer.toString(strZIPFilename.hashCode()));
    		ZipFile     zipFile;
    		Enumeration<? extends ZipEntry> e;
    		ZipEntry    entry;
    		zipFile = new ZipFile(zipped);
    			
    		e = zipFile.entries();

    		while (e.hasMoreElements()) 
    		{
    			entry = (ZipEntry) e.nextElement();
    			// Stop on entries that would resolve outside the files directory
    			if (false == isInsideDir(targetFile, entry.getName()))
    			{
    				// Leaving the loop here still deletes the archive and returns ERROR_NONE.
    				break;
    			}
    			unzipEntry(zipFile, entry, targetFile.getAbsolutePath());
    		}
    		// Reached only when no exception occurred, so a failed extraction keeps the archive on
    		// disk.
    		zipped.delete();
    	}
    	catch (Exception ex)
    	{
    		return ERROR_EXTRACTING_ZIP_FILE;
    	}
		
		return ERROR_NONE;
    }
    
    /**
     * Copies in 4 KiB chunks until read returns -1 and checks for interruption after each chunk;
     * Thread.interrupted also clears the flag. The count is an int, so it wraps negative beyond
     * 2,147,483,647 bytes. Neither stream is closed.
     */
    public static int copy(InputStream input, OutputStream output)
	    throws InterruptedException, IOException
	{
	    byte[] buffer = new byte[1024*4];
	    int n = 0;
	    int count=0;
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	        count += n;
	        if(Thread.interrupted())
	            throw new InterruptedException();
	    }
	    return count;
	}
            
    private static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) 
    	throws IOException
	{
       	    
		    // Directory entries only create the directory. File entries also create any missing
		    // parent, since an archive may list files without their folders.
		    if (entry.isDirectory()) 
		    {
		        createDir(new File(outputDir, entry.getName()));
		        return;
		    }

		    File outputFile = new File(outputDir, entry.getName());
		    if (!outputFile.getParentFile().exists()) 
		    {
		        createDir(outputFile.getParentFile());
		    }

		    BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
		    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

		    try 
		    {
		        copy(inputStream, outputStream);
		    }
		    catch(InterruptedException ex) 
		    {
		    }
		    finally 
		    {
		        // The output is closed first so its buffer is flushed to the file. An
		        // InterruptedException from copy ends this entry early and is not passed on.
		        outputStream.close();
		        inputStream.close();
		    }
	}
        
    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so a sibling sharing the prefix fails: with dir /d/files, "../files2/x" becomes
     * /d/files2/x, which does not start with "/d/files/".
     */
    private static boolean isInsideDir(File dir, String strName) throws IOException
    {
        String strDir = dir.getCanonicalPath();
        String strPath = new File(dir, strName).getCanonicalPath();
        return strPath.equals(strDir) || strPath.startsWith(strDir + File.separator);
    }

    private static void createDir(File dir) 
    {
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if(!dir.mkdirs() && !dir.isDirectory()) 
        	throw new RuntimeException("Can not create dir " + dir);
    }

	/**
	 * Supplies one fixed login name and password for every authentication request that goes
	 * through the default authenticator.
	 */
	static class MyAuthenticator extends Authenticator 
	{
		private String m_strUsername = "";
		private String m_strPassword = "";
		
	    public MyAuthenticator(String strUsername, String strPassword) 
	    {
	    	m_strUsername = strUsername;
	    	m_strPassword = strPassword;
	    }

	    protected PasswordAuthentication getPasswordAuthentication() 
	    {
	    	// a caller without credentials has none to answer with
	    	if (m_strUsername == null || m_strPassword == null)
	    		return null;
	    	return new PasswordAuthentication(m_strUsername,  m_strPassword.toCharArray());
	    }
	}
}
