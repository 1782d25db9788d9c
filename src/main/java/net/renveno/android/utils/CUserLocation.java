/*
 * Tracks the device's most recent location. The constructor subscribes to whichever of the
 * network, GPS and passive providers are enabled and seeds m_lCurrentLocation from their last
 * known fixes. From then on, the two listeners overwrite it with each new fix and notify the
 * caller's callback. getCurrentLocation returns whatever was stored last, or null if nothing has
 * arrived yet, and disableLocationUpdating unsubscribes both listeners.
 */
package net.renveno.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class CUserLocation 
{
	LocationManager		m_lmLocationManager = null;
	Location            m_lCurrentLocation = null;
	
	boolean             m_bGPSEnabled = false;
	boolean             m_bNetworkEnabled = false;
	boolean             m_bPassiveEnabled = false;

	IUserLocationCallback	m_cParentCallback = null;

	/**
	 * The listener fields are initialised before this body runs, so they are non-null when
	 * registered. nMinTime and fMinDistance go unchanged to every subscription. If no location
	 * manager is returned, nothing is registered and the location stays null.
	 */
	public CUserLocation(Context context, IUserLocationCallback cCallback, long nMinTime, float fMinDistance)
	{
		m_cParentCallback = cCallback;
	
		// Acquire a reference to the system Location Manager
		m_lmLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(null != m_lmLocationManager)
		{
			m_bGPSEnabled = m_lmLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			m_bNetworkEnabled = m_lmLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			m_bPassiveEnabled = m_lmLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
			
			// Register the listener with the Location Manager to receive location updates
			if(true == m_bNetworkEnabled)
			{
				m_lmLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, nMinTime, fMinDistance, this.lNetworkListener);
		    	
			    Location lLastKnownLocation = m_lmLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			    if (lLastKnownLocation != null) 
			    {
			    	m_lCurrentLocation = lLastKnownLocation;
			    }
			}
			
			if(true == m_bGPSEnabled)
			{
				m_lmLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, nMinTime, fMinDistance, this.lGPSListener);

			    Location lLastKnownLocation = m_lmLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			    if (lLastKnownLocation != null) 
			    {
			    	m_lCurrentLocation = lLastKnownLocation;
			    }
			}
			
			if(true == m_bPassiveEnabled)
			{
				// The passive provider shares lNetworkListener, so the single removeUpdates call
				// for that listener in disableLocationUpdating ends both subscriptions.
				m_lmLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, nMinTime, fMinDistance, this.lNetworkListener);
		    	
			    // Seeds are taken in network, GPS, passive order, and each non-null one overwrites
			    // the previous. A passive fix therefore wins over a GPS fix, which wins over a
			    // network one.
			    Location lLastKnownLocation = m_lmLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			    if (lLastKnownLocation != null) 
			    {
			    	m_lCurrentLocation = lLastKnownLocation;
			    }
			}
		}
	}
	
	public void disableLocationUpdating()
	{
		m_lmLocationManager.removeUpdates(lGPSListener);
		m_lmLocationManager.removeUpdates(lNetworkListener);
	}
	
    public Location	getCurrentLocation()
    {
    	return m_lCurrentLocation;
    }
	
	// Define a listener that responds to location updates
	LocationListener lGPSListener = new LocationListener() 
	{
	    public void onLocationChanged(Location lLocation) 
	    {
	    	// Called when a new location is found by the GPS location provider.
	    	m_lCurrentLocation = lLocation;
	        // The callback carries no arguments, so the receiver reads the new fix through
	        // getCurrentLocation.
	        if(m_cParentCallback != null)
	        {
	        	m_cParentCallback.callback();
	        }
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
		}
		
		public void onProviderEnabled(String provider) 
		{
		}
		
		public void onProviderDisabled(String provider) 
		{
		} 
	};
	
	
	LocationListener lNetworkListener = new LocationListener() 
	{
	    public void onLocationChanged(Location lLocation) 
	    {
	    	// Called when a new location is found by the network or passive location provider.
	    	m_lCurrentLocation = lLocation;
	        if(m_cParentCallback != null)
	        {
	        	m_cParentCallback.callback();
	        }
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
		}
		
		public void onProviderEnabled(String provider) 
		{
		}
		
		public void onProviderDisabled(String provider) 
		{
		} 
	};
	
	public interface IUserLocationCallback
	{
		public void callback();
	}
}
