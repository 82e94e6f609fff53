/*
 * Click listener holding the BlockView it was built with; its onClick has an empty body, so a
 * click changes nothing.
 */
package com.evvirio.gd145.utils;

import android.view.View;

import com.evvirio.gd145.views.BlockView;

public class MyLovelyOnClickListener implements View.OnClickListener {

    BlockView blockView;

    //constructor
    public MyLovelyOnClickListener(BlockView blockView){
        this.blockView = blockView;
    }

    @Override
    public void onClick(View v) {
    }
}
