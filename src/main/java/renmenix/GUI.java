package renmenix;

import com.bric.colorpicker.ColorPickerDialog;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.j3d.Canvas3D;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Vector3f;

import transferFunction.KeyPoint;
import transferFunction.TransferCanvas;
import transferFunction.TransferFunction;

import velrelor.Display;
import velrelor.Raster3D;

import volume.VolumeView;

/**
 * Main window. This one instance listens to the three slice sliders, the mouse wheel on the slice
 * canvases, clicks on the volume canvas, mouse input on the transfer function canvas and the load
 * button. Each handler tells its sources apart by comparing the event source.
 */
public class GUI extends JFrame implements ChangeListener, MouseWheelListener, MouseListener, MouseMotionListener, ActionListener{				
	private static final long serialVersionUID = 1L;
	/** true, wenn nur die Volumenansicht angezeigt wird */
	private boolean volViewStat = false;
	/** Hauptpanel */	
	private JPanel mainPanel = new JPanel();
	/** Dateiauswahl */
	private JFileChooser fc;
	/** Objekt fuer die 3D-Bilder */
	private Raster3D object;
	
	/** Linkes Panel mit Transferfunktion, Tabs und Button */
	private JPanel leftPanel = new JPanel();
	/**
	 * One display per slice canvas. They stay empty until a dataset is loaded in actionPerformed.
	 */
	private Display displayX = new Display();
	private Display displayY = new Display();
	private Display displayZ = new Display();
	private JPanel transferFunctionPanel = new JPanel();				/** Panel fuer die Transferfunktion */
	private JPanel sliceViewPanel = new JPanel();						/** 1. Panel aus den Tabs*/
	private JPanel volumeViewPanel = new JPanel();						/** 2. Panel aus den Tabs*/
	private JPanel sliceStackPanel = new JPanel();						/** Panel mit den Slice-Schiebern */
	private JPanel canvasOrthoPanel = new JPanel();						/** Panel mit den vier Canvases */
	private JPanel visPanel = new JPanel();
	private JPanel volPanel = new JPanel();
	private JPanel xPanel = new JPanel();								/** 1. Panel im Slice-Panel, beinhaltet alle Informationen zu diesem Slice */
	private JPanel yPanel = new JPanel();
	private JPanel zPanel = new JPanel();								/** 3. Panel im Slice-Panel, beinhaltet alle Informationen zu diesem Slice */
	
	private String sliceViewTitle = "Slice View";
	private String volumeViewTitle = "Volume View";
	private JTabbedPane tabbedPanel = new JTabbedPane();				/** Tabpanel, auf dem sich die 2 Hauptpanels befinden */
	private BorderLayout mainBorder = new BorderLayout();				/** Layout-Border des Hauptpanels */
	private BorderLayout leftBorder = new BorderLayout();				/** Layout-Border des linken Panels */
	/**
	 * The two by two grid is filled in add order: X and Y on top, Z and the volume canvas below.
	 * The volume canvas is always re-added last, so it returns to the bottom right cell.
	 */
	private GridLayout orthoCanvasGrid = new GridLayout(2,2);
	private GridLayout sliceStackGrid = new GridLayout(3,1);			/** GridLayout der SliceStacks*/
	private BorderLayout xBorder = new BorderLayout();					/** Layout des X-Panels */
	private BorderLayout yBorder = new BorderLayout();					/** Layout des Y-Panels */
	private BorderLayout zBorder = new BorderLayout();					/** Layout des Z-Panels */
	/**
	 * The range 0..100 only applies until a dataset is loaded. The maximum is then set to the
	 * number of slices along that axis.
	 */
	private JSlider stackPositionX = new JSlider(0,0,100,0);			/** X-Slice-Schieber: 3D-Position*/
	private JSlider stackPositionY = new JSlider(0,0,100,0);			/** Y-Slice-Schieber: 3D-Position*/
	private JSlider stackPositionZ = new JSlider(0,0,100,0);			/** Z-Slice-Schieber: 3D-Position*/
	private JLabel xAxis = new JLabel("X Axis");						/** XLabel im xPanel*/
	private JLabel yAxis = new JLabel("Y Axis");						/** YLabel im yPanel*/
	private JLabel zAxis = new JLabel("Z Axis");						/** ZLabel im zPanel*/
	private JLabel xStackCounter = new JLabel("(0/100)");				/** StackCounter: X*/
	private JLabel yStackCounter = new JLabel("(0/100)");				/** StackCounter: Y*/
	private JLabel zStackCounter = new JLabel("(0/100)");				/** StackCounter: Z*/
	/** 3D-Canvas */
	public static Canvas3D canvasX = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
	public static Canvas3D canvasY = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
	public static Canvas3D canvasZ = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
	public static Canvas3D canvasVol = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
	
