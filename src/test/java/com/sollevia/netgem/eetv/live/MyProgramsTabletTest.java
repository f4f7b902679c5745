package com.sollevia.netgem.eetv.live;

import org.robolectric.annotation.Config;

/** Job 3 on the tablet (MyProgramsTabletFragment, SeriesCardTabletFragment). */
@Config(qualifiers = "sw720dp-land")
public class MyProgramsTabletTest extends MyProgramsTest {
}
