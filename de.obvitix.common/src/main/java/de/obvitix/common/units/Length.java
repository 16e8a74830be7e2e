/*
 * Wraps one signed extent stored as whole INTERNAL units. Constructors scale a value given in a
 * Units value or in dots per inch into that store, and getLong and getDouble scale it back out.
 * The arithmetic methods leave the instance unchanged and build a new Length from the combined
 * extent. Area, Dimension and Point copy the extent field directly.
 */
package de.obvitix.common.units;

/**
 * Lengths in predefined units.
 */
public class Length{
	public final static Length ZERO = new Length(0L, Units.INTERNAL);
	public final static Length RESOLUTION_300 = new Length(1L, Units.IN_300);
	public final static Length RESOLUTION_600 = new Length(1L, Units.IN_600);
	public final static Length RESOLUTION_1440 = new Length(1L, Units.IN_1440);
	public final static Length RESOLUTION_7200 = new Length(1L, Units.IN_7200);
	public final static Length MAX = new Length(Long.MAX_VALUE, Units.INTERNAL);
	
	
	final long extent;	
	
	
	
	
	
	public Length(final long extent, final Units unit){
		this.extent = extent * unit.getDivider();
	}
	
	/**
	 * The cast truncates the scaled product toward zero, so fractions of an INTERNAL unit are
	 * dropped.
	 */
	public Length(final double extent, final Units unit){
		this.extent = (long) (extent * unit.getDivider());
	}
	
	public Length(final long extent, final int dotsPerInch){
		// Resolutions below 1 count as 1, so a zero or negative dpi never causes a division by
		// zero.
		this.extent = extent * (Units.IN.getDivider() / ((dotsPerInch < 1) ? 1 : dotsPerInch));
	}
	
	public Length(final double extent, final int dotsPerInch){
		this.extent = (long) (extent * (Units.IN.getDivider() / ((dotsPerInch < 1) ? 1 : dotsPerInch)));
	}
	
	/**
	 * @return The extent in given units, truncated.
	 */
	public long getLong(final Units unit){
		// Divides in double, then the cast truncates toward zero, so 2.7 becomes 2 and -2.7
		// becomes -2.
		return (long)((double) this.extent / unit.getDivider());
	}
	
	/**
	 * @return The extent in given units.
	 */
	public double getDouble(final Units unit){
		return (double) this.extent / (double) unit.getDivider();
	}
	
	/**
	 * @return The extent in given dots per inch, truncated.
	 */
	public long getLong(int dotsPerInch){
		return (long)((double) this.extent / (Units.IN.getDivider() / ((dotsPerInch < 1) ? 1 : dotsPerInch)));
	}
	
	/**
	 * @return The extent in given dots per inch.
	 */
	public double getDouble(int dotsPerInch){
		return (double) this.extent / (Units.IN.getDivider() / ((dotsPerInch < 1) ? 1 : dotsPerInch));
	}
	
	public Length add(final long value, final Units unit){
		return new Length(this.extent + (value * unit.getDivider()), Units.INTERNAL);
	}
	
	public Length add(final double value, final Units unit){
		// The sum is a double, so this calls the double constructor, which truncates the result
		// toward zero.
		return new Length(this.extent + (value * unit.getDivider()), Units.INTERNAL);
	}
	
	public Length subtract(final long value, final Units unit){
		return new Length(this.extent - (value * unit.getDivider()), Units.INTERNAL);
	}
	
	public Length subtract(final double value, final Units unit){
		return new Length(this.extent - (value * unit.getDivider()), Units.INTERNAL);
	}
	
	public Length multiplyBy(final double value){
		// Passing a double product selects the double constructor, so any fraction of an INTERNAL
		// unit is dropped.
		return new Length(this.extent * value, Units.INTERNAL);
	}
	
	public Length divideBy(final double value){
		// The division is done in double, so a zero divisor yields a non-finite value that the
		// long cast absorbs instead of throwing, unlike divideBy(Length).
		return new Length(this.extent / value, Units.INTERNAL);
	}
	
	public Length add(final Length value) {
		return new Length(this.extent + value.extent, Units.INTERNAL);
	}
	
	public Length subtract(final Length value) {
		return new Length(this.extent - value.extent, Units.INTERNAL);
	}
	
	public Length multiplyBy(final Length value) {
		return new Length(this.extent * value.extent, Units.INTERNAL);
	}
	
	public Length divideBy(final Length value) {
		// Long division truncates toward zero, and a divisor whose extent is zero throws
		// ArithmeticException.
		return new Length(this.extent / value.extent, Units.INTERNAL);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high and low halves of the extent, consistent with equals comparing the extent
		// exactly.
		result = prime * result + (int) (this.extent ^ (this.extent >>> 32));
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
		final Length other = (Length) obj;
		if (this.extent != other.extent) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Always reports millimetres, whatever unit the Length was built from.
		return getDouble(Units.MM) + " mm";
	}
	
}