	/** Anzeige der Transferfunktion*/
	public static TransferCanvas transferFunctionCanvas = new TransferCanvas();
	/** Buttons */
	private JButton loadDataSet = new JButton("Open Dataset"); 			/** Button zum oeffnen eines Datensatzes */
	/** Rahmen */
	private Border transferFunctionBorder = new TitledBorder("Transfer function");	/** Rahmen der Transferfunktion*/
	private Border sliceStacksBorder = new TitledBorder("Slice stacks");			/** Rahmen der Sliceansicht*/
	/** Hilfsvariablen */
	boolean fromMouse = false;   		/** wird benoetigt wegen Rekursion (setValue loest stateChanged aus) */
	/** Transferfunktion */
	private TransferFunction transferFunction;
	/** movingPoint ist true, wenn ein Punkt verschoben wird */
	private boolean movingPoint;
	/** startX und startY geben die Koordinaten des Punktes zu Beginn des Verschiebens an */
	private int startX, startY; 
	/** keyPointMoving speichert den KeyPoint in Abhaengigkeit der Mausposition */
	private KeyPoint keyPointMoving;
	
	/** VolumeViewObjekt */
	private VolumeView volView = null;

/* **************************************************************************** */	
	/**
	 * Konstruktor des Hauptfensters der GUI
	 */
	public GUI() {
			super("VelreLor Volume Renderer - Prototype");							/** Fenster mit Titelzeile*/
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);						/** Programm beim Schliessen beenden*/
			setResizable(true);													/** Fenster veraenderbar */
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	/** ermittelt die Aufloesung des Monitors */
			// This is the size the window returns to when it is un-maximized. For example, a
			// 1920x1080 screen gives 960x540. The window still opens maximized.
			Dimension frameSize = new Dimension((int)(screenSize.width*0.5f), (int)(screenSize.height*0.5f));	/** Setzt die Ausgangsgroesse auf 50% der Monitorgroesse */
			setSize(frameSize);
			setExtendedState(JFrame.MAXIMIZED_BOTH);
/* *********************************************** */
			
// 			Anordnung des Hauptfensters
			orthoCanvasGrid.setHgap(1);
			orthoCanvasGrid.setVgap(1);

		 	tabbedPanel.add(sliceViewTitle, sliceViewPanel);							// Layout des Tab-Panels
		 	tabbedPanel.add(volumeViewTitle, volumeViewPanel);

		 	sliceViewPanel.setLayout(new BorderLayout());
		 	
		 	canvasX.setBackground(Color.black);
		 	canvasY.setBackground(Color.black);
		 	canvasZ.setBackground(Color.black);
		 	canvasVol.setBackground(Color.black);
// Verschiedene Rahmen einfuehren
		 	transferFunctionPanel.setBorder(transferFunctionBorder);
		 	sliceStackPanel.setBorder(sliceStacksBorder);

// 			Action-Listener einfuegen
			loadDataSet.addActionListener(this);
			
			// Only the three slice canvases react to the wheel. The volume canvas gets clicks
			// instead, for toggling its size.
			canvasX.addMouseWheelListener(this);
			canvasY.addMouseWheelListener(this);
			canvasZ.addMouseWheelListener(this);

			canvasVol.addMouseListener(this);
			
// 			Change-Listener einfuegen
			stackPositionX.addChangeListener(this);
			stackPositionY.addChangeListener(this);
			stackPositionZ.addChangeListener(this);
			
