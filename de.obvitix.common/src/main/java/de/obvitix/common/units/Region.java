package de.obvitix.common.units;

/**
 * <p>
 * A class to have easy access to different units
 * for rectangular regions defined by
 * two 2-dimensional points.
 * 
 */
public class Region
{
	/**
	 * Two x-values, two y-values in length format (0/0 is the upper left hand corner)
	 */
	final long x1, y1, x2, y2;
	
	
	/**
	 * Constructor for internal use. No transformations will happen here, the input data must be in units.INTERNAL!!!!
	 */
	Region(long x1, long y1, long x2, long y2){
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
	
	/**
	 * Class constructor specifying a region via the
	 * x- and y-values for both points in
	 * a specified unit
	 * 
	 * @param x1   
	 * @param y1 
	 * @param x2 
	 * @param y2 
	 * @param unit - the unit to work on
	 */
	public Region(long x1, long y1, long x2, long y2, Units unit){
		// Each value is scaled into internal units by the unit's divider, so 2 with Units.MM is
		// stored as 72000.
		this.x1 = x1 * unit.getDivider();
		this.y1 = y1 * unit.getDivider();
		this.x2 = x2 * unit.getDivider();
		this.y2 = y2 * unit.getDivider();
	}
	
	/**
	 * Class constructor specifying a region via the
	 * x- and y-values in a given unit
	 * 
	 * @param x1   
	 * @param y1 
	 * @param x2 
	 * @param y2 
	 * @param unit  - the unit of input parameters
	 */
	public Region(double x1, double y1, double x2, double y2, Units unit){
		// The product is truncated toward zero by the cast, so fractions of an internal unit are
		// dropped.
		this.x1 = (long) (x1 * unit.getDivider());
		this.y1 = (long) (y1 * unit.getDivider());
		this.x2 = (long) (x2 * unit.getDivider());
		this.y2 = (long) (y2 * unit.getDivider());
	}
	
	
	/**
	 * Special constructor for graphics: Four x- and y-values
	 * with a resolution in dots per inch
	 * 
	 * @param x1   
	 * @param y1 
	 * @param x2   
	 * @param y2 
	 * @param dotsPerInch  - the resolution in dpi
	 */
	public Region(long x1, long y1, long x2, long y2, int dotsPerInch){
		// A resolution below 1 is treated as 1 dpi, which also keeps the divisions below from
		// dividing by zero.
		dotsPerInch = dotsPerInch < 1 ? 1 : dotsPerInch;
		// The factor is integer-divided, so at 300 dpi one dot is 914400 / 300 = 3048 internal
		// units.
		this.x1 = x1 * (Units.IN.getDivider() / dotsPerInch);
		this.y1 = y1 * (Units.IN.getDivider() / dotsPerInch);
		this.x2 = x2 * (Units.IN.getDivider() / dotsPerInch);
		this.y2 = y2 * (Units.IN.getDivider() / dotsPerInch);
	}
	
	/**
	 * Special constructor for graphics: Four x- and y-values
	 * with a resolution in dots per inch
	 * 
	 * @param x1   
	 * @param y1 
	 * @param x2   
	 * @param y2 
	 * @param dotsPerInch  - the resolution in dpi
	 */
	public Region(double x1, double y1, long x2, long y2, int dotsPerInch){
		// Only x1 and y1 may be fractional here; x2 and y2 are whole dots.
		dotsPerInch = dotsPerInch < 1 ? 1 : dotsPerInch;
		// The integer factor is computed first and only the final product is truncated.
		this.x1 = (long) (x1 * (Units.IN.getDivider() / dotsPerInch));
		this.y1 = (long) (y1 * (Units.IN.getDivider() / dotsPerInch));
		this.x2 = (x2 * (Units.IN.getDivider() / dotsPerInch));
		this.y2 = (y2 * (Units.IN.getDivider() / dotsPerInch));
	}
	
	/**
	 * Special constructor take 4 lengths to create the Region object
	 * 
	 * @param x1   
	 * @param y1 
	 * @param x2   
	 * @param y2 
	 */
	public Region(Length x1, Length y1, Length x2, Length y2) {
		this.x1 = x1.extent;
		this.y1 = y1.extent;
		this.x2 = x2.extent;
		this.y2 = y2.extent;
	}
	
	/**
	 * Special constructor take 2 points to create the Region object
	 * 
	 * @param p1 the upperLeft Point
	 * @param p2 the lowerRight Point
	 */
	public Region(Point p1, Point p2) {
		this.x1 = p1.x;
		this.y1 = p1.y;
		this.x2 = p2.x;
		this.y2 = p2.y;
	}
	
	/**
	 * The second corner is derived from the area's size, so a negative width or height gives a
	 * corner left of or above the first.
	 */
	public Region(Area area) {
		this.x1 = area.x;
		this.y1 = area.y;
		this.x2 = area.x + area.width;
		this.y2 = area.y + area.height;
	}
	
	
	/**
	 * Get the x1 coordinate of this location.
	 * 
	 * @param unit
	 * @return x1-value, depending on the specified unit
	 */
	public double getX1(Units unit){
		// The division is done in double, so no precision is lost beyond that of the stored long.
		return (double) x1 / unit.getDivider();
	}
	
	/**
	 * Get the x1 coordinate of this location.
	 * 
	 * @param dotsPerInch
	 * @return x1-value, depending on the dots per inch resolution
	 */
	public double getX1(int dotsPerInch){
		// This uses the same integer factor and 1 dpi floor as the dpi constructors, so reading
		// back at the same dpi returns the stored dot count when the factor divides evenly.
		return (double) x1 / (Units.IN.getDivider() / (dotsPerInch < 1 ? 1 : dotsPerInch));
	}
	
	
	/**
	 * A special method to deliver a length object.
	 * 
	 * @return x1 as a length object
	 */
	public Length getX1() {
		return new Length(x1, Units.INTERNAL);
	}
	
	/**
	 * Get the y1 coordinate of this location.
	 * 
	 * @param unit
	 * @return y1-value, depending on the specified unit
	 */
	public double getY1(Units unit){
		return (double) y1 / unit.getDivider();
	}
	
	/**
	 * Get the y1 coordinate of this location.
	 * 
	 * @param dotsPerInch
	 * @return y1-value, depending on the dots per inch resolution
	 */
	public double getY1(int dotsPerInch){
		return (double) y1 / (Units.IN.getDivider() / (dotsPerInch < 1 ? 1 : dotsPerInch));
	}
	
	
	/**
	 * A special method to deliver a length object.
	 * 
	 * @return y1 as a length object
	 */
	public Length getY1() {
		return new Length(y1, Units.INTERNAL);
	}
	
	/**
	 * Get the x2 coordinate of this location.
	 * 
	 * @param unit
	 * @return x2-value, depending on the specified unit
	 */
	public double getX2(Units unit){
		return (double) x2 / unit.getDivider();
	}
	
	/**
	 * Get the x2 coordinate of this location.
	 * 
	 * @param dotsPerInch
	 * @return x2-value, depending on the dots per inch resolution
	 */
	public double getX2(int dotsPerInch){
		return (double) x2 / (Units.IN.getDivider() / (dotsPerInch < 1 ? 1 : dotsPerInch));
	}
	
	
	/**
	 * A special method to deliver a length object.
	 * 
	 * @return x2 as a length object
	 */
	public Length getX2() {
		return new Length(x2, Units.INTERNAL);
	}
	
	/**
	 * Get the y2 coordinate of this location.
	 * 
	 * @param unit
	 * @return y2-value, depending on the specified unit
	 */
	public double getY2(Units unit){
		return (double) y2 / unit.getDivider();
	}
	
	/**
	 * Get the y2 coordinate of this location.
	 * 
	 * @param dotsPerInch
	 * @return y2-value, depending on the dots per inch resolution
	 */
	public double getY2(int dotsPerInch){
		return (double) y2 / (Units.IN.getDivider() / (dotsPerInch < 1 ? 1 : dotsPerInch));
	}
	
	
	/**
	 * A special method to deliver a length object.
	 * 
	 * @return y2 as a length object
	 */
	public Length getY2() {
		return new Length(y2, Units.INTERNAL);
	}
	
	/**
	 * Transform the region into a POINT representing 
	 * the upper left hand corner.
	 * 
	 * @return a POINT at (x1, y1)
	 */
	public Point getP1() {
		// Corners are returned exactly as stored, so P1 need not be the upper left corner.
		return new Point(x1, y1, Units.INTERNAL);
	}
	
	/**
	 * Transform the region into a POINT representing 
	 * the lower right hand corner.
	 * 
	 * @return a POINT at (x2, y2)
	 */
	public Point getP2() {
		return new Point(x2, y2, Units.INTERNAL);
	}
	
	/**
	 * Get the dimension of this region
	 * 
	 * @return a dimension
	 */
	public Dimension getDimension(){
		// The absolute differences keep the size non-negative whatever the order of the corners.
		return new Dimension(Math.abs(x2 - x1), Math.abs(y2 - y1), Units.INTERNAL);
	}
	
	
	/**
	 * Get an array of values
	 * 
	 * @param unit
	 * @return x1, y1, x2, y2
	 */
	public double[] getArray(Units unit){
		// The order is always x1, y1, x2, y2.
		return new double[]{getX1(unit), getY1(unit), getX2(unit), getY2(unit)};
	}
	
	/**
	 * check, if a point lies inside the region, regardless of
	 * the order of its corner points
	 * 
	 * @param p - the point 
	 * @return true if the point lies inside the region, otherwise false
	 */
	public boolean isInside(Point p) {
		// Each branch tests the point against the corners' own ordering, so swapped corners
		// describe the same rectangle. The bounds are inclusive, so points on an edge count as
		// inside.
		if (x2 >= x1) {
			if (y2 >= y1) {
				if (x1 <= p.x && p.x <= x2 && y1 <= p.y && p.y <= y2) {
					return true;
				}
			}
			else {
				if (x1 <= p.x && p.x <= x2 && y2 <= p.y && p.y <= y1) {
					return true;
				}
			}
		}
		else {
			if (y2 >= y1) {
				if (x2 <= p.x && p.x <= x1 && y1 <= p.y && p.y <= y2) {
					return true;
				}
			}
			else {
				if (x2 <= p.x && p.x <= x1 && y2 <= p.y && p.y <= y1) {
					return true;
				}
			}		
		}
		return false;
	}
	
	/**
	 * Get the point representing the median of the region.
	 * This will not be 100% identical with the geometrical
	 * median because of rounding effects.
	 * 
	 * @return the median point
	 */
	public Point getMedian() {
		// Long division truncates toward zero, so the middle of 0 and 3 is 1.
		return new Point((this.x1 + this.x2) / 2,(this.y1 + this.y2) / 2);
	}
	
	
	/**
	 * Move a region by a point vector.
	 * This means x1 is increased and x2 is increased as well.
	 * 
	 * @param point: the move vector as a point
	 * @return the moved region
	 */
	public Region move(Point point) {
		long tempX1, tempY1, tempX2, tempY2;
		
		// The branch is chosen by the corner order along each axis, and each branch applies the
		// vector to the coordinates differently.
		if (x2 >= x1) {
			if (y2 >= y1) {   // 1-2 oben-links und unten-rechts
				tempX1 = x1 + point.x;
				tempY1 = y1 + point.y;
				tempX2 = x2 + point.x;
				tempY2 = y2 + point.y;
			}
			else {           //4-1  unten-links und oben-rechts
				tempX1 = x1 + point.y;
				tempY1 = y1 - point.x;			
				tempX2 = x2 + point.y;
				tempY2 = y2 - point.x;		
			}
		}
		else {
			if (y2 >= y1) {  //2-3
				tempX1 = x1 - point.y;
				tempY1 = y1 + point.x;
				tempX2 = x2 - point.y;
				tempY2 = y2 + point.x;		
			}
			else { //3-4
				tempX1 = x1 - point.x;
				tempY1 = y1 - point.y;
				tempX2 = x2 - point.x;
				tempY2 = y2 - point.y;				
			}		
		}
		// The values are already internal, so the constructor that does no scaling is used.
		return new Region(tempX1, tempY1, tempX2, tempY2);
	}
	
	/**
	 * Move a region by a area dimension vector.
	 * This means x1 is increased and x2 is increased as well.
	 * 
	 * @param dimension: the move vector as a dimension
	 * @return the moved region
	 */
	public Region move(Dimension dimension) {		
		// Unlike the Point variant, this shift does not depend on the corner order.
		return new Region(x1 + dimension.width, y1 + dimension.height, x2 + dimension.width, y2 + dimension.height);
	}
	
	
	/**
	 * Extend an region by an area dimension.
	 * This means x1 and y1 are moved by the area's position, while x2 and y2 are
	 * additionally increased by the area's width and height.
	 * 
	 * @param area the extend Area
	 * @return the extended region
	 */
	public Region extend(Area area) {
		long tempX1, tempY1, tempX2, tempY2;
		
		// The offset and size are applied according to the corner order, in the same way as the
		// Point variant of move.
		if (x2 >= x1) {
			if (y2 >= y1) {   // 1-2 oben-links und unten-rechts
				tempX1 = x1 + area.x;
				tempY1 = y1 + area.y;
				tempX2 = x2 + area.x + area.width;
				tempY2 = y2 + area.y + area.height;
			}
			else {           //4-1  unten-links und oben-rechts
				tempX1 = x1 + area.y;
				tempY1 = y1 - area.x;			
				tempX2 = x2 + area.y + area.height;
				tempY2 = y2 - area.x - area.width;		
			}
		}
		else {
			if (y2 >= y1) {  //2-3
				tempX1 = x1 - area.y;
				tempY1 = y1 + area.x;
				tempX2 = x2 - area.y - area.height;
				tempY2 = y2 + area.x + area.width;		
			}
			else { //3-4
				tempX1 = x1 - area.x;
				tempY1 = y1 - area.y;
				tempX2 = x2 - area.x - area.width;
				tempY2 = y2 - area.y - area.height;				
			}		
		}
		return new Region(tempX1, tempY1, tempX2, tempY2);
	}
	
	/**
	 * Apply an region by an area dimension vector as a new Region
	 * Add the Dimension to the given Region based at P1;
	 * 
	 * @param area the extend Area
	 * @return the extended region
	 */
	public Region apply(Area area) {
		long tempX1, tempY1, tempX2, tempY2;
		
		// Both new corners are measured from the first corner, so this region's own size plays no
		// part in the result.
		if (x2 >= x1) {
			if (y2 >= y1) {   // 1-2 oben-links und unten-rechts
				tempX1 = x1 + area.x;
				tempY1 = y1 + area.y;
				tempX2 = x1 + area.x + area.width;
				tempY2 = y1 + area.y + area.height;
			}
			else {           //4-1  unten-links und oben-rechts
				tempX1 = x1 + area.y;
				tempY1 = y1 - area.x;			
				tempX2 = x1 + area.y + area.height;
				tempY2 = y1 - area.x - area.width;		
			}
		}
		else {
			if (y2 >= y1) {  //2-3
				tempX1 = x1 - area.y;
				tempY1 = y1 + area.x;
				tempX2 = x1 - area.y - area.height;
				tempY2 = y1 + area.x + area.width;		
			}
			else { //3-4
				tempX1 = x1 - area.x;
				tempY1 = y1 - area.y;
				tempX2 = x1 - area.x - area.width;
				tempY2 = y1 - area.y - area.height;				
			}		
		}
		return new Region(tempX1, tempY1, tempX2, tempY2);
	}
	
	/**
	 * rotate an area around pivot point
	 * 
	 * @param pivot point for rotation
	 * @param clockwiseDegrees of rotation
	 * @return the rotaded region
	 */
	public Region rotate(Point pivot, double clockwiseDegrees) {
		// Only the two stored corners are rotated, so the result is again bounded by the axes and
		// keeps the rotated corners as its corners.
		Point rotP1 = getP1().rotate(pivot, clockwiseDegrees);
		Point rotP2 = getP2().rotate(pivot, clockwiseDegrees);
		return new Region(rotP1, rotP2);
	}
	
	/**
	 * mirror this region along the x-axis (horizontally)
	 * 
	 * @return the mirrored region
	 */
	public Region flipX() {
		// Negating both y values keeps x and the pairing of the corners unchanged.
		return new Region(x1, -y1, x2, -y2);
	}
	
	/**
	 * mirror this region along the y-axis (vertically)
	 * 
	 * @return the mirrored region
	 */
	public Region flipY() {
		// Negating both x values keeps y and the pairing of the corners unchanged.
		return new Region(-x1, y1, -x2, y2);
	}
	
	@Override
	public int hashCode() {
		// Hashing uses the same four fields that equals compares, so equal regions give equal hash
		// codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (y2 ^ (y2 >>> 32));
		result = prime * result + (int) (x2 ^ (x2 >>> 32));
		result = prime * result + (int) (x1 ^ (x1 >>> 32));
		result = prime * result + (int) (y1 ^ (y1 >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Regions with the same corners in a different order are not equal.
		if (getClass() != obj.getClass())
			return false;
		Region other = (Region) obj;
		if (y2 != other.y2)
			return false;
		if (x2 != other.x2)
			return false;
		if (x1 != other.x1)
			return false;
		if (y1 != other.y1)
			return false;
		return true;
	}
	
	/**
	 * Get a string representation of this object
	 * as a quadruple in mm
	 * 
	 * @return a string with its values
	 */
	@Override
	public String toString(){
		// The output is in millimetres, which is enough to spot a corner order or scaling problem.
		return getX1(Units.MM) + " / " + getY1(Units.MM) + " / " + getX2(Units.MM) + " / " + getY2(Units.MM) + " mm";
	}
}
