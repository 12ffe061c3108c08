/*
 * Models one control point of the transfer-function curve. It keeps a canvas position and a
 * colour, and draws itself as a small framed square on the GUI's transfer canvas. It answers hit
 * tests for mouse clicks and orders itself by x, so a list of points sorts from left to right.
 */
package transferFunction;

import java.awt.Color;
import java.awt.Graphics;

import renmenix.GUI;

public class KeyPoint implements Comparable<KeyPoint> { // 350x100 px box
	private int xPos;
	private int yPos;
	private Color color;           

	public KeyPoint(int xPos, int yPos, Color color) {
		
		setXPos(xPos);
		setYPos(yPos);
	    this.color = color;
	}
	
	public int getX() {
		return xPos;
	}
	
	public int getY() {
		return yPos;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setXPos (int pos) {
		
		xPos = pos;
	}
	
	public void setYPos (int pos) {
		
		// Kept inside the curve area: 0 is its top edge and 100 its baseline.
		if(pos > 100)
			pos = 100;
		if(pos < 0)
			pos = 0;
		yPos = pos;
	} 
	
	public void setColor (Color color) {
		this.color = color;
	}
	
	public void drawKeyPoint() {
		Graphics g = GUI.transferFunctionCanvas.getGraphics();
		g.setColor(java.awt.Color.BLACK);
		// The frame covers xPos-3 to xPos+2, and the 4x4 fill covers xPos-2 to xPos+1 inside it,
		// which leaves a one-pixel border; insidePoint tests the same six-pixel span.
		g.drawRect(xPos - 3, yPos - 3, 5, 5);
		g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue())); // Color without alpha value
		g.fillRect(xPos - 2, yPos - 2, 4, 4);
		g.dispose();
	}
	
	
	public boolean insidePoint(int x, int y) {
		// The hit box matches the drawn frame: for a point at (10, 50), clicks with x from 7 to 12
		// and y from 47 to 52 count as inside.
		if(x >= xPos - 3 && x <= xPos + 2 && y >= yPos - 3 && y <= yPos + 2){
			return true;
		}
		return false;
	}
	
	public boolean onPointAxis(int x) {
		if(xPos ==  x) {
			return true;
		}
		return false;
	}
	
	@Override
	public int compareTo(KeyPoint point) {
		if(xPos < point.xPos) {
			return -1;
		} else if (xPos == point.xPos){
			return 0;
		} else {
			return 1;
		}
		
	}
	
}
