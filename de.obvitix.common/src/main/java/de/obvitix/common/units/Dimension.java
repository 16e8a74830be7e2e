/*
 * Holds an immutable width and height as signed whole INTERNAL units. Values are converted from a
 * Units value or a dots-per-inch resolution when built, and converted back on each read. add, min
 * and max return new instances rather than changing this one, and Point.add and Area read the two
 * fields directly within the package.
 */
package de.obvitix.common.units;

public class Dimension {
	/**
	 * Each constant is converted once when the class loads, and the double constructor truncates
	 * the scaled value to whole INTERNAL units.
	 */
	public final static Dimension ZERO = new Dimension(0.0, 0.0, Units.INTERNAL);
	public final static Dimension LETTER = new Dimension(8.5, 11.0, Units.IN);
	public final static Dimension A4 = new Dimension(210.0, 297.0, Units.MM);
	
    final long width;
    
    final long height;
	
	
	
	
	/**
	 * Stores values that are already in INTERNAL units without scaling them.
	 */
	Dimension(final long width, final long height) {
		this.width = width;
		this.height = height;
	}
	
	public Dimension(final long width, final long height, final Units unit) {
		this.width = width * unit.getDivider();
		this.height = height * unit.getDivider();
	}
	
	/**
	 * The cast truncates toward zero, so a scaled product of 2.9 stores 2 and one of -2.9 stores
	 * -2.
	 */
	public Dimension(final double width, final double height, final Units unit) {
		this.width = (long) (width * unit.getDivider());
		this.height = (long) (height * unit.getDivider());
	}

	public Dimension(final long width, final long height, final int dotsPerInch) {
		// Resolutions below 1, including zero and negative values, are treated as 1, so the
		// divisor is never zero.
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		this.width = width * (Units.IN.getDivider() / dpi);
		this.height = height * (Units.IN.getDivider() / dpi);
	}
	
	public Dimension(final double width, final double height, final int dotsPerInch) {
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		this.width = (long) (width * (Units.IN.getDivider() / dpi));
		this.height = (long) (height * (Units.IN.getDivider() / dpi));
	}
	
	public Dimension(final Length width, final Length height){
		this.width = width.extent;
		this.height = height.extent;
	}

	/**
	 * The division is done in double, so reading in a coarser unit keeps the fraction instead of
	 * truncating it.
	 */
	public double getWidth(final Units unit){
		return (double) this.width / (double) unit.getDivider();
	}
	
	public double getWidth(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.width / (Units.IN.getDivider() / dpi);
	}
	
	public Length getWidth(){
		return new Length(this.width, Units.INTERNAL);
	}
	
	public double getHeight(final Units unit){
		return (double) this.height / (double) unit.getDivider();
	}
	
	public double getHeight(int dotsPerInch){
		final int dpi = (dotsPerInch < 1) ? 1 : dotsPerInch;
		return (double) this.height / (Units.IN.getDivider() / dpi);
	}
	
	public Length getHeight(){
		return new Length(this.height, Units.INTERNAL);
	}

	
	public Dimension add(final Dimension other){
		return new Dimension(this.width + other.width, this.height+other.height, Units.INTERNAL);
	}
	
	public Dimension min(final Dimension other){
		// Each axis is chosen independently, so the result can match neither input: (100,
		// 50).min((80, 70)) gives (80, 50).
		return new Dimension(Math.min(this.width, other.width), Math.min(this.height, other.height), Units.INTERNAL);
	}
	
	public Dimension max(final Dimension other){
		return new Dimension(Math.max(this.width, other.width), Math.max(this.height, other.height), Units.INTERNAL);
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high and low 32 bits of each long into the hash, consistent with equals
		// comparing the same two fields exactly.
		result = prime * result + (int) (this.width ^ (this.width >>> 32));
		result = prime * result + (int) (this.height ^ (this.height >>> 32));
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
		final Dimension other = (Dimension) obj;
		if (this.width != other.width) {
			return false;
		}
		if (this.height != other.height) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return  getWidth(Units.MM) + " / " + getHeight(Units.MM) + " mm"; 
	}
}
