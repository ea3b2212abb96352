/*
 * Holds frame-rate settings: two fixed tables of frame-rate steps, plus setters that store a frame
 * count, a requested frame rate and a number of seconds into its fields.
 */
package com.dorratra.EasyN;

public class ImgFrameRateTechnique {

	private int[] OldFPSStep = {1,2,3,4,6,8,10,12,14,16,18,20};
	private int[] NewFPSStep = {1,3,5,7,9,11,13,15,17,19,21,23,25};
	private int FrameLitmit;
	private int Sec ;
	private int ExpFrame;
	private int ActFrame;
	private int ReqFPS;
	private int NowFPS;
	
	public void setFrame(int FrameNumber)
	{
		this.ActFrame = FrameNumber;
	}
	
	public void setFPS(int ReqFPS)
	{
		this.NowFPS = ReqFPS;
	}
	
	public void setSec(int SetTime)
	{
		this.Sec = SetTime;
	}
	
	public void drift_unstable(int mFrameCount, int mPreFrameCount, int reqFPS)
	{
		
	}
	
}