		 	// The transfer function canvas needs press, drag, release and click to select, move,
		 	// add and remove key points.
		 	transferFunctionCanvas.addMouseListener(this);
		 	transferFunctionCanvas.addMouseMotionListener(this);
			
		 	visPanel.setLayout(new BorderLayout());
		 	canvasOrthoPanel.setLayout(orthoCanvasGrid);
			
			mainPanel.setLayout(mainBorder);									/** Verwendetes Layout */
			leftPanel.setLayout(leftBorder);									/** Verwendetes Layout */
			sliceStackPanel.setLayout(sliceStackGrid);							/** Verwendetes Layout */
			xPanel.setLayout(xBorder);											/** Verwendetes Layout */
			yPanel.setLayout(yBorder);											/** Verwendetes Layout */
			zPanel.setLayout(zBorder);											/** Verwendetes Layout */
			
			loadDataSet.setBackground(Color.BLUE);
			loadDataSet.setForeground(Color.WHITE);
			
			xPanel.add("West", xAxis);
			xPanel.add("East", xStackCounter);
			xPanel.add("South", stackPositionX);
 						
			yPanel.add("West", yAxis);
			yPanel.add("East", yStackCounter);
			yPanel.add("South", stackPositionY);
 			
			zPanel.add("West", zAxis);
			zPanel.add("East", zStackCounter);
			zPanel.add("South", stackPositionZ);
 			
 			sliceStackPanel.add(xPanel);
 			sliceStackPanel.add(yPanel);
 			sliceStackPanel.add(zPanel);
			
			sliceViewPanel.add("North", sliceStackPanel);
 			
// 			Dreidimensionaler Viewer einfuegen --> 4 Stueck erzeugen
			canvasOrthoPanel.add(canvasX);
			canvasOrthoPanel.add(canvasY);
			canvasOrthoPanel.add(canvasZ);
			canvasOrthoPanel.add(canvasVol);
			
			// The slider value v becomes a step of 1/v. The default 100 gives 0.01 and the maximum
			// 10000 gives 0.0001, so moving right means finer steps. The null check covers slider
			// moves before any dataset is loaded.
			JSlider stepslider = new JSlider(100,10000,100);
			stepslider.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					if(volView != null)
						volView.setStep(1f/stepslider.getValue());
				}
			});
			
			volumeViewPanel.setLayout(new GridLayout(6, 1));
			volumeViewPanel.add(new JLabel("Quality"));
			volumeViewPanel.add(stepslider);
			
			// Each light slider sets only one component of the direction, from -100 to 100. The
			// other two are taken from the current light, so they keep their values.
			JSlider lightXslider = new JSlider(-100,100,0);
			lightXslider.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					if( volView == null )
						return;
					Vector3f light = volView.getLight();
					light.setX(lightXslider.getValue());
					volView.setLightDirection(light);
				}
			});
			
			JSlider lightYslider = new JSlider(-100,100,0);
			lightYslider.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					if( volView == null )
						return;
					Vector3f light = volView.getLight();
					light.setY(lightYslider.getValue());
					volView.setLightDirection(light);
				}
			});
			
			JSlider lightZslider = new JSlider(-100,100,0);
			lightZslider.addChangeListener(new ChangeListener() {
				
				@Override
				public void stateChanged(ChangeEvent e) {
					if( volView == null )
						return;
					Vector3f light = volView.getLight();
					light.setZ(lightZslider.getValue());
					volView.setLightDirection(light);
				}
			});
			
			volumeViewPanel.add(new JLabel("Light direction"));
			volumeViewPanel.add(lightXslider);
			volumeViewPanel.add(lightYslider);
			volumeViewPanel.add(lightZslider);
 			
			visPanel.add("Center", canvasOrthoPanel);
			
			mainPanel.add("Center", visPanel);									
			transferFunctionPanel.add(transferFunctionCanvas);
			
// 			Transferfunktion oben, Tabs in der Mitte, Button unten einfuegen
			leftPanel.add("North", transferFunctionPanel);
			leftPanel.add("Center", tabbedPanel);
			leftPanel.add("South", loadDataSet);															
		 	mainPanel.add("West", leftPanel);
		 	
		 	setContentPane(mainPanel);
		 	
