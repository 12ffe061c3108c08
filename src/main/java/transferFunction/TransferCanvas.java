/*
 * Paints the transfer-function editor. The top 100 rows show a grey, log-scaled histogram of the
 * volume with the black polyline and key points drawn over it. A 20-pixel colour bar below is
 * built by interpolating colour and alpha between neighbouring points. The same interpolation
 * fills the static colorMap, one entry per pixel column from 0 to 350, which
 * TransferFunction.transferValue reads through getColorValue. paint reads keyPoints, which only
 * refreshCanvas sets.
 */
package transferFunction;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;

import velrelor.Raster3D;

public class TransferCanvas extends Canvas {
	
	private KeyPoint[] keyPoints;
	/**
	 * The map is static, so getColorValue returns the colours from the most recent paint of any
	 * instance; its 351 slots cover columns 0 through 350.
	 */
	private static Color[] colorMap;
	
	public TransferCanvas() {
		colorMap = new Color[351]; 
		setBackground(java.awt.Color.WHITE); 
		setSize(350, 120); 
	}
	
	@Override
	public void paint(Graphics g) {
		
		if(Raster3D.histogramm != null) {			
			g.setColor(new java.awt.Color(150, 150, 150));
			int tmpHeight = 0;
			double tmpValue = 0;
			// Bar heights are log10(count) scaled so the largest bin reaches the full 100 pixels.
			// With a maximum of 10000 (log 4), a count of 100 (log 2) draws 50 pixels high; empty
			// bins and a count of 1 draw nothing.
			double logMax = Math.log10(Raster3D.maxValueInHistogramm);
			for(int i = 0; i <= 350; i++) {
				if(Raster3D.histogramm[i] != 0) {
						tmpValue = (float)Math.log10( Raster3D.histogramm[i]);
						tmpHeight = (int)((100.0 / logMax) * tmpValue);
				} else {
					tmpHeight = 0;
				}
				
				g.drawLine(i, 100, i, 100 - (tmpHeight));
			}
		}
		
		
		g.setColor(java.awt.Color.BLACK);
		
		// draw the transfer function: conection lines between the points
		for(int i = 0;  i < keyPoints.length - 1; i++) {
			// Each line runs from 3 px right of one point to 3 px left of the next, so it meets
			// the drawn squares' edges rather than their centres.
			g.drawLine( keyPoints[i].getX() + 3, keyPoints[i].getY(), keyPoints[i + 1].getX() - 3, keyPoints[i + 1].getY());
		}
		
		// draw the points in the canvas
		for(int i = 0; i < keyPoints.length; i++) {
			keyPoints[i].drawKeyPoint();
		}
		
		// draw the segment between the points with the connected color (calculate rgb values between two points)
		float r1, g1, b1, alpha1, r2, g2, b2, alpha2, rStep, gStep, bStep, alphaStep; // between 0 and 255
		int xTmp, x2Tmp;
		for(int i = 0; i < keyPoints.length - 1; i++) {
			
			r1 = keyPoints[i].getColor().getRed();
			g1 = keyPoints[i].getColor().getGreen();
			b1 = keyPoints[i].getColor().getBlue();
			alpha1 = keyPoints[i].getColor().getAlpha();
			
			r2 = keyPoints[i + 1].getColor().getRed();
			g2 = keyPoints[i + 1].getColor().getGreen();
			b2 = keyPoints[i + 1].getColor().getBlue();
			alpha2 = keyPoints[i + 1].getColor().getAlpha();
			
			xTmp = keyPoints[i].getX();
			x2Tmp = keyPoints[i + 1].getX();
			
			// Each step is a per-pixel magnitude, for example red from 0 to 255 across 100 columns
			// steps 2.55. The if/else pairs below choose the sign by comparing the running value
			// with its target, and rounding plus clamping keep each channel within 0..255.
			rStep = Math.abs(r2 - r1) / Math.abs(xTmp - x2Tmp);
			gStep = Math.abs(g2 - g1) / Math.abs(xTmp - x2Tmp);
			bStep = Math.abs(b2 - b1) / Math.abs(xTmp - x2Tmp);
			
			alphaStep = Math.abs(alpha2 - alpha1) / Math.abs(xTmp - x2Tmp);
			
			int newR, newG, newB, newAlpha;
			
			// Both end columns are written, so neighbouring segments share a boundary column and
			// the later segment's value is the one left in colorMap.
			for(int x = xTmp; x <= x2Tmp; x++) {
				
				if(r1 < r2)
					r1 += rStep;
				else 
					r1 -= rStep;
				
				if(g1 < g2) 
					g1 += gStep;
				else
					g1 -= gStep;
				
				if(b1 < b2)
					b1 += bStep;
				else
					b1 -= bStep;
				
				if( alpha1 < alpha2 )
					alpha1 +=  alphaStep;
				else
					alpha1 -=  alphaStep;
				
				newR = Math.round(r1);
				newG = Math.round(g1);
				newB = Math.round(b1);
				newAlpha = Math.round(alpha1);
				
				if(newR > 255) { newR = 255; }
				if(newG > 255) {newG = 255;}
				if(newB > 255){newB = 255;}
				if(newAlpha > 255){newAlpha = 255;}
				if(newR < 0) {newR = 0;}
				if(newG < 0){newG = 0;}
				if(newB < 0){newB = 0;}
				if(newAlpha < 0){newAlpha = 0;}
				
				// The bar is painted opaque, while colorMap keeps the interpolated alpha for use
				// in rendering.
				g.setColor(new java.awt.Color(newR, newG, newB));
				g.drawLine(x, 100, x, 120);	
				
				colorMap[x] = new java.awt.Color(newR, newG, newB, newAlpha);
			}
			
		}
	}

	public void refreshCanvas (ArrayList<KeyPoint> _keyPoints) {
		repaint();
		// Copies the list and sorts the copy by x, so paint walks the points left to right
		// whatever their insertion order; the caller's list keeps its own order.
		keyPoints = makeArray(_keyPoints);		
		Arrays.sort(keyPoints);
		// Besides queuing a repaint, this paints at once through getGraphics; colorMap is filled
		// as a side effect of that paint.
		Graphics g = this.getGraphics();
		paint(g);
		g.dispose();
	}
	
	private KeyPoint[] makeArray (ArrayList<KeyPoint> keyPoints) {
		
		KeyPoint[] points = new KeyPoint[keyPoints.size()];
		
		for(int i = 0; i < keyPoints.size(); i++) {
			points[i] = keyPoints.get(i);
		}
		
		return points;
	}
	
	/**
	 * index must lie within 0..350; an entry stays null until some paint has covered that column.
	 */
	public static Color getColorValue(int index) {
		return colorMap[index];
	}
	
}
