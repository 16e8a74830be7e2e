/*
 * Enumerates length units, each holding how many internal steps make one unit and a display label;
 * multiplying by the divider converts into internal steps, dividing converts back.
 */
package de.obvitix.common.units;

/**
 * An enum to encapsulate steering length units
 * 
 */
public enum Units{
	INTERNAL(1, ""),
	CM(360000, "cm"),
	MM(36000, "mm"),
	HCM(3600, "1/100 cm"),
	TCM(360, "1/1000 cm"),
	HMM(360, "1/100 mm"),
	PICA(152400, "pica"),
	POINT(12700, "pt"),
	PX(9525, "px"),
	CHAR(76200, "chr"),
	PEL(762, "pel"),
	TWIP(635, "twip"),
	
	IN(914400, "in"),
	IN_240(3810, "240 dpi"),
	IN_300(3048 , "300 dpi"),
	IN_360(2540, "360 dpi"),
	IN_600(1524, "600 dpi"),
	IN_1200(762, "1200 dpi"),
	IN_1440(635, "1440 dpi"),
	IN_7200(127, "7200 dpi"),
	HIN(9144, "1/100\""),	
	
	THOU(914, "mils");				// 1 mil = 1/1000in
	
	private final int divider;
	private final String presentation;
	
	Units(int divider, String presentation){
		this.divider = divider;
		this.presentation = presentation;
		
	}
	
	public int getDivider(){
		return divider;
	}
	
	public String getPresentation(){
		return presentation;
	}
	
	
	/**
	 * Returns the first unit in declaration order whose divider matches, so 360 gives TCM not HMM,
	 * 762 gives PEL, and 635 gives TWIP; an unmatched value gives INTERNAL.
	 */
	public static Units from(int resolution) {
		for (Units u: values()) {
			if (u.getDivider() == resolution) {
				return u;
			}
		}
		return INTERNAL;
	}

}
