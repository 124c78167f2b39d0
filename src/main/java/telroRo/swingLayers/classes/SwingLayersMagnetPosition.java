/*
 * Tests a point against a threshold on a single axis. The constructor stores the axis and
 * comparison and passes the limit and final positions through SwingConvert.dpValueOf with the
 * given context. testPosition reads the x or y coordinate of a point, records its absolute
 * distance to the limit and whether it lies strictly below or above it. isValidated and
 * getDistance report only the most recent test; before any test they return false and 0.
 */
package telroRo.swingLayers.classes;

import android.content.Context;
import android.graphics.PointF;

import oblaVex.swingUtils.SwingConvert;

public class SwingLayersMagnetPosition
{
	
//  ==============================================
//	Enum
//  ==============================================
	
	public enum SwingLayersMagnetPositionAxis
	{
		X,
		Y
	}
	
	/**
	 * Both comparisons are strict, so a position exactly on the limit fails either one.
	 */
	public enum SwingLayersMagnetPositionComparison
	{
		LowerThan,
		GreaterThan
	}
	
//  ==============================================
//	Instance Field
//  ==============================================
	
	private SwingLayersMagnetPositionAxis axis;
	private SwingLayersMagnetPositionComparison comparison;
	
	private float limitPosition;
	private float finalPosition;
	
	/**
	 * Written by every testPosition call and overwritten by the next one.
	 */
	private boolean isValidated;
	private float distance;
	
//  ==============================================
//	Constructor
//  ==============================================
	
	public SwingLayersMagnetPosition(SwingLayersMagnetPositionAxis axis, SwingLayersMagnetPositionComparison comparison, float limitPosition, float finalPosition, Context appContext)
	{
		this.axis = axis;
		this.comparison = comparison;
		
		this.limitPosition = SwingConvert.dpValueOf(limitPosition, appContext);
		this.finalPosition = SwingConvert.dpValueOf(finalPosition, appContext);
		
		return;
	}
	
//  ==============================================
//	Methods
//  ==============================================
	
	public boolean testPosition(PointF am_Position)
	{
		float positionValue = 0f;
		
		// Any axis other than X, including null, reads the y coordinate.
		if(this.axis == SwingLayersMagnetPositionAxis.X)
		{
			positionValue = am_Position.x;
		}
		else
		{
			positionValue = am_Position.y;
		}
		
		// With a limit of 100 and a coordinate of 130 the distance is 30; LowerThan then gives
		// false, because 130 is not below 100, and GreaterThan gives true.
		this.distance = Math.abs(this.limitPosition - positionValue);
		
		if(this.comparison == SwingLayersMagnetPositionComparison.LowerThan)
		{
			this.isValidated = positionValue < this.limitPosition;
		}
		else
		{
			this.isValidated = positionValue > this.limitPosition;
		}
		
		return this.isValidated;
	}

//  ==============================================
//	Get & Set Methods
//  ==============================================
	
	public SwingLayersMagnetPositionAxis getAxis() {
		return axis;
	}

	public SwingLayersMagnetPositionComparison getComparison() {
		return comparison;
	}

	public float getLimitPosition() {
		return limitPosition;
	}

	/**
	 * Returned as converted by the constructor; testPosition does not use it.
	 */
	public float getFinalPosition() {
		return finalPosition;
	}

	public boolean isValidated() {
		return isValidated;
	}

	public float getDistance() {
		return distance;
	}
}
