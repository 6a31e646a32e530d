/*
 * Device tile for an Appliance bean. setBean stores the bean and sets the view id, name and type
 * icon. It then shows the tile as open, with the fault mark if the appliance is in Fault. Any
 * other bean type is ignored, and the previous bean stays.
 */
package com.client.view;

import android.content.Context;

import com.torvelin.bean.Appliance;
import com.torvelin.bean.DeviceStatus;
import com.torvelin.client.R;

public class ViewAppliances extends ViewBase {

    public ViewAppliances(Context context){
        super(context, R.layout.view_device);
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public void setBean(Object bean) {
        if(bean instanceof Appliance){
            this.bean = bean;
            Appliance mAppliance = (Appliance)bean;
            // Offsets the id, e.g. appliance 7 becomes view id 100007, keeping appliance tiles
            // above ids under 100000.
            setId(100000 + mAppliance.getId());  //ID从10W开始
            setName(mAppliance.getName());
            // Types other than TV and AirConditioning set no open icon, so the layout's own image
            // stays.
            switch (mAppliance.getAppliancesType()) {
                case TV:
                    setImgResource_Open(R.mipmap.icon_tv);
                    break;
                case AirConditioning:
                    setImgResource_Open(R.mipmap.icon_condition);
                    break;
            }
            // setStatus must come first: setFaultStatus(true) then switches status to Fault and
            // shows the mark, while false hides the mark and leaves status Open.
            setStatus(DeviceStatus.Open);   //状态设备为打开状态
            setFaultStatus(mAppliance.getStatus() == DeviceStatus.Fault); //是否在故障状态
        }
    }
}
