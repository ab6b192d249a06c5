/*
 * Caches a room cell's three text views in the cell's tag, so RoomAdapter skips the lookups on
 * reuse.
 */
package com.a;

import android.widget.TextView;

/**
 * 房间列表的ViewHolder
 */
final class RoomViewHolder {
	TextView nameView;
	TextView onlineView;
	TextView enterView;
}
