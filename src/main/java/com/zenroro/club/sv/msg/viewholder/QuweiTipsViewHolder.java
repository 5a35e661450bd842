/*
 * Renders a centred, avatar-free tip line in a chat, either from the message's local extension map
 * or, when that map is absent, from a fixed HTML prompt. With an extension, the "msg" value is
 * shown as HTML, and a non-empty "uri_type" makes the line open that target with "uri_param"
 * through JumpHelper. Without an extension, a tap asks the adapter's event listener to show the
 * game panel through showQuweiLayout.
 */
package com.zenroro.club.sv.msg.viewholder;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenroro.club.sv.common.helper.JumpHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.xianmoliao.wtmljy.R;

import java.lang.ref.WeakReference;
import java.util.Map;

public class QuweiTipsViewHolder  extends MsgViewHolderBase {

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected int getContentResId() {
        return R.layout.im_msg_quwei_tips_layout;
    }
    private TextView tipsText;

    @Override
    protected void inflateContentView() {
        tipsText = (TextView) view.findViewById(R.id.im_msg_quwei_tips_layout);
    }

    @Override
    protected void bindContentView() {
        Map<String, Object> ext = message.getLocalExtension();
        if(ext != null) {
            String msg = (String) ext.get("msg");
            final String main_type = (String) ext.get("uri_type");
            final String sub_type = (String) ext.get("uri_param");
            if (!TextUtils.isEmpty(msg)) {
                CharSequence charSequence = Html.fromHtml(msg);
                tipsText.setText(charSequence);
            }
            // A click target is set only when uri_type is non-empty; uri_param may be null and is
            // passed on unchanged.
            if (!TextUtils.isEmpty(main_type)) {
                tipsText.setOnClickListener(view ->
                        JumpHelper.openUri(new WeakReference<>(context), main_type, sub_type));

            } else {
                // Clears any listener left from an earlier bind, because this holder's view is
                // reused for other messages.
                tipsText.setOnClickListener(null);
            }
        } else {
            CharSequence charSequence = Html.fromHtml("和Ta聊的开心吗？有几个快速亲近Ta的趣味小游戏，<font color='#ff464a'>点我开玩吧>></font>");
            tipsText.setText(charSequence);
            tipsText.setOnClickListener(view -> getAdapter().getEventListener().showQuweiLayout());
        }
    }
}
