/*
 * Mutable width and height that shrink in place while keeping the aspect ratio. Calling
 * resizeOnWidth then resizeOnHeight fits the size inside a box, as getNewReducedSize does.
 */
package com.syrorix.myflare.common.utils;

public class Dimensions {
	private int width;
	private int height;
	
	public int getWidth(){
		return this.width;
	}
	
	public int getHeight(){
		return this.height;
	}
	
	public Dimensions(int width, int height){
		this.width = width;
		this.height = height;
	}
	
	/**
	 * A height of zero gives an infinite or NaN ratio.
	 */
	public double getAspectRatio(){
		double w = width * 1.0;
		double h = height * 1.0;
		
		return w / h;		
	}
	
	public void resizeOnWidth(int newWidth){
		if(width <= newWidth){//Image is small enough, no need to resize
			return;
		}
		
		double ratio = 1.0 / getAspectRatio();		
		// The cast truncates, e.g. a 1000x1333 size capped to width 800 becomes 800x1066.
		int newHeight = (int)(newWidth * ratio);
		
		width = newWidth;
		height = newHeight;
	}
	
	public void resizeOnHeight(int newHeight){
		if(height <= newHeight){//Image is small enough, no need to resize
			return;
		}
		
		int newWidth = (int)(newHeight * getAspectRatio());
		
		width = newWidth;
		height = newHeight;		
	}
}
