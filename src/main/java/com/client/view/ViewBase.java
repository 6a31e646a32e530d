/*
 * Base tile for device views: an inflated layout with a name, a main icon and optional fault and
 * low-battery marks. A DeviceStatus chooses which stored icon resource is shown. Subclasses pass
 * their own layout to the (Context, int) constructor and implement setBean and getBean. XML
 * inflation goes through the attribute constructor, which uses view_device and reads the name,
 * img, status and fault attributes. The setImgResource_ methods store icon ids that setStatus and
 * setFaultStatus apply, and getIconResource turns resource names into mipmap ids.
 */
package com.client.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvelin.bean.DeviceStatus;
import com.torvelin.client.R;

public abstract class ViewBase extends LinearLayout {

    private static final String tag = "ViewBase";

    protected Object bean;
    protected TextView textName = null;
    protected ImageView img_Icon = null;
    protected ImageView img_Fault = null;
    protected ImageView img_LowBattery = null;
    private String name;
    private Drawable img;
    private boolean isFault;
    /**
     * Only -1 has an effect, selecting the small text size in setSizeType; other values are only
     * stored.
     */
    private int sizeType = 0;

    private DeviceStatus status = DeviceStatus.Open;
    /**
     * 0 means no icon is set; every check uses > 0, so a state without an icon leaves the current
     * image in place.
     */
    private int iconOpen = 0;
    private int iconClose = 0;
    private int iconAlarm = 0;
    private int iconFault = 0;
    private int iconPause = 0;

    protected Context context;

    public ViewBase(Context context) {
        // Both chained constructors end in the attribute constructor, so a null attrs reads every
        // attribute default.
        this(context, null);
    }