// File Chooser
		 	setLookAndFeel();
			fc = new JFileChooser();
			setVisible(true);
			
//			TransferFunction
			transferFunction  =  new TransferFunction();
	}
	
/* **************************************************************************** */
	/**
	 * Methode zum Umschalten des Look's
	 */
	private void setLookAndFeel(){
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());				/** System-Look */
		   
		   SwingUtilities.updateComponentTreeUI(this);
		  }
		  catch (Exception e) {
		    System.out.println("Error"+e);
		  }
	}
	
/* **************************************************************************** */
	/**
	 * Methode, die die Anzeige der ChangeEvents implementiert
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Maps a slider value v to the slice depth v / size. For example, width 256 and value 64
		// give 0.25. A value of 0 skips the division and leaves the depth at 0. While fromMouse is
		// true, this method does nothing. zoomX/Y/Z call setValue, which fires this listener
		// again, and the wheel handler has already chosen the depth. Until a dataset is loaded
		// there is no slice to move.
		if( object == null )
			return;
		Object src = e.getSource();
		float innerZ = 0f;
		if(src==stackPositionX && !fromMouse) {						/** Wenn Slider X bewegt wurde*/
			if(stackPositionX.getValue()>0) 
				innerZ =  1/((float)object.width/stackPositionX.getValue());
			zoomX(innerZ, stackPositionX.getValue());			/** Aufruf der ZoomXMethode mit ermittelten Parametern*/
		}
		if(src==stackPositionY && !fromMouse) {						/** Wenn Slider Y bewegt wurde*/
			if(stackPositionY.getValue()>0) 
				innerZ =  1/((float)object.height/stackPositionY.getValue());

			zoomY(innerZ, stackPositionY.getValue());			/** Aufruf der ZoomYMethode mit ermittelten Parametern*/
		}
		if(src==stackPositionZ && !fromMouse) {						/** Wenn Slider Z bewegt wurde*/
			if(stackPositionZ.getValue()>0) 
				innerZ =  1/((float)object.depth/stackPositionZ.getValue());

			zoomZ(innerZ, stackPositionZ.getValue());			/** Aufruf der ZoomZMethode mit ermittelten Parametern*/
		}
	}

/* **************************************************************************** */
	/**
	 * Methode, um das Scrollverhalten des MouseWheels festzulegen. 
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// fromMouse stays true for the whole handler. It tells zoomX/Y/Z to derive the slider
		// position from the depth, and it makes stateChanged ignore the resulting slider events.
		if( object == null )
			return;
		fromMouse = true;
		Object src = e.getSource();
		if( src==canvasX ) {
			float inner_z = displayX.getZValue();
			// Each scroll unit moves the depth by 0.005. For example, 3 units per notch move it by
			// 0.015. The sign of getUnitsToScroll sets the direction.
			inner_z = inner_z + 0.005f*e.getUnitsToScroll();	
			zoomX(inner_z,stackPositionX.getValue());
		}
		if( src==canvasY ) {
			float inner_z = displayY.getZValue();
			inner_z = inner_z + 0.005f*e.getUnitsToScroll();	
			zoomY(inner_z,stackPositionY.getValue());
		}
		if( src==canvasZ ) {
			float inner_z = displayZ.getZValue();
			inner_z = inner_z + 0.005f*e.getUnitsToScroll();	
			zoomZ(inner_z,stackPositionZ.getValue());
		}
		fromMouse = false;
	}

/* **************************************************************************** */
	/**
	 * Action-Listener: laedt einen Datensatz, wenn der Button gedrueckt wird
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		Object src = arg0.getSource();
		if(src==loadDataSet) {				// Dateiauswahlbutton
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			if(fc.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION)
				return;
			
			String filename = "";
			
			// Any exception from reading the file or setting up the views is shown in a dialog.
			// The method then returns before the repaint.
			try{
				filename = fc.getSelectedFile().getAbsolutePath();
				System.out.println("Loading File: " + filename);
				object = new Raster3D(new File(filename));
				
				// The displays and the volume view are set up before the slider maximums change.
				// Lowering a maximum can move the value and fire stateChanged, which reads the
				// dimensions of object, so object must already be assigned.
				displayX.display(object, canvasX, 2);
				displayY.display(object, canvasY, 1);
				displayZ.display(object, canvasZ, 0);
				volView = new VolumeView(object, canvasVol);
				System.out.println("aeff");
				stackPositionX.setMaximum(object.width);		/** Slider auf die Anzahl der Bilder des Volumes begrenzen*/
				stackPositionY.setMaximum(object.height);		/** Slider auf die Anzahl der Bilder des Volumes begrenzen*/
				stackPositionZ.setMaximum(object.depth);		/** Slider auf die Anzahl der Bilder des Volumes begrenzen*/
				stackPositionX.setValue(0);		// the new views start at depth 0, and so do the sliders
				stackPositionY.setValue(0);
				stackPositionZ.setValue(0);
				xStackCounter.setText("(" + 0 + "/" + object.width + ")");		/** Text des StackCounters anpassen */
				yStackCounter.setText("(" + 0 + "/" + object.height + ")");		/** Text des StackCounters anpassen */
				zStackCounter.setText("(" + 0 + "/" + object.depth + ")");		/** Text des StackCounters anpassen */
			}
			catch (Exception e) {				// Fehlermeldung anzeigen, wenn das File nicht geoeffnet werden kann
				JOptionPane.showMessageDialog(null, e.getMessage(), e.getClass().toString(), JOptionPane.ERROR_MESSAGE);
				return;
				}
			System.out.println("File loaded");
			transferFunctionCanvas.repaint();
		}
	}

