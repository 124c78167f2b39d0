/*
 * Abstract drawing back end for reports. Subclasses must implement startPrinting, newPage,
 * stopPrinting, drawText and getTextSize. By default every other draw method draws nothing and
 * returns true, the measureString overloads return an empty RectF, and the state and section hooks
 * are empty. A renderer therefore overrides only what its output supports.
 */
package oblaVex.swingReport;

import android.graphics.Color;
import android.graphics.RectF;

public abstract class SwingReportRenderer {

	public void restoreState(){
		
	}
	
	public void saveState(){
		
	}
	
	public abstract boolean startPrinting();
	
	public abstract boolean newPage();
	
	public abstract boolean stopPrinting();
	
	public int getCharacterCount(float width){
		// Fixed at 10 whatever the width; a renderer that can measure text overrides this.
		return 10;
	}
	
	public void sectionStarts(float topY){
		
	}
	
	public void sectionEnds(float bottomY){
		
	}
	
	//MARK: - Abstract methods
	
	public abstract int drawText(float x, 
								 float y, 
								 float width, 
								 float height, 
								 String string, 
								 String fontName, 
								 float fontSize, 
								 Integer foreColor, 
								 boolean fontStyleBold, 
								 boolean fontStyleItalic, 
								 boolean fontStyleUnderline, 
								 int horizontalAlignment, 
								 boolean wordWrap, 
								 int verticalAlignment, 
								 float lineSpacing, 
								 int lineCount, 
								 float leftPadding, 
								 float topPadding, 
								 Integer backColor, 
								 String backColorName, 
								 Integer rectColor, 
								 boolean autoShrink);

	public abstract RectF getTextSize(String text, 
								   String fontName, 
								   float width,
								   float height,
								   SwingReportElementDefinition element);
	  
	 public RectF measureString(String text, 
	 							String fontName, 
	 							float fontSize){
		 
		 // An empty RectF has all edges at 0, so unmeasured text reports a size of 0 by 0.
		 return new RectF();
	 }
	 
	 public RectF measureString(String text, 
				String fontName,
				float fontSize,
				float width,
				boolean fontBold,
				boolean fontItalic){
		
		return new RectF();
	}
	 
	 /**
	  * True only when refColor's HSV value is strictly greater, so equal brightness gives false;
	  * white against mid gray (value about 0.53) gives true.
	  */
	 private boolean isBrighter(int refColor, int testing){
		 return (getColorBrightness(refColor) > getColorBrightness(testing))? true : false;
	 }
	 
	 /**
	  * Brightness here is the V component of HSV, from 0 for black to 1 for white; alpha does not
	  * affect it.
	  */
	 private float getColorBrightness(int argb){
		 float[] hsv = new float[3];
		 Color.colorToHSV(argb, hsv);
		 return hsv[2]; //value
	 }
	 
	 public boolean drawPDF(String pdfPath,
			 			    float xPosition,
			 			    float yPosition){
		 
		
		 // Does nothing and reports success, so callers cannot tell a skipped PDF from a drawn
		 // one.
		 return true;
	 }
	 
	 public boolean drawLine(float xPosition,
			 				 float yPosition,
			 				 float width,
			 				 float height,
			 				 Integer foreColor,
			 				 float lineWidth,
			 				 String lineStyle,
			 				 Integer rectColor){
		
		 // Same default as the other shape, image and barcode methods: nothing is drawn and true
		 // is returned.
		 return true;
	 }
	 
	 public boolean drawRectangle(float xPosition,
			 					  float yPosition,
			 					  float width,
			 					  float height,
			 					  Integer foreColor,
			 					  float lineWidth,
			 					  String lineStyle,
			 					  Integer rectColor){
		 
		 return true;
	 }
	 
	 public boolean drawRoundedRectangle(float xPosition,
			 							float yPosition,
			 							float width,
			 							float height,
			 							float lineWidth,
			 							Integer foreColor,
			 							float radius,
			 							String lineStyle,
			 							Integer rectColor){
		 
		 return true;
	 }
	 
	 public boolean drawEllipse(float xPosition,
			 					float yPosition,
			 					float width,
			 					float height,
			 					Integer foreColor,
			 					float lineWidth,
			 					String lineStyle,
			 					Integer rectColor){
		 
		 return true;
	 }
	 
	 public boolean drawImage(float xPosition,
			 				  float yPosition,
			 				  int width,
			 				  int height,
			 				  byte[] imgData, 
			 				  SwingReportEnum.SwingReportImageResizingMode stretched,
			 				  int alignment,
			 				  Integer borderColor,
			 				  float borderWidth,
			 				  String borderStyle,
			 				  int imageDPI){
		 
		 return true;
	 }
	 
	 public boolean drawBarcode(float x,
			 					float y,
			 					float width,
			 					float height,
			 					String symbology,
			 					String data,
			 					String fontName,
			 					String textPosition,
			 					String color1,
			 					String color2,
			 					String checksum,
			 					String rot,
			 					int moduleWidth,
			 					boolean showText){
		 
		 return true;
	 }
}
