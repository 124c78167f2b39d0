/*
 * Holds the page-level settings of a report and its ordered list of section definitions. The
 * settings are the table name, format, custom size, margins, global font and color, PDF and
 * one-page flags, and image DPI. Sections are built up in order, and each added element goes into
 * the section added last, so a section must exist before its elements.
 */
package oblaVex.swingReport;

import android.graphics.Color;

import java.util.ArrayList;

public class SwingReportDefinition {

	private String tableName;
	
	private String format;
	private String specificFormat;
	private float customWidth;
	private float customHeight;
	
	private float leftMargin;
	private float topMargin;
	private float rightMargin;
	private float bottomMargin;
	
	private String globalFontName;
	private float globalFontSize;
	
	private String globalFontForeColorName = "";
	/**
	 * Text color defaults to black with an empty color name; only setters exist for these two.
	 */
	private Integer globalFontForeColor = Color.BLACK;
	
	private boolean printViaPDF;
	private boolean onePageReport;
	
	private int imageDPI;
	
	/**
	 * Null until the first section is added or a list is set.
	 */
	private ArrayList<SwingReportSectionDefinition> sectionDefinitions;
	
	//MARK: - Fields
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public float getLeftMargin() {
		return leftMargin;
	}
	
	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}
	
	public float getTopMargin() {
		return topMargin;
	}
	
	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}
	
	public float getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}

	public float getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(float bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getSpecificFormat() {
		return specificFormat;
	}

	public void setSpecificFormat(String specificFormat) {
		this.specificFormat = specificFormat;
	}

	public float getCustomWidth() {
		return customWidth;
	}

	public void setCustomWidth(float customWidth) {
		this.customWidth = customWidth;
	}

	public float getCustomHeight() {
		return customHeight;
	}

	public void setCustomHeight(float customHeight) {
		this.customHeight = customHeight;
	}
	
	public boolean isPrintViaPDF() {
		return printViaPDF;
	}
	
	public void setPrintViaPDF(boolean printViaPDF) {
		this.printViaPDF = printViaPDF;
	}
	
	public boolean isOnePageReport() {
		return onePageReport;
	}

	public void setOnePageReport(boolean onePageReport) {
		this.onePageReport = onePageReport;
	}

	public int getImageDPI() {
		return imageDPI;
	}
	
	public void setImageDPI(int iMageDPI) {
		this.imageDPI = iMageDPI;
	}
	
	public String getGlobalFontName() {
		return globalFontName;
	}

	public void setGlobalFontName(String globalFontName) {
		this.globalFontName = globalFontName;
	}

	public float getGlobalFontSize() {
		return globalFontSize;
	}

	public void setGlobalFontSize(float globalFontSize) {
		this.globalFontSize = globalFontSize;
	}

	public void setGlobalFontForeColor(Integer globalFontForeColor) {
		this.globalFontForeColor = globalFontForeColor;
	}
	
	public void setGlobalFontForeColorName(String globalFontForeColorName) {
		this.globalFontForeColorName = globalFontForeColorName;
	}
	
	/**
	 * Returns the live list, or null before any section exists; changes made through it affect
	 * this report.
	 */
	public ArrayList<SwingReportSectionDefinition> getSectionDefinitions() {
		return sectionDefinitions;
	}

	/**
	 * The given list is stored as is, so later add calls append to the caller's list.
	 */
	public void setSectionDefinitions(
			ArrayList<SwingReportSectionDefinition> sectionDefinitions) {
		this.sectionDefinitions = sectionDefinitions;
	}

	//MARK: - Methods
	
	public void addSectionDefinitionToReportDefinition(SwingReportSectionDefinition sectionDef) {
		// Created on first use, so a report that never gets a section keeps a null list.
		if(sectionDefinitions == null) {
			sectionDefinitions = new ArrayList<SwingReportSectionDefinition>();
		}
		sectionDefinitions.add(sectionDef);
	}
	
	public void addElementDefinitionToSectionDefinition(SwingReportElementDefinition elementDef) {		
		// Appends to the element list of the last section. With no section yet this throws:
		// NullPointerException on a null list, or IndexOutOfBoundsException for get(-1) on an
		// empty one.
		sectionDefinitions.get(sectionDefinitions.size()-1).getElementDefinitions().add(elementDef);
	}
}
