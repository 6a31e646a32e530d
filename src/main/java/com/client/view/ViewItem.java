/*
 * A generic tile that keeps any bean without reading it; when given a small size, it also shrinks
 * its name text.
 */
package com.client.view;

import android.content.Context;
import android.util.TypedValue;

import com.torvelin.client.R;

public class ViewItem extends ViewBase {
    public ViewItem(Context context) {
        super(context, R.layout.view_item);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        // Nothing is read from the bean, so the id, name and icon stay as the layout defines them.
        this.bean = bean;
    }

    @Override
    public void setSizeType(int sizeType) {
        super.setSizeType(sizeType);
        // Only negative size types change the text size; other values leave it as it is.
        if (sizeType < 0)
            textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ViewBase_Text_size_small));
    }
}
