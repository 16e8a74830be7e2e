/*
 * Checks the arithmetic of Length, Area, Region, Point and Dimension: conversions between named
 * units and dots per inch, and how areas and regions move, grow, rotate and flip. An Area is given
 * by its origin and size, a Region by two opposite corners in any order. Many assertions compare
 * values built in different units, so they rely on equality working across units.
 */
package de.obvitix.common.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnitsTest {

	private static final Units MM = Units.MM;

	@Test
	void convertsBetweenUnitsAndDpi() {
		// The divider of each IN_n unit is the divider of IN divided by n, so IN_600 is one
		// six-hundredth of an inch.
		for (Units u : Units.values())
			if (u.name().startsWith("IN_"))
				assertEquals(Units.IN.getDivider() / Integer.parseInt(u.name().substring(3)), u.getDivider(), u.name());
		Length inch = new Length(1L, Units.IN);
		// One inch is 25.4 mm, 72 points, 96 pixels and 1440 twips; a plain int argument is read
		// as dots per inch.
		assertEquals(25.4, inch.getDouble(MM), 1e-9);
		assertEquals(72, inch.getLong(Units.POINT));
		assertEquals(96, inch.getLong(Units.PX));
		assertEquals(1440, inch.getLong(Units.TWIP));
		assertEquals(600, inch.getLong(600));
		assertEquals(inch, new Length(300L, 300));
		assertEquals(inch, new Length(1L, 0)); // a dpi below 1 counts as 1
		// -15 mm is -1.5 cm, which becomes -1 rather than -2.
		assertEquals(-1, new Length(-15L, MM).getLong(Units.CM)); // truncated toward zero
		assertEquals(new Length(15L, MM), new Length(1L, Units.CM).add(5L, MM));
		assertEquals(new Length(1L, MM), new Length(1L, Units.CM).subtract(new Length(9L, MM)));
		assertEquals(new Length(5L, MM), new Length(1L, Units.CM).divideBy(2.0));

		// x 1, y 2, width 3 and height 4 at 300 dpi: read at 600 dpi the width doubles to 6, and
		// the height in mm is 4/300 inch times 25.4.
		Area a = new Area(1L, 2L, 3L, 4L, 300);
		assertEquals(2.0, a.getY(300));
		assertEquals(6.0, a.getWidth(600));
		assertEquals(4 * 25.4 / 300, a.getHeight(MM), 1e-9);
		Region r = new Region(1L, 2L, 3L, 4L, 600);
		// The second corner (3, 4) reads back unchanged at the scale it was given in, and IN_600
		// and 600 dpi are the same scale.
		assertEquals(3.0, r.getX2(Units.IN_600));
		assertEquals(4.0, r.getY2(600));
		// 8.5 by 11 inches at 300 dpi is 2550 by 3300 dots.
		assertEquals(new Dimension(8.5, 11.0, Units.IN), new Dimension(2550L, 3300L, 300));
		assertEquals(new Point(11L, 22L, MM), new Point(10L, 20L, MM).add(new Dimension(1L, 2L, MM)));
		assertEquals(new Dimension(4L, 6L, MM), new Dimension(1L, 2L, MM).add(new Dimension(3L, 4L, MM)));
	}

	@Test
	void areaFromRegionInEveryCornerOrder() {
		Area area = new Area(10L, 20L, 30L, 40L, MM);
		// The four ways of giving two opposite corners of the rectangle x 10..40, y 20..60; each
		// must become the Area with origin (10, 20) and size 30 by 40.
		long[][] corners = {{10, 20, 40, 60}, {10, 60, 40, 20}, {40, 20, 10, 60}, {40, 60, 10, 20}};
		for (long[] c : corners) {
			Region r = new Region(c[0], c[1], c[2], c[3], MM);
			assertEquals(area, new Area(r));
			assertEquals(area.getDimension(), r.getDimension());
			// The median is the centre: (10 + 40) / 2 = 25 and (20 + 60) / 2 = 40.
			assertEquals(new Point(25L, 40L, MM), r.getMedian());
			assertTrue(r.isInside(new Point(40L, 20L, MM))); // edges are inside
			assertTrue(r.isInside(new Point(25L, 40L, MM)));
			// One unit past an edge, at x 41 or y 19, is outside.
			assertFalse(r.isInside(new Point(41L, 40L, MM)));
			assertFalse(r.isInside(new Point(25L, 19L, MM)));
		}
		assertEquals(new Region(10L, 20L, 40L, 60L, MM), new Region(area));
		// The far corner counts as inside, just as edges do for regions.
		assertTrue(area.isInside(area.getP2()));
		assertFalse(area.isInside(new Point(9L, 30L, MM)));
		assertFalse(area.isInside(new Point(20L, 61L, MM)));
	}

	@Test
	void movesExtendsAppliesRotatesAndFlipsAreasAndPoints() {
		Area area = new Area(10L, 20L, 30L, 40L, MM);
		Area delta = new Area(1L, 2L, 3L, 4L, MM);
		assertEquals(new Area(11L, 22L, 30L, 40L, MM), area.move(new Point(1L, 2L, MM)));
		assertEquals(new Area(11L, 22L, 30L, 40L, MM), area.move(new Dimension(1L, 2L, MM)));
		// extend adds the origin and the size of delta, while apply moves the origin by delta's
		// origin but takes delta's size as it is.
		assertEquals(new Area(11L, 22L, 33L, 44L, MM), area.extend(delta));
		assertEquals(new Area(11L, 22L, 3L, 4L, MM), area.apply(delta));
		// clockwise with y growing downward: (x, y) turns to (-y, x) around the origin
		assertEquals(new Area(-60L, 10L, 40L, 30L, MM), area.rotate(Point.ZERO, 90));
		// A half turn around the centre (25, 40) maps the rectangle onto itself.
		assertEquals(area, area.rotate(new Point(25L, 40L, MM), 180));

		Point p = new Point(10L, 0L, MM);
		assertEquals(new Point(0L, 10L, MM), p.rotate(Point.ZERO, 90));
		// Around (5, 5) the offset (5, -5) turns into (5, 5), so the point lands on (10, 10).
		assertEquals(new Point(10L, 10L, MM), p.rotate(new Point(5L, 5L, MM), 90));
		assertEquals(new Point(0L, -10L, MM), p.rotate(Point.ZERO, -90));
		// flipX negates y and flipY negates x.
		assertEquals(new Point(10L, -3L, MM), new Point(10L, 3L, MM).flipX());
		assertEquals(new Point(-10L, 3L, MM), new Point(10L, 3L, MM).flipY());
	}

	@Test
	void regionOffsetsTurnWithTheCornerOrder() {
		Region r = new Region(10L, 20L, 40L, 60L, MM);
		Point p = new Point(1L, 2L, MM);
		Area delta = new Area(1L, 2L, 3L, 4L, MM);
		assertEquals(new Region(11L, 22L, 41L, 62L, MM), r.move(p));
		assertEquals(new Region(11L, 22L, 41L, 62L, MM), r.move(new Dimension(1L, 2L, MM)));
		// The first corner moves by (1, 2) and the second by origin plus size, (1 + 3, 2 + 4),
		// giving (44, 66).
		assertEquals(new Region(11L, 22L, 44L, 66L, MM), r.extend(delta));
		// The first corner moves by (1, 2) to (11, 22), and the second is that corner plus the
		// size (3, 4), which is (14, 26).
		assertEquals(new Region(11L, 22L, 14L, 26L, MM), r.apply(delta));
		// a region turned by 90, 180 or 270 degrees has another corner order and takes offsets in its turned frame
		for (int deg = 90; deg < 360; deg += 90) {
			Region turned = r.rotate(Point.ZERO, deg);
			assertEquals(r.move(p).rotate(Point.ZERO, deg), turned.move(p), "move " + deg);
			assertEquals(r.extend(delta).rotate(Point.ZERO, deg), turned.extend(delta), "extend " + deg);
			assertEquals(r.apply(delta).rotate(Point.ZERO, deg), turned.apply(delta), "apply " + deg);
		}
		// Both y values are negated, or both x values, and the corner order is kept.
		assertEquals(new Region(10L, -20L, 40L, -60L, MM), r.flipX());
		assertEquals(new Region(-10L, 20L, -40L, 60L, MM), r.flipY());
	}

	@Test
	void hundredthMillimetresAndSimilarPoints() {
		// 250 hundredths of a millimetre is 2.5 mm, and 1 mm is 100 of them.
		assertEquals(2.5, new Length(250L, Units.HMM).getDouble(MM), 1e-9);
		assertEquals(100, new Length(1L, MM).getLong(Units.HMM));
		assertEquals(Units.TCM, Units.from(360)); // equal dividers: the first declared wins
		// A point 10 internal units off on each axis counts as similar, one 11 units off on y does
		// not, and 100 mm away is far beyond either.
		assertTrue(Point.ZERO.isSimilar(new Point(10L, -10L, Units.INTERNAL)));
		assertFalse(Point.ZERO.isSimilar(new Point(100L, 0L, MM)));
		assertFalse(Point.ZERO.isSimilar(new Point(0L, 11L, Units.INTERNAL)));
	}
}
