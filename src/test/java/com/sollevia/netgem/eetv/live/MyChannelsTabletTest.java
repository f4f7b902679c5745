package com.sollevia.netgem.eetv.live;

import org.robolectric.annotation.Config;

/** Job 2 on the tablet (MyChannelsTabletFragment). */
@Config(qualifiers = "sw720dp-land")
public class MyChannelsTabletTest extends MyChannelsTest {
}
