package com.a;

import android.view.View;

import com.h.Log;

/**
 * Bound to one row position. It reads adapter.listener at click time, so a listener set after the row was
 * built is still reached.
 */
final class ChatItemClickListener implements View.OnClickListener {
        private final int position ;
        final  ChatAdapter adapter;
        ChatItemClickListener(ChatAdapter adapter,int position){
                this.adapter = adapter;
                this.position = position;
        }
        @Override
        public final void onClick(View v) {
                Log.debug("position=" + position);
                adapter.listener.onItemChosen(position);
                
        }
}