/* **************************************************************************** */
	/**
	 * Methode, um Slice-Bilder des Volumens auswaehlen zu koennen
	 * 
	 * @param inner_z
	 * @param sliderPos
	 */	
	private void zoomX(float inner_z, int sliderPos) {
		// Clamps the depth to [0, 1] and pins the slider to the matching end. For wheel input, the
		// slider position is max * depth, truncated. For example, max 256 and depth 0.5 give 128.
		// The counter shows that position over the volume width.
		if( inner_z>1 ) {
			inner_z = 1;
			sliderPos = stackPositionX.getMaximum();
		}
		if( inner_z<0 ) {
			inner_z = 0;
			sliderPos = stackPositionX.getMinimum();
		}
		if(fromMouse)											// Ermoeglicht, dass bei der Verwendung des Mausrades auch korrekt 
			sliderPos = (int)(stackPositionX.getMaximum()*inner_z);	// Position bzw. Anzeige des Sliders angepasst wird.
		displayX.setZValue(inner_z);									
		stackPositionX.setValue(sliderPos);
		
		xStackCounter.setText("(" + sliderPos + "/" + object.width + ")");		/** Text des StackCounters anpassen */
	}

/* **************************************************************************** */
	/**
	 * Methode, um Slice-Bilder des Volumens auswaehlen zu koennen
	 * 
	 * @param inner_z
	 * @param sliderPos
	 */	
	private void zoomY(float inner_z, int sliderPos) {
		// Same as zoomX, for the Y axis and the volume height.
		if( inner_z>1 ) {
			inner_z = 1;
			sliderPos = stackPositionY.getMaximum();
		}
		if( inner_z<0 ) {
			inner_z = 0;
			sliderPos = stackPositionY.getMinimum();
		}
		if(fromMouse)											// Ermoeglicht, dass bei der Verwendung des Mausrades auch korrekt 
			sliderPos = (int)(stackPositionY.getMaximum()*inner_z);	// Position bzw. Anzeige des Sliders angepasst wird.
		displayY.setZValue(inner_z);									
		stackPositionY.setValue(sliderPos);
		
		yStackCounter.setText("(" + sliderPos + "/" + object.height + ")");		/** Text des StackCounters anpassen */
	}

