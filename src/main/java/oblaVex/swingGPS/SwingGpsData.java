/*
 * Mutable holder for one GPS fix: a validity flag, coordinates, accuracy, altitude, speed,
 * bearing, timestamp and label. Each has a plain getter and setter, with no checks.
 */
package oblaVex.swingGPS;

import java.util.Date;

/**
 * One GPS position. A horizontal accuracy of -1 and a null date mean no position.
 * SwingGpsConnector locks on the instance it shares, so no locking is done here.
 */
public class SwingGpsData {

		/**
		 * False until a caller sets it. Nothing here links it to the other fields, so callers keep
		 * it consistent.
		 */
		private boolean positionValid;
		/**
		 * Latitude, longitude, altitude and speed start at 0.0, which looks like a real value, so
		 * positionValid is what tells a real fix from none.
		 */
		private double latitude;
		private double longitude;
		private double horizontalAccuracy; // meters, -1 = none
		private double altitude;
		private double speed;
		private double angle; // bearing in degrees
		private Date datePosition;
		private String label;

		/**
		 * Sets only the no-position markers; label stays null and the other numbers keep Java's
		 * default of 0.0.
		 */
		public SwingGpsData()
		{
				this.positionValid = false;
				this.horizontalAccuracy = -1.0;
				this.datePosition = null;
		}

		public boolean isPositionValid() { return positionValid; }

		public void setPositionValid(boolean positionValid) { this.positionValid = positionValid; }

		public double getLatitude() { return latitude; }

		public void setLatitude(double latitude) { this.latitude = latitude; }

		public double getLongitude() { return longitude; }

		public void setLongitude(double longitude) { this.longitude = longitude; }

		public double getHorizontalAccuracy() { return horizontalAccuracy; }

		public void setHorizontalAccuracy(double horizontalAccuracy) { this.horizontalAccuracy = horizontalAccuracy; }

		public double getAltitude() { return altitude; }

		public void setAltitude(double altitude) { this.altitude = altitude; }

		public double getSpeed() { return speed; }

		public void setSpeed(double speed) { this.speed = speed; }

		public double getAngle() { return angle; }

		public void setAngle(double angle) { this.angle = angle; }

		/**
		 * Returns the stored Date object itself, so changing it also changes this position's time.
		 */
		public Date getDatePosition() { return datePosition; }

		public void setDatePosition(Date datePosition) { this.datePosition = datePosition; }

		public String getLabel() { return label; }

		public void setLabel(String label) { this.label = label; }
}
