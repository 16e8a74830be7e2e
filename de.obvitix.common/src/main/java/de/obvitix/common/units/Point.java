/*
 * Models an immutable point whose x and y are held as signed whole INTERNAL units. Values are
 * converted from Units values or dots per inch when built, and back on each read. Offsetting,
 * component-wise min and max, rotation and mirroring each return a new Point. Dimension and Area
 * combine with points through package-level field access.
 */
package de.obvitix.common.units;

/**
 * A point of the coordinate plane.
 * 
 * Internally the values are stored in 'INTERNAL' units.
 * The preferable method of extracting values is using the {@link #getX(Units)} method.
 */
public class Point {
	public final static Point ZERO = new Point(0.0, 0.0, Units.INTERNAL);
	
    final long x;
	
    final long y;
	
	
	
	
	
	/**
	 * Stores both values as given, already in INTERNAL units; rotate, flipX and flipY build their
	 * results through this constructor.
	 */
	Point(final long x, final long y) {
		this.x = x;
		this.y = y;
	}
	
	public Point(final long x, final long y, final Units unit) {
		this.x = x * unit.getDivider();
		this.y = y * unit.getDivider();
	}
	
	public Point(final double x, final double y, final Units unit) {
		this.x = (long) (x * unit.getDivider());
		this.y = (long) (y * unit.getDivider());
	}

	public Point(final long x, final long y, final int dotsPerInch) {
		// Resolutions below 1 count as 1, so the divisor is never zero.
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		this.x = x * (Units.IN.getDivider() / dpi);
		this.y = y * (Units.IN.getDivider() / dpi);
	}
	
	public Point(final double x, final double y, final int dotsPerInch) {
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		// The cast truncates toward zero, dropping fractions of an INTERNAL unit.
		this.x = (long) (x * (Units.IN.getDivider() / dpi));
		this.y = (long) (y * (Units.IN.getDivider() / dpi));
	}
	
	public Point(final Length x, final Length y){
		this.x = x.extent;
		this.y = y.extent;
	}
	
	/**
	 * The x coordinate.
	 */
	public double getX(final Units unit){
		return (double) this.x / (double) unit.getDivider();
	}
	
	/**
	 * The x coordinate.
	 */
	public double getX(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.x / (Units.IN.getDivider() / dpi);
	}
	
	/**
	 * The x coordinate.
	 */
	public Length getX(){
		return new Length(this.x, Units.INTERNAL);
	}
	
	/**
	 * The y coordinate.
	 */
	public double getY(final Units unit){
		return (double) this.y / (double) unit.getDivider();
	}
	
	/**
	 * The y coordinate.
	 */
	public double getY(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.y / (Units.IN.getDivider() / dpi);
	}
	
	/**
	 * The y coordinate.
	 */
	public Length getY(){
		return new Length(this.y, Units.INTERNAL);
	}
	
	public Point add(final Dimension dim){
		// Shifts x by the width and y by the height.
		return new Point(this.x + dim.width, this.y + dim.height, Units.INTERNAL);
	}
	
	public Point min(final Point other){
		// Each axis is chosen separately, so (7, 2).min((5, 9)) gives (5, 2), a point that neither
		// input is.
		return new Point( Math.min(this.x, other.x), Math.min(this.y, other.y), Units.INTERNAL);
	}
	
	public Point max(final Point other){
		return new Point( Math.max(this.x, other.x), Math.max(this.y, other.y), Units.INTERNAL);
	}

	public Point distance(final Point other) {
		// Returns the offset from this point to other as a Point, not a scalar length: from (2, 3)
		// to (5, 1) it gives (3, -2).
		return new Point(other.x - this.x, other.y - this.y, Units.INTERNAL);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (this.x ^ (this.x >>> 32));
		result = prime * result + (int) (this.y ^ (this.y >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Point other = (Point) obj;
		if (this.x != other.x) {
			return false;
		}
		if (this.y != other.y) {
			return false;
		}
		return true;
	}
	
	/**
	 * Rotates this point around a given pivot by the given clockwise degrees,
	 * rounding the result to whole internal units.
	 */
	public Point rotate(final Point pivot, final double clockwiseDegrees) {
		// Converts to the equivalent counter-clockwise angle; the formulas then negate y so that a
		// y-up rotation turns clockwise in a plane where y grows downward.
		final double radians = Math.toRadians(360d-clockwiseDegrees);
		// Math.round absorbs floating error, such as cos of 270 degrees being tiny rather than 0:
		// rotating (10, 0) about (0, 0) by 90 degrees gives (0, 10).
		final long rotX = Math.round((pivot.x+(this.x-pivot.x)*Math.cos(radians)-(-this.y+pivot.y)*Math.sin(radians)));
		final long rotY = -Math.round((-pivot.y+(this.x-pivot.x)*Math.sin(radians)+(-this.y+pivot.y)*Math.cos(radians)));
		return new Point(rotX, rotY);
	}
	
	public Point flipX(){
		// Negates only y, mirroring the point across the x axis; flipY likewise negates only x.
		return new Point(this.x, -this.y);
	}
	
	public Point flipY(){
		return new Point(-this.x, this.y);
	}

	public boolean isSimilar(final Point other) {
		if (other == null){
			return false;
		}
		// Points are similar when neither x nor y differs by more than 10 INTERNAL units.
		if (Math.abs(this.x-other.x) > 10){
			return false;
		}
		if (Math.abs(this.y-other.y) > 10){
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Always reports millimetres, whatever unit the point was built from.
		return getX(Units.MM) + " / "+ getY(Units.MM) +" mm"; 
	}
	
	
	
}
