// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (not served): describes
// an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay getOverlay();
}
