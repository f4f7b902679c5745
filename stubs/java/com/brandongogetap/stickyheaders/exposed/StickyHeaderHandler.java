// Stand-in for StickyHeaders' com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler (not served by any
// registry): gives the items whose positions match the adapter's.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