    public ViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewBase(Context context, int layoutID) {
        super(context);
        this.context = context;
        // Only this constructor makes the tile focusable and sets the selector background; the
        // attribute constructor leaves both unset.
        setFocusable(true);
        setBackgroundResource(R.drawable.border_state_selector);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutID, this);
        textName = (TextView) findViewById(R.id.id_name);
        img_Fault = (ImageView) findViewById(R.id.id_icon_fault);
        img_Icon = (ImageView) findViewById(R.id.id_img);
        img_LowBattery = (ImageView) findViewById(R.id.id_icon_low);
        // The marks start hidden, and the null checks let layouts leave them out.
        if(img_Fault!=null) img_Fault.setVisibility(INVISIBLE);
        if (img_LowBattery != null) img_LowBattery.setVisibility(INVISIBLE);
    }

    /**
     * Constructor, for common use.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Always inflates view_device, whatever the subclass.
        LayoutInflater.from(getContext()).inflate(R.layout.view_device, this);
        textName = (TextView) findViewById(R.id.id_name);
        img_Fault = (ImageView) findViewById(R.id.id_icon_fault);
        img_Icon = (ImageView) findViewById(R.id.id_img);
        img_LowBattery = (ImageView) findViewById(R.id.id_icon_low);
        if(img_Fault!=null) img_Fault.setVisibility(INVISIBLE);
        if(img_LowBattery!=null) img_LowBattery.setVisibility(INVISIBLE);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ViewBase_Attrs);
        name = a.getString(R.styleable.ViewBase_Attrs_name);
        img = a.getDrawable(R.styleable.ViewBase_Attrs_img);
        // The status attribute is an ordinal into DeviceStatus.values(), defaulting to the second
        // constant. An out-of-range value throws ArrayIndexOutOfBoundsException.
        status = DeviceStatus.values()[a.getInt(R.styleable.ViewBase_Attrs_status,1)];
        isFault = a.getBoolean(R.styleable.ViewBase_Attrs_fault, false);
        a.recycle();

        // No null checks here, so the layout must contain id_name and id_img.
        textName.setText(name);
        img_Icon.setImageDrawable(img);
        // The fault attribute only shows the mark; status is not switched to Fault.
        if (img_Fault != null) img_Fault.setVisibility(isFault ? VISIBLE : INVISIBLE);
    }

    public void setBackgroundColor(String color) {
        View view = findViewById(R.id.id_father);
        // Needs an id_father view in the layout; Color.parseColor accepts strings such as
        // "#FF0000" and throws IllegalArgumentException for unknown ones.
        view.setBackgroundColor(Color.parseColor(color));
    }

    public void setImgResource_Open(int resourceID){
        iconOpen = resourceID;
        // The open icon is shown at once whatever the current status; the other setters only store
        // their id until setStatus or setFaultStatus uses it.
        if(iconOpen>0){
            img_Icon.setImageResource(iconOpen);
        }
    }

    public void setImgResource_Close(int resourceID){
        iconClose = resourceID;
    }

    public void setImgResource_Pause(int resourceID){
        iconPause = resourceID;
    }

    public void setImgResource_Alarm(int resourceID){
        iconAlarm = resourceID;
    }

    public void setImgResource_LowBattery(int resourceID){
        if(img_LowBattery!=null){
            img_LowBattery.setImageResource(resourceID);
        }
    }

    public void setImgResource_Fault(int resourceID){
        iconFault = resourceID;
    }


    public DeviceStatus getStatus() {
        return status;
    }

    public void setStatus(DeviceStatus status){
        // Leaving Fault hides the fault mark; this test must run before the assignment below
        // because it reads the old status.
        if (this.status == DeviceStatus.Fault && status != DeviceStatus.Fault) {//解除故障状态
            setFaultStatus(false);
        }

        this.status = status;

        // The new status is already stored even when there is no icon view to update.
        if (img_Icon == null) {
            Log.e(tag, "设备图标 == null");
            return;
        }

        switch (status){
            case Open:
                if (iconOpen > 0) img_Icon.setImageResource(iconOpen);
                break;
            case Close:
                if (iconClose > 0) img_Icon.setImageResource(iconClose);
                break;
            case Alarm:
                if (iconAlarm > 0) img_Icon.setImageResource(iconAlarm);
                break;
            case Pause:
                if(iconPause > 0) img_Icon.setImageResource(iconPause);
                break;
            // Fault and any other state show the close icon, falling back to the open icon;
            // iconFault is applied only by setFaultStatus.
            case Fault:
            default:
                if (iconClose > 0) img_Icon.setImageResource(iconClose);
                else if(iconOpen > 0) img_Icon.setImageResource(iconOpen);
                break;
        }
    }

    public void setFaultStatus(boolean isFault) {
        if (img_Fault == null) {
            Log.e(tag, "故障图标 == null");
        } else {
            if (isFault) {
                 // Sets status directly, bypassing setStatus; clearing with false hides the mark
                 // but leaves status unchanged.
                 status = DeviceStatus.Fault;
                //显示叹号图标
                 img_Fault.setVisibility(VISIBLE);
                 // Raises the mark above its siblings so the icon does not cover it.
                 img_Fault.bringToFront();
                //显示故障对应的设备图标
                 if(img_Icon != null){
                     if(iconFault > 0){
                         img_Icon.setImageResource(iconFault);
                     }else if(iconClose > 0){
                         img_Icon.setImageResource(iconClose);//故障状态默认显示关闭的图标
                     }
                 }
            } else {
                 // GONE removes the mark from layout, while the constructors hide it with
                 // INVISIBLE, which keeps its space.
                 img_Fault.setVisibility(GONE);
            }
        }
    }

    public void setLowBattery(boolean isLow) {
        if (img_LowBattery == null) {
            Log.e(tag, "低电量图标 == null");
        } else {
            if (isLow) {
                //显示低电量图标
                img_LowBattery.setVisibility(VISIBLE);
            } else {
                img_LowBattery.setVisibility(GONE);
            }
        }
    }

    public String getName() {
        // Reads the displayed text, not the name field that the attribute constructor filled.
        return textName.getText().toString();
    }

    public void setName(String name) {
        textName.setText(name);
    }

    public int getIconResource(String strID, int status){
        int rId = 0;
        // Null, empty or blank names return 0, as does getIdentifier when no resource matches.
        if(!TextUtils.isEmpty(strID)&&!TextUtils.isEmpty(strID.trim())){
            // The suffix is "_" plus the status, e.g. status 1 gives "_1", and "lamp_0.png" (10
            // characters) becomes "lamp_1"; names already ending in the suffix, or of 6 characters
            // or fewer, are looked up unchanged.
            String newID = String.format("_%d", status);
            // replace the last 6 characters with the state suffix
            if(!strID.endsWith(newID)&& strID.length()>6){
                strID = strID.substring(0, strID.length()-6).concat(newID);
            }
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Looks up the name as a mipmap resource in the app's own package.
            rId = getResources().getIdentifier(strID, "mipmap", appInfo.packageName);
        }
        return rId;
    }

    public int getIconResource(String strID){
        int rId = 0;
        if(!TextUtils.isEmpty(strID)&&!TextUtils.isEmpty(strID.trim())){
            // strip the file extension
            int dotIndex = strID.lastIndexOf(".");
            // Drops everything from the last dot on, e.g. "lamp.png" becomes "lamp"; names of 4
            // characters or fewer keep their dot.
            if(strID.length()>4 && dotIndex >= 0){
                strID = strID.substring(0,dotIndex);
            }
            ApplicationInfo appInfo = context.getApplicationInfo();
            rId = getResources().getIdentifier(strID, "mipmap", appInfo.packageName);
        }
        return rId;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
        if(sizeType == -1){
            Resources r = getResources();
            // getDimension returns pixels, hence COMPLEX_UNIT_PX; no other sizeType restores the
            // original size.
            textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimension(R.dimen.ViewBase_Text_size_small));
        }
    }

    public abstract void setBean(Object bean);

    public abstract Object getBean();

    @Override
    public String toString() {
        // E.g. "id=100007  name=TV, type=ViewAppliances".
        return String.format("id=%d  name=%s, type=%s", getId(), getName(), getClass().getSimpleName());
    }
}
