// Stand-in for StickyHeaders' com.brandongogetap.stickyheaders.exposed.StickyHeader (not served by any
// registry): marks an adapter data item as a header that sticks.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
