package de.obvitix.common.units;

/**
 * The area is a rectangular area defined by origin point (upper left corner) and dimension.
 * 
 * Internally the coordinates are stored in 'INTERNAL' units.
 * The preferable method of extracting values is using the {@link #getX(Units)} method.
 * 
 */
public class Area {
	/**
	 * Stored in INTERNAL units, so every public constructor multiplies by the unit divider once
	 * and every getter divides by it once.
	 */
	final long x;
	
	final long y;
	
	final long width;
	
	final long height;

	
	
	
	
	/**
	 * Takes values already in INTERNAL units without scaling; used by the geometric operations
	 * below so results are not scaled a second time.
	 */
	Area(final long x, final long y, final long width, final long height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Area(final long x, final long y, final long width, final long height, final Units unit) {
		this.x = x * unit.getDivider();
		this.y = y * unit.getDivider();
		this.width = width * unit.getDivider();
		this.height = height * unit.getDivider();
	}
	
	/**
	 * The cast truncates toward zero, so fractions of an INTERNAL unit are dropped and negative
	 * values round up toward zero.
	 */
	public Area(final double x, final double y, final double width, final double height, final Units unit) {
		this.x = (long) (x * unit.getDivider());
		this.y = (long) (y * unit.getDivider());
		this.width = (long) (width * unit.getDivider());
		this.height = (long) (height * unit.getDivider());
	}

	/**
	 * A dpi below 1 is treated as 1. The IN divider is divided by dpi in integer arithmetic before
	 * multiplying, so any remainder of that division is lost for every dot.
	 */
	public Area(final long x, final long y, final long width, final long height, final int dotsPerInch) {
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		this.x = x * (Units.IN.getDivider() / dpi);
		this.y = y * (Units.IN.getDivider() / dpi);
		this.width = width * (Units.IN.getDivider() / dpi);
		this.height = height * (Units.IN.getDivider() / dpi);
	}
	
	public Area(final double x, final double y, final double width, final double height, final int dotsPerInch) {
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		this.x = (long) (x * (Units.IN.getDivider() / dpi));
		this.y = (long) (y * (Units.IN.getDivider() / dpi));
		this.width = (long) (width * (Units.IN.getDivider() / dpi));
		this.height = (long) (height * (Units.IN.getDivider() / dpi));
	}
	
	public Area(final Length x, final Length y, final Length width, final Length height){
		this.x = x.extent;
		this.y = y.extent;
		this.width = width.extent;
		this.height = height.extent;
	}
	
	public Area(final Point origin, final Dimension dim){
		this.x = origin.x;
		this.y = origin.y;
		this.width = dim.width;
		this.height = dim.height;	
	}
	
	/**
	 * Normalises a region given by any two opposite corners so the origin is the smaller corner
	 * and width and height are never negative, whichever way round x1/x2 and y1/y2 are.
	 */
	public Area(final Region region){
		if (region.x2 >= region.x1) {
			if (region.y2>= region.y1) {
				this.x = region.x1;
				this.y = region.y1;
				this.width = Math.abs(region.x2-region.x1);
				this.height = Math.abs(region.y2-region.y1);
			} else {
				this.x = region.x1;
				this.y = region.y2;
				this.width = Math.abs(region.x2-region.x1);
				this.height = Math.abs(region.y1-region.y2);
			}
		} else {
			if (region.y2>= region.y1) {
				this.x = region.x2;
				this.y = region.y1;
				this.width = Math.abs(region.x1-region.x2);
				this.height = Math.abs(region.y2-region.y1);
			} else {
				this.x = region.x2;
				this.y = region.y2;
				this.width = Math.abs(region.x1-region.x2);
				this.height = Math.abs(region.y1-region.y2);
			}
		}
	}
	
	/**
	 * The x coordinate of the upper left corner.
	 */
	public double getX(final Units unit){
		// Uses floating-point division so a value below one whole unit is not truncated to zero.
		return (double) this.x / (double) unit.getDivider();
	}
	
	/**
	 * The x coordinate of the upper left corner.
	 */
	public double getX(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		// The divisor is an integer quotient, so getX(dpi) is exactly the inverse of the dpi
		// constructor for the same dpi.
		return (double) this.x / (Units.IN.getDivider() / dpi);
	}
	
	/**
	 * The x coordinate of the upper left corner.
	 */
	public Length getX(){
		return new Length(this.x, Units.INTERNAL);
	}
	
	/**
	 * The y coordinate of the upper left corner.
	 */
	public double getY(final Units unit){
		return (double) this.y / (double) unit.getDivider();
	}
	
	/**
	 * The y coordinate of the upper left corner.
	 */
	public double getY(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.y / (Units.IN.getDivider() / dpi);
	}
	
	/**
	 * The y coordinate of the upper left corner.
	 */
	public Length getY(){
		return new Length(this.y, Units.INTERNAL);
	}
	
	/**
	 * The width of the dimension.
	 */
	public double getWidth(final Units unit){
		return (double) this.width / (double) unit.getDivider();
	}
	
	/**
	 * The width of the dimension.
	 */
	public double getWidth(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.width / (Units.IN.getDivider() / dpi);
	}
	
	/**
	 * The width of the dimension.
	 */
	public Length getWidth(){
		return new Length(this.width, Units.INTERNAL);
	}
	
	/**
	 * The height of the dimension.
	 */
	public double getHeight(final Units unit){
		return (double) this.height / (double) unit.getDivider();
	}
	
	/**
	 * The height of the dimension.
	 */
	public double getHeight(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.height / (Units.IN.getDivider() / dpi);
	}
	
	/**
	 * The height of the dimension.
	 */
	public Length getHeight(){
		return new Length(this.height, Units.INTERNAL);
	}
	
	/**
	 * The upper left corner of this area.
	 */
	public Point getP1(){
		return new Point(this.x, this.y, Units.INTERNAL);
	}
	
	/**
	 * The lower right corner of this area.
	 */
	public Point getP2(){
		// Origin plus extent; this can overflow a long for areas near the range limits.
		return new Point(this.x + this.width, this.y + this.height, Units.INTERNAL);
	}
	
	/**
	 * The dimension of this area.
	 */
	public Dimension getDimension(){
		return new Dimension(this.width, this.height, Units.INTERNAL);
	}
	
	/**
	 * @return A double[4] with x/y/width/height in the given units.
	 */
	public double[] getArray(final Units unit){
		return new double[]{this.getX(unit), this.getY(unit), this.getWidth(unit), this.getHeight(unit)};
	}
	
	/**
	 * Methods for geometric operations.
	 */
	
	public boolean isInside(final Point p){
		// Both edges count as inside, so a point on the border or on the lower right corner
		// returns true.
		if ((this.x <= p.x) && (p.x <= (this.x + this.width))) {
			if ((this.y <= p.y) && (p.y <= (this.y + this.height))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The point is used as an offset and added to the origin; the size stays the same.
	 */
	public Area move(final Point point) {
		return new Area(this.x + point.x, this.y + point.y, this.width,
				this.height);
	}

	/**
	 * The dimension's width and height are added to x and y, so this is the same shift as
	 * move(Point) with a dimension as offset.
	 */
	public Area move(final Dimension dimension) {
		return new Area(this.x + dimension.width, this.y + dimension.height,
				this.width, this.height);
	}
	
	/**
	 * Adds origin to origin and size to size, so the other area acts as a delta for all four
	 * values.
	 */
	public Area extend(final Area other){
		return new Area(this.x + other.x, this.y + other.y, this.width + other.width, this.height + other.height);
	}
	
	/**
	 * Offsets the other area by this area's origin and keeps the other area's size, which places a
	 * relative area inside this one.
	 */
	public Area apply(final Area other){
		return new Area(this.x + other.x, this.y + other.y, other.width, other.height);
	}
	
	/**
	 * Rotates this area around a given point by the given clockwise degrees.
	 */
	public Area rotate(final Point pivot, double clockwiseDegrees) {
		// Rotates by way of a Region and normalises back, so the result is the axis-aligned area
		// of the rotated corners as the Region gives them, with whatever rounding Region and Point
		// apply.
		return new Area(new Region(this).rotate(pivot, clockwiseDegrees));
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Same long folding as Long.hashCode, so it stays consistent with equals, which compares
		// the same four fields.
		result = prime * result + (int) (this.height ^ (this.height >>> 32));
		result = prime * result + (int) (this.width ^ (this.width >>> 32));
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
		final Area other = (Area) obj;
		if (this.height != other.height) {
			return false;
		}
		if (this.width != other.width) {
			return false;
		}
		if (this.x != other.x) {
			return false;
		}
		if (this.y != other.y) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shown in millimetres for readability, so an object's exact internal value may not show.
		return getX(Units.MM) + " / "+ getY(Units.MM) +" / " + getWidth(Units.MM) + " / " + getHeight(Units.MM) + " mm"; 
	}

	
	
}
