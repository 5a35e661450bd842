/*
 * Lists five permission groups the app uses, showing for each whether it is currently granted, the
 * title of its usage-rules page and a way into system settings. onCreate wires the back button and
 * title, builds the rows once through buildPermissionList, and hands them to PermissionAdapter.
 * Child clicks are routed by view id: the settings control opens this app's system details page,
 * and the rule text opens H5WebViewActivity with that row's url. Grant state is read only while
 * the rows are built in onCreate, and nothing in this class refreshes it when the user comes back
 * from settings.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.adapter.PermissionAdapter;
import com.xianmoliao.wtmljy.R;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeDesActivity extends BaseActivity {
    private PermissionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege_des);

        findViewById(R.id.top_back_img).setOnClickListener(v -> finish());
        ((TextView)findViewById(R.id.top_title)).setText("权限管理");

        RecyclerView privilegeDesList = findViewById(R.id.privilege_des_list);
        // buildPermissionList returns List<PermissionItem>, which Java generics will not accept as
        // List<PermissionInfo>. Copying it into a new ArrayList, whose element type is inferred
        // from the constructor parameter, gives the adapter a list of the interface type.
        adapter = new PermissionAdapter(new ArrayList<>(buildPermissionList(this)));
        privilegeDesList.setAdapter(adapter);
        privilegeDesList.setLayoutManager(new LinearLayoutManager(this));
        // Only the two child ids registered in PermissionAdapter.convert reach this listener. The
        // cast holds because every item in the adapter's list came from buildPermissionList and
        // implements PermissionInfo.
        adapter.setOnItemChildClickListener((quickAdapter, view, position) -> {
            PermissionAdapter.PermissionInfo item = (PermissionAdapter.PermissionInfo) quickAdapter.getItem(position);
            switch (view.getId()){
                case R.id.item_permission_list_setting:
                    openAppSettings();
                    break;
                case R.id.item_permission_list_tv_content:
                    Intent intent = new Intent(this, H5WebViewActivity.class);
                    intent.putExtra("title", "权限管理");
                    // The row's rule-page url travels under the extra key hall_master_data, so
                    // this key must match the one H5WebViewActivity reads.
                    intent.putExtra("hall_master_data", item.getUrl());
                    startActivity(intent);
                    break;
            }

        });

    }

    private void openAppSettings(){
        // The package: scheme points ACTION_APPLICATION_DETAILS_SETTINGS at this app's own entry,
        // where its permissions can be switched on or off.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        startActivity(intent);
    }

    /**
     * Builds one fixed row per group, and the add calls at the end set the display order: phone,
     * location, camera, storage, microphone. Each granted flag comes from
     * AndPermission.hasPermissions at the moment of the call. Location and storage each pass two
     * permissions to a single check, so their row carries one combined result.
     */
    private static List<PermissionItem> buildPermissionList(Context context) {
        List<PermissionItem> list = new ArrayList<>();

        PermissionItem phonePermission = new PermissionItem();
        phonePermission.name = "允许" + "微探觅恋交友" + "APP查看电话信息";
        phonePermission.ruleName = "《电话权限使用规则》";
        phonePermission.granted = com.yanzhenjie.permission.AndPermission.hasPermissions(context, "android.permission.READ_PHONE_STATE");
        phonePermission.type = 1;
        phonePermission.url = "http://news.example/?p=3498";

        PermissionItem locationPermission = new PermissionItem();
        locationPermission.name = "允许" + "微探觅恋交友" + "APP访问位置信息";
        locationPermission.ruleName = "《位置信息使用规则》";
        locationPermission.granted = com.yanzhenjie.permission.AndPermission.hasPermissions(context, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        locationPermission.type = 2;
        locationPermission.url = "http://news.example/?p=3510";

        PermissionItem cameraPermission = new PermissionItem();
        cameraPermission.name = "允许" + "微探觅恋交友" + "APP使用相机功能";
        cameraPermission.ruleName = "《相机权限使用规则》";
        cameraPermission.granted = com.yanzhenjie.permission.AndPermission.hasPermissions(context, "android.permission.CAMERA");
        cameraPermission.type = 3;
        cameraPermission.url = "http://news.example/?p=3512";

        PermissionItem storagePermission = new PermissionItem();
        storagePermission.name = "允许" + "微探觅恋交友" + "APP使用文件存储和访问功能";
        storagePermission.ruleName = "《文件访问和存储使用规则》";
        storagePermission.granted = com.yanzhenjie.permission.AndPermission.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        storagePermission.type = 4;
        storagePermission.url = "http://news.example/?p=3514";

        PermissionItem microphonePermission = new PermissionItem();
        microphonePermission.name = "允许" + "微探觅恋交友" + "APP使用麦克风功能";
        microphonePermission.ruleName = "《麦克风权限使用规则》";
        microphonePermission.granted = com.yanzhenjie.permission.AndPermission.hasPermissions(context, "android.permission.RECORD_AUDIO");
        microphonePermission.type = 5;
        microphonePermission.url = "http://news.example/?p=3516";

        list.add(phonePermission);

        list.add(locationPermission);
        list.add(cameraPermission);
        list.add(storagePermission);
        list.add(microphonePermission);
        return list;
    }

    /**
     * Mutable holder filled field by field inside buildPermissionList. The adapter sees it only
     * through the PermissionInfo getters, so type is set on each row but is not read there.
     */
    public static class PermissionItem implements PermissionAdapter.PermissionInfo {
        private boolean granted;
        private String name;
        private String ruleName;
        private String url;
        private int type;

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getRuleName() {
            return ruleName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isGranted() {
            return granted;
        }
    }
}
