/*
 * Converts latitude and longitude in decimal degrees into planar y and x values with fixed
 * polynomials, after turning each angle into arc seconds through the two helper methods.
 */
package net.renveno.android.utils;

public class GPSCalculations 
{
	/**
	 * Both inputs pass through DecToSexAngle and then SexAngleToSeconds. They are shifted by fixed
	 * offsets, divided by 10000, and fed into a cubic polynomial; WGStoCHx does the same with its
	 * own coefficients.
	 */
	public static double WGStoCHy(double dLat, double dLng)
	{
		dLat = DecToSexAngle(dLat);
		dLng = DecToSexAngle(dLng);
		dLat = SexAngleToSeconds(dLat);
		dLng = SexAngleToSeconds(dLng);
		// Calculate the auxiliary values (unit: 10000")
		dLat = (dLat - 169028.66)/10000;
		dLng = (dLng - 26782.5)/10000;
		// Calculate y
		double y = 600072.37;
		y += 211455.93*dLng;
		y += -10938.51*dLng*dLat;
		y += -0.36*dLng*Math.pow(dLat, 2);
		y += -44.54*Math.pow(dLng, 3);
		return y;
	}
	
	public static double WGStoCHx(double dLat, double dLng)
	{
		dLat = DecToSexAngle(dLat);
		dLng = DecToSexAngle(dLng);
		dLat = SexAngleToSeconds(dLat);
		dLng = SexAngleToSeconds(dLng);
		// Calculate the auxiliary values (unit: 10000")
		dLat = (dLat - 169028.66)/10000;
		dLng = (dLng - 26782.5)/10000;
		// Calculate x
		double x = 200147.07;
		x += 308807.95*dLat;
		x += 3745.25*Math.pow(dLng, 2);
		x += 76.63*Math.pow(dLat, 2);
		x += -194.56*Math.pow(dLng, 2)*dLat;
		x += 119.79*Math.pow(dLat, 3);
		return x;
	}
	
	/**
	 * Packs an angle as degrees.MMSS: 46.5 gives deg 46, min 30, sec 0, so 46.30. Math.floor
	 * rounds negative angles towards minus infinity.
	 */
	public static double DecToSexAngle(double dec)
	{
		int deg = (int) Math.floor(dec);
		int min = (int) Math.floor((dec-deg) * 60);
		double sec = ((dec-deg) * 60 - min) * 60;
		return (double)deg + min/100.0 + sec/10000;
	}
	
	/**
	 * Reverses that packing into total seconds: 46.30 gives about 46*3600 + 30*60 = 165540.
	 */
	public static double SexAngleToSeconds(double dms) 
	{
		double deg = 0;
		double min = 0;
		double sec = 0;
		deg = Math.floor(dms);
		min = Math.floor((dms-deg)*100);
		sec = ((dms-deg)*100 - min)*100;
		return sec + min*60 + deg*3600;
	}

}
