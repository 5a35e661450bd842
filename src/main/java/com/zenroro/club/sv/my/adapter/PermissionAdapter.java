/*
 * Binds each PermissionInfo to the item_permission_list layout: the status label shows one of two
 * fixed texts chosen by isGranted, and the name and rule title fill two text views. The settings
 * control and the rule text are registered as child clicks, which the hosting activity handles
 * through setOnItemChildClickListener.
 */
package com.zenroro.club.sv.my.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.xianmoliao.wtmljy.R;

import java.util.List;

public class PermissionAdapter extends BaseQuickAdapter<PermissionAdapter.PermissionInfo, BaseViewHolder> {

    public PermissionAdapter(List<PermissionInfo> list) {
        super(R.layout.item_permission_list, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionInfo item) {
        helper.setText(R.id.item_permission_list_tv_go, item.isGranted() ? "已开启" : "去设置")
                .setText(R.id.item_permission_list_tv_des, item.getName())
                .setText(R.id.item_permission_list_tv_content, item.getRuleName())
                .addOnClickListener(R.id.item_permission_list_setting, R.id.item_permission_list_tv_content);
    }

    public interface PermissionInfo{
        String getUrl();
        String getRuleName();
        String getName();
        boolean isGranted();
    }
}