/* **************************************************************************** */
	/**
	 * Methode, um Slice-Bilder des Volumens auswaehlen zu koennen
	 * 
	 * @param inner_z
	 * @param sliderPos
	 */	
	private void zoomZ(float inner_z, int sliderPos) {
		// Same as zoomX, for the Z axis and the volume depth.
		if( inner_z>1 ) {
			inner_z = 1;
			sliderPos = stackPositionZ.getMaximum();
		}
		if( inner_z<0 ) {
			inner_z = 0;
			sliderPos = stackPositionZ.getMinimum();
		}
		if(fromMouse)											// Ermoeglicht, dass bei der Verwendung des Mausrades auch korrekt 
			sliderPos = (int)(stackPositionZ.getMaximum()*inner_z);	// Position bzw. Anzeige des Sliders angepasst wird.
		displayZ.setZValue(inner_z);									
		stackPositionZ.setValue(sliderPos);
		
		zStackCounter.setText("(" + sliderPos + "/" + object.depth + ")");		/** Text des StackCounters anpassen */
	}

/* **************************************************************************** */
	/**
	 * Methode, die das Anklicken eines moeglichen Elements behandelt
	 */
	@Override
	public void mouseClicked( MouseEvent arg0 ) {
		Object src = arg0.getSource();

	   	   // A double click toggles the volume canvas between filling the view and its grid cell.
	   	   // A component has only one parent. Adding it to visPanel takes it out of the grid, and
	   	   // the other three canvases keep their places.
	   	   if (src == canvasVol){     
		   	   if (arg0.getClickCount() == 2) { 
					System.out.println("doubleClick in VolCanvas");
					if(!volViewStat){
						volViewStat = true;
						visPanel.remove(canvasOrthoPanel);
						visPanel.add("Center", canvasVol);
						validate();
						repaint();
					}
					else{
						volViewStat = false;
						visPanel.remove(canvasVol);
						canvasOrthoPanel.add(canvasVol);
						visPanel.add("Center", canvasOrthoPanel);
						validate();
						repaint();
					}
	   	   	   }			  
	   	   }
	   	  
			// KeyPoint entfernen (Strg+Klick), bearbeiten oder hinzufuegen (Doppelklick)
			if (src == transferFunctionCanvas){
				// Ctrl+click on a key point removes it.
				if(arg0.isControlDown() && transferFunction.clickedInsidePoint(
						transferFunctionCanvas.getMousePosition().x,
						transferFunctionCanvas.getMousePosition().y)){
					transferFunction.removePoint(
							transferFunctionCanvas.getMousePosition().x,
							transferFunctionCanvas.getMousePosition().y);
				}
				// Double click on a key point: pick a new color, starting from its current one.
				// Alpha comes from the mouse y as 2.55 * y, rounded and clamped to 0..255. For
				// example, y = 50 gives 127.5, which rounds to 128, and any y above 100 gives 255.
				if (arg0.getClickCount() == 2){
					if (transferFunction.clickedInsidePoint(
							transferFunctionCanvas.getMousePosition().x,
							transferFunctionCanvas.getMousePosition().y)) {
						KeyPoint tmpPoint = transferFunction.getPointToChange(
							transferFunctionCanvas.getMousePosition().x,
							transferFunctionCanvas.getMousePosition().y);
						float tmpAlphaValue = 255f / 100f * transferFunctionCanvas.getMousePosition().y;
						Color tmpColor = 
							ColorPickerDialog.showDialog(this, tmpPoint.getColor());
						int alpha = Math.round(tmpAlphaValue);
						if(alpha>255)
							alpha=255;
						if(alpha<0)
							alpha=0;
						if(tmpColor != null)		// Cancel keeps the point as it was
							tmpPoint.setColor(new Color(tmpColor.getRed(), 
								tmpColor.getGreen(), 
								tmpColor.getBlue(), alpha));
						transferFunction.addKeyPoint(tmpPoint);
					}
					else{
						// Double click off any point: add a new key point at the mouse position.
						// It gets the picked color, starting from white, and the same alpha from
						// y.
						if (transferFunction.onPointAxis(transferFunctionCanvas.getMousePosition().x)){
							float tmpAlphaValue = 255f / 100f * transferFunctionCanvas.getMousePosition().y;
							int alpha = Math.round(tmpAlphaValue);
							if(alpha>255)
								alpha=255;
							if(alpha<0)
								alpha=0;
							int mxPos = transferFunctionCanvas.getMousePosition().x; 
							int myPos = transferFunctionCanvas.getMousePosition().y;
							Color tmpColor = ColorPickerDialog.showDialog(this, Color.white);
							if(tmpColor != null)		// Cancel adds no point
								transferFunction.addKeyPoint(new KeyPoint(mxPos, myPos, new Color(
									tmpColor.getRed(), tmpColor.getGreen(),
									tmpColor.getBlue(), alpha)));
						}	
					}
				}
				// The texture is rebuilt after every click on the transfer function canvas,
				// whether or not a point changed.
				makeTexture();
			}
			
	}    
