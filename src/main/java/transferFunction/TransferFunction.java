/*
 * Owns the editable list of key points and applies mouse-driven edits to it: adding, picking,
 * dragging and removing. After each change it hands the list to the GUI's transfer canvas, which
 * redraws the curve and recomputes the colour map. It starts as a black-to-white ramp between end
 * points at x 0 and x 350. transferValue maps a raw volume value onto the colour map that the
 * canvas last painted.
 */
package transferFunction;

import java.awt.Color;
import java.util.ArrayList;

import velrelor.Raster3D;

import renmenix.GUI;

public class TransferFunction {
	
	
	private ArrayList<KeyPoint> keyPoints; 
	
	public TransferFunction() {
		// Build default transfer function 0 --> greyscale
		keyPoints = new ArrayList<KeyPoint>(2);
		KeyPoint defaultStart = new KeyPoint(0, 100, java.awt.Color.BLACK);
		KeyPoint defaultEnd = new KeyPoint(350, 100, java.awt.Color.WHITE);
		 
		keyPoints.add(defaultStart);
		keyPoints.add(defaultEnd);
		
		GUI.transferFunctionCanvas.refreshCanvas(keyPoints);
	}

	public static Color transferValue (short value) {
		// map the value onto the 350 px wide color map
		int mappedValue = Math.round((350.0f / (Raster3D.maxValue - Raster3D.minValue)) * (value - Raster3D.minValue));
		System.out.println(mappedValue);
		
		return TransferCanvas.getColorValue(mappedValue);
	}
	
	public void addKeyPoint(KeyPoint point) {
		keyPoints.add(point); 
		GUI.transferFunctionCanvas.refreshCanvas(keyPoints);
	}
	
	/**
	 * Takes the first hit point out of the list without refreshing the canvas; putting it back
	 * through addKeyPoint triggers the refresh.
	 */
	public KeyPoint getPointToChange(int x, int y){
		KeyPoint returnPoint = null;
		for(int i = 0; i < keyPoints.size(); i++) {
			if(keyPoints.get(i).insidePoint(x, y)) {
				returnPoint = keyPoints.get(i);
				keyPoints.remove(i);
				break;
			} 
		}
		return returnPoint;
	}
	
	/**
	 * Returns true when no existing point sits exactly in column x, so a new point there would not
	 * share a column.
	 */
	public boolean onPointAxis(int x) 	{
		boolean addPoint = true;
		
		for(int i = 0; i < keyPoints.size(); i++) {
			if(keyPoints.get(i).onPointAxis(x)) {
				addPoint = false;
				break;
			}
		}
		return addPoint;
	}
	
	public boolean clickedInsidePoint (int x, int y) {
		boolean insidePoint = false;
		
		for(int i = 0; i < keyPoints.size(); i++) {
			if(keyPoints.get(i).insidePoint(x, y)) {
				insidePoint = true;
			}
		}		
		return insidePoint;
	}
	
	/**
	 * Only the first point hit at the start position is moved, and the loop stops after it.
	 */
	public void movePoint (int xStart, int yStart, int xEnd, int yEnd) {	
		
		for(int i = 0; i < keyPoints.size(); i++) {
			if(keyPoints.get(i).insidePoint(xStart, yStart)) {
				for(int x = 0; x < keyPoints.size(); x++) {
					if(x != i) {
						if(keyPoints.get(x).onPointAxis(xEnd)) {
							// If another point already occupies the target column, xEnd shifts one
							// pixel further in the drag direction; each other point is checked
							// once, in list order.
							if(xStart < xEnd) {
								xEnd++;
							}
							if(xStart > xEnd) {
								xEnd--;
							}
						}
					}
				}
									
				// Inner points dragged out of range land at 1 or 349, while the end points at 0
				// and 350 are pinned to their column, so dragging them only changes their height.
				if(xEnd < 0) {
					xEnd = 1;
				}
				if(xEnd > 350) {
					xEnd = 349;
				}
				
				if(keyPoints.get(i).getX() == 0) {
					xEnd = 0;
				}
				if(keyPoints.get(i).getX() == 350) {
					xEnd = 350;
				}
				
									
			    Color tmpColor = keyPoints.get(i).getColor();
			    
			    // Height becomes alpha on a 0..100 to 0..255 scale: yEnd 40 gives round(2.55*40) =
			    // 102, and yEnd 100 gives 255.
			    float tmpAlphaValue = (255 / 100.0f) * yEnd;  	// 100 -> height, 255 -> color value in Color
			    int alpha = Math.round(tmpAlphaValue);
			    if(alpha > 255)
			    	alpha = 255;
			    if(alpha < 0)
			    	alpha = 0;
			    
			    
				keyPoints.get(i).setColor( new java.awt.Color(tmpColor.getRed() , tmpColor.getGreen(), tmpColor.getBlue(), alpha));
				
				keyPoints.get(i).setXPos(xEnd);
				keyPoints.get(i).setYPos(yEnd);
				GUI.transferFunctionCanvas.refreshCanvas(keyPoints);
				break;			
			}
		}
	}
	
	public void removePoint (int x, int y){
		for(int i = 0; i < keyPoints.size(); i++) {
			if(keyPoints.get(i).insidePoint(x, y)) {
				keyPoints.remove(i);
				GUI.transferFunctionCanvas.refreshCanvas(keyPoints);
				break;
			}
		}
	}
}
