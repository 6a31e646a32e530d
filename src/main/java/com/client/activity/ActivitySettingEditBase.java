package com.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.client.R;

/**
 * 设置编辑界面：标题栏（"Title"、"Icon"、返回按钮）下显示 "Fragment"。
 * The hosted FragmentSet* pages draw no title bar of their own, and cap their root ScrollView
 * to the height of R.id.autofitScrollViewUsed, the area below the title bar.
 */
public class ActivitySettingEditBase extends ActivityFrame {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResource = R.layout.activity_setting_edit_base;
        super.onCreate(savedInstanceState);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra("Title"));

        // "Icon" comes only from the direct intents (FragmentSetting, FragmentSettingList);
        // ActivityFrame.startActivity passes none.
        ImageView imgIcon = (ImageView) findViewById(R.id.img_icon);
        imgIcon.setImageResource(getIntent().getIntExtra("Icon", R.mipmap.logo));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