/* **************************************************************************** */
/**
 * Methoden, um die Funktionen implementieren zu koennen (nicht entfernen)
 */
	@Override
	public void mouseEntered(MouseEvent arg0) {		} /** Nicht entfernen*/
	
	@Override
	public void mouseExited(MouseEvent arg0) {		} /** Nicht entfernen*/

/* **************************************************************************** */
	@Override
	public void mousePressed(MouseEvent arg0) {
		// A press inside a key point starts a drag. The press position is where the first move
		// starts from.
		Object src = arg0.getSource();
		if(src == transferFunctionCanvas){
			if (transferFunction.clickedInsidePoint(
					transferFunctionCanvas.getMousePosition().x,
					transferFunctionCanvas.getMousePosition().y)){
				movingPoint = true;
				startX = transferFunctionCanvas.getMousePosition().x;
				startY = transferFunctionCanvas.getMousePosition().y;
			}
		}
	}

/* **************************************************************************** */
	@Override
	public void mouseReleased(MouseEvent arg0) {		
		Object src = arg0.getSource();
		if(src == transferFunctionCanvas){
			// Any release on the canvas ends the drag, even if no point was held. A drag fires no
			// click, so the texture is rebuilt here for the moved point.
			if(movingPoint)
				makeTexture();
			movingPoint = false;
		}
	}

/* **************************************************************************** */
	
	/**
	 * Methode, um die Textur der Transferfunktion neu zu berechnen
	 * 
	 */	
	private void makeTexture(){
		// Pixel (x, y) of the 256x256 image stands for the value y*256+x, so the image covers
		// 0..65535. Values inside [minValue, maxValue] are scaled linearly to 0..350 for the color
		// lookup. For example, min 0, max 4095 and value 2048 give about 175. Values outside the
		// range stay fully transparent (0). Before a dataset is loaded there are no views to update.
		if(volView == null)
			return;
		BufferedImage transferfunction = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		for(int y=0; y<256; ++y)
			 for(int x=0; x<256; ++x){
				if(y*256 + x >= Raster3D.minValue && y*256+x <= Raster3D.maxValue){
					transferfunction.setRGB(x, y, TransferCanvas.getColorValue((int)(((float)(y*256+x-Raster3D.minValue)/(Raster3D.maxValue-Raster3D.minValue))*350f)).getRGB());
				}
				else transferfunction.setRGB(x, y, 0);
			 }
			// The same image goes to the volume view and all three slice displays, so they all use
			// one mapping.
			volView.setTransferfunction(transferfunction);
			displayX.setTransferfunction(transferfunction);
			displayY.setTransferfunction(transferfunction);
			displayZ.setTransferfunction(transferfunction);
	}

/* **************************************************************************** */
	@Override
	public void mouseDragged(MouseEvent arg0) {
		// Each drag event moves the point from the last handled position to the current one, then
		// stores that position. So movement adds up step by step and does not restart from the
		// press position.
		Object src = arg0.getSource();
		if(src == transferFunctionCanvas && movingPoint){
			try {
				transferFunction
						.movePoint(
								startX,
								startY,
								transferFunctionCanvas
										.getMousePosition().x,
								transferFunctionCanvas
										.getMousePosition().y);
				startX = transferFunctionCanvas
						.getMousePosition().x;
				startY = transferFunctionCanvas
						.getMousePosition().y;
			}catch(java.lang.NullPointerException e){
				// Maus ausserhalb des Canvas: getMousePosition() liefert null
			}
			}
		}

/* **************************************************************************** */
	@Override
	public void mouseMoved(MouseEvent arg0) {	} /** Nicht notwendige, externe Methoden */


}
