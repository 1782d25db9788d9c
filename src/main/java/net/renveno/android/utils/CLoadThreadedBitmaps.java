/*
 * Keeps one shared instance that decodes image files into Bitmaps one at a time on a single
 * low-priority thread. Each result goes to the requester's callback on that thread rather than the
 * caller's. loadBitmap queues a request and starts the thread when no queue exists. run works
 * through the queue in order and clears the shared static state once the queue is empty or a stop
 * is requested; clearLoadingThread asks for that stop and waits.
 */
package net.renveno.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

public class CLoadThreadedBitmaps implements Runnable 
{
	private static CLoadThreadedBitmaps							m_instance = null;
	
	private static List<CThreadedBitmap>							m_bBitmapsQueue = null;
	
	private static Thread											m_tLoadingThread = null;
	private static volatile boolean									m_bStopThread = false;
	
	protected CLoadThreadedBitmaps() 
	{
		// Exists only to defeat instantiation.
	}
	
	public static CLoadThreadedBitmaps getInstance() 
	{
		if (m_instance == null) 
		{
			m_instance = new CLoadThreadedBitmaps();
		}
		
		return m_instance;
	}
	
	// the queue is shared with the loading thread: it is only used under this object's lock
	public synchronized void loadBitmap(String strPath, ICallback cParentCallback)
	{
		CThreadedBitmap tbBitmap = new CThreadedBitmap();
		tbBitmap.m_strFilePath = strPath;
		tbBitmap.m_cParentCallback = cParentCallback;
		
		if (m_bBitmapsQueue == null)
		{
			m_bBitmapsQueue = new LinkedList<CThreadedBitmap>();
			m_bBitmapsQueue.add(tbBitmap);
			
			m_tLoadingThread = new Thread(this);
			m_tLoadingThread.setPriority(Thread.MIN_PRIORITY);
			m_bStopThread = false;
			m_tLoadingThread.start();
		}
		else
		{
			m_bBitmapsQueue.add(tbBitmap);
		}
	}
	
	/**
	 * The flag is checked only between files, so the current decode and callback finish before
	 * join returns; requests still queued are dropped without a callback.
	 */
	public void clearLoadingThread() 
	{
		if (m_tLoadingThread != null) 
		{
			try
			{
				m_bStopThread = true;
				m_tLoadingThread.join();
			}
			catch (InterruptedException e) { }
		}
	}
	
	@Override
	public void run() 
	{
		if (m_bBitmapsQueue != null)
		{
			while (true) 
			{
				CThreadedBitmap tbBitmap;
				synchronized (this)
				{
					// the queue is dropped under the lock that loadBitmap adds with, so no request is lost
					if (m_bBitmapsQueue.size() == 0 || m_bStopThread)
					{
						m_bStopThread = false;
						m_bBitmapsQueue = null;
						m_tLoadingThread = null;
						return;
					}
					// The request is read but left in the queue until its callback has run, so the
					// queue stays non-empty and loadBitmap appends to it rather than starting a
					// second thread.
					tbBitmap = m_bBitmapsQueue.get(0);
				}
				
				if (tbBitmap != null) 
				{
					try
					{
						FileInputStream fisFile = new FileInputStream(tbBitmap.m_strFilePath);
						BufferedInputStream bisBuffer = new BufferedInputStream(fisFile);
						// A missing or undecodable file leaves m_bBitmap null, since decodeStream
						// returns null and exceptions are swallowed; the callback still receives
						// that null.
						tbBitmap.m_bBitmap = BitmapFactory.decodeStream(bisBuffer);
						
						fisFile.close();
						bisBuffer.close();
					}
					catch (Exception e) { }
				}
				
				tbBitmap.callParentCallback();
				synchronized (this)
				{
					m_bBitmapsQueue.remove(0);
				}
				
				tbBitmap.m_strFilePath = null;
				tbBitmap.m_cParentCallback = null;
				tbBitmap.m_bBitmap = null;
			}
		}
		
		m_bStopThread = false;
		m_bBitmapsQueue = null;
		m_tLoadingThread = null;
	}
	
	private class CThreadedBitmap
	{
		String 				m_strFilePath = null;
		ICallback			m_cParentCallback = null;
		Bitmap				m_bBitmap = null;
		
		public void callParentCallback()
		{
			m_cParentCallback.callback(m_bBitmap);
		}
		
		@Override
		protected void finalize()
		{
		}
	}
	
	public interface ICallback
	{
		void callback(Bitmap bBitmap);
	}
}
