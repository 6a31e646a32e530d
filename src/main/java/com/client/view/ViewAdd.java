/*
 * Tile built from the view_add layout that carries no bean: setBean ignores its argument and
 * getBean returns null.
 */
package com.client.view;

import android.content.Context;

import com.torvelin.client.R;

public class ViewAdd extends ViewBase {
    
    public ViewAdd(Context context) {
        super(context, R.layout.view_add);
    }
       
    @Override
    public void setBean(Object bean) {
        
    }

    @Override
    public Object getBean() {
        return null;
    }
   
}
