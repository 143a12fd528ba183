/*
 * Callback for row taps, giving the row position and the tapped view's id.
 */
package com.dallara.atp.adatper;

public interface OnItemClickListener {
	public void onItemClick(int position,int id);
}
