/*
 * Works out the camera's connection mode, either from two SSID lengths or by asking the camera
 * over HTTP. concurrentModeSatus makes a blocking POST to the camera's access-point address and
 * stores the trimmed reply in Mode. getConnMode returns Mode, which stays "noinfo" until a request
 * succeeds.
 */
package com.dorratra.EasyN;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConcurrentMode 
{
	private String Mode = "noinfo";
	
	/** The camera's address on its own access point, from the system property camera.ap.address. */
	public static String cameraAddress()
	{
		return System.getProperty("camera.ap.address", "192.168.11.1");
	}
	
	public String getConnMode() 
	{
		return Mode;
	}
	
	/**
	 * Equal lengths give normalMode; otherwise concurrentMode only when gssid is longer than 30
	 * characters, so lengths 31 and 10 give concurrentMode and 20 and 10 give normalMode.
	 */
	public String compareSSID(String gssid,String cssid)
	{
	  	 if(gssid.length()==cssid.length())
		 {
		    return "normalMode";
		 }
	  	 else
		 {
		   if(gssid.length()>30)
		   {
	         return "concurrentMode";   
	       }
	  	   else
	  	   {
		     return "normalMode";
	  	   }
	    }		  			 	 	
	}	
	
	public void concurrentModeSatus()
	 {
		  // ask the camera for its connection mode over HTTP
		  byte[] buf = new byte[100];
		  String cmdGetConnStatus;
		  cmdGetConnStatus = "http://" + cameraAddress() + "/?action=getcamconnectstatus";
		  Log.i("DevLog", "cmdGetLedStatus: " + cmdGetConnStatus);
		  HttpURLConnection ucon = null;

		  try
		  {				
			 ucon = (HttpURLConnection) new URL(cmdGetConnStatus)
					.openConnection();
			// Connect timeout is 5000 ms and read timeout 800 ms; either one ends in the
			// IOException branch.
			ucon.setConnectTimeout(5000);
			ucon.setRequestMethod("POST");
			ucon.setReadTimeout(800);
			ucon.setDoOutput(true);
			InputStream is = ucon.getInputStream();
				
			if (is != null)
			{
				is.read(buf);
			}
			 String ConMode = new String(buf).trim();
             
			 // Reached only without an exception, so a failed request leaves the previous Mode
			 // unchanged.
			 Mode = ConMode;
             Log.i("DevLog", "concurrentModeInfo Mode: " + ConMode);
		  }
		  catch (MalformedURLException e)
		  {
			e.printStackTrace();
		  }
		  catch (IOException e)
		  {
			e.printStackTrace();
		  }
		  catch (Exception e)
		  {
			e.printStackTrace();
		  }
		  finally
		  {
			if (ucon != null)
				ucon.disconnect();
		  }
	  }	
}
