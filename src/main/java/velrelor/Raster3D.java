/*
 * Loads a 16-bit scalar volume from a binary file into memory. It first reads three little-endian
 * dimensions, then one little-endian value per voxel with x varying fastest. The constructor
 * records the value range in static fields, buckets all voxels into a static 351-bin histogram,
 * and uploads the data as an RGB 3D texture. Because the range and histogram are static, they
 * always describe the raster most recently constructed.
 */
package velrelor;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture3D;

public class Raster3D {
	/**
	 * Indexed as [x][y][z], the reverse of the file's storage order.
	 */
	public final short[][][] data;
	public final int width, height, depth;
	public final Texture3D densityMap;
	/**
	 * These static fields are shared by all instances and are overwritten by each construction or
	 * calcHistogramm call.
	 */
	public static int[] histogramm;
	public static int valueAmount; //gesamte Anzahl Voxel
	public static  int maxValueInHistogramm; //höchster Wert im Histogramm
	public static short minValue = 0, maxValue = 0;
	
	public Raster3D(File file) throws IOException{
		InputStream is = new BufferedInputStream(new FileInputStream(file));
		
		width = readShort(is);
		height = readShort(is);
		depth = readShort(is);
		
		if(width <= 0 || height <= 0 || depth <= 0){
			is.close();
			throw new IOException("Invalid raster dimensions: " + width + "x" + height + "x" + depth);
		}
		// The header holds 6 bytes plus 2 per voxel. For 2x3x4 that is 6+48=54 bytes. The check is
		// skipped for non-regular files, where a short read ends in EOFException instead.
		long expectedLength = 6L + 2L * width * height * depth;
		if(file.isFile() && file.length() < expectedLength){
			is.close();
			throw new IOException("File too short for raster dimensions: " + width + "x" + height + "x" + depth);
		}
		
		data = new short[width][height][depth];
		
		for(int z = 0; z < depth; z++){
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					data[x][y][z] = readShort(is);
					
				
					//Berechne minValue/maxValue für Histogramm
					
					if(z == 0 && y == 0 && x == 0){
						// The first voxel seeds both bounds, so the range comes only from real
						// data.
						minValue = data[x][y][z];
						maxValue = data[x][y][z];
					}
					else{
						if(data[x][y][z] < minValue){
							minValue = data[x][y][z];
						}
						if(data[x][y][z] > maxValue){
							maxValue = data[x][y][z];
						}
					}
				}
			}
		}
		is.close();
		System.out.println("MinValue: " + minValue);
		System.out.println("MaxValue: "+ maxValue);
		
		//Berechne Histogramm
		calcHistogramm();
		
		densityMap = new Texture3D(Texture.BASE_LEVEL, Texture.RGB, width, height, depth);
		densityMap.setMagFilter(Texture.LINEAR_SHARPEN);
		densityMap.setAnisotropicFilterMode(Texture.ANISOTROPIC_SINGLE_VALUE);
		
		
		BufferedImage[] images = new BufferedImage[depth];
		for(int z = 0; z < depth; z++){
			images[z] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					// Shifts each value left four bits into the packed RGB integer. For example,
					// 0x0123 becomes 0x1230, giving green 0x12 and blue 0x30.
					images[z].setRGB(x, y, data[x][y][z] << 4);
				}
			}
		}
		
		// Depth slices become the texture's z layers in index order.
		densityMap.setImage(0, new ImageComponent3D(ImageComponent.FORMAT_RGB, images));	
	}
	
		
		public void calcHistogramm(){
			// There are 351 bins because mapped values are rounded into 0..350 inclusive.
			histogramm = new int[351];
			valueAmount = width * height * depth; 
			
			System.out.println("Berechne Histogramm...");
			
			//histogramm initialisieren
			for(int i = 0; i < histogramm.length; i++){
				histogramm[i] = 0;
			} 
			//Daten in Raster auslesen
			for(int z = 0; z < depth; z++){
				for(int y = 0; y < height; y++){
					for(int x = 0; x < width; x++){
						//Bilde Wert auf Intervall 0..350 ab
						int mappedValue = Math.round((350.0f/(maxValue - minValue)) * (data[x][y][z] - minValue)); 
						histogramm[mappedValue]++;
					}
				}
			}
			
			//Finde Anzahl Voxel mit dem häufigsten Wert im Histogramm
			maxValueInHistogramm = 0;
			// Records the tallest bin's count, which can scale a histogram display.
			for (int i = 0; i < histogramm.length; i++){
				if (histogramm[i] > maxValueInHistogramm){
					maxValueInHistogramm = histogramm[i];
				}
			}
			
			System.out.println("Histogramm berechnet. Max Value: "+ maxValueInHistogramm);
		
		}
	
	// liest einen 16-Bit-Wert in Little-Endian-Reihenfolge
	private short readShort(InputStream is) throws IOException{

		int low = is.read();
		int high = is.read();
		// read returns -1 at end of stream, so a negative OR means at least one byte is missing.
		if((low | high) < 0){
			throw new EOFException();
		}
		// The low byte comes first. Bytes 0x34,0x12 give 0x1234=4660, and the cast to short makes
		// values from 0x8000 upward negative.
		return (short) (low | (high << 8));
	}

}
