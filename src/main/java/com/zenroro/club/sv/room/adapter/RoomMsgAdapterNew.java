/*
 * Renders live-room chat messages into a NetTextView in each row, choosing how to compose the text
 * from the message's RoomMsgType. The constructor registers two row layouts for item types 0 and 1
 * and keeps the context, its Resources and a c_2 listener that is handed to each b_2 span created
 * here. Speaker-style messages go through buildMessageSpan, which adds honor icons and level
 * badges from buildLevelBadge, colors the nickname, picks a background and stores speaker tags on
 * the view. Other types assemble an a_2 directly, and some write a fixed marker string into the
 * uid tag.
 */
package com.zenroro.club.sv.room.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import c.a.a.a_2;
import c.a.a.b.c_2;
import c.a.a.c.b_2;
import c.a.a.c.d_2;
import c.a.a.c.g_2;

import cn.iwgang.simplifyspan.view.NetTextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.common.utils.ExceptionReporter;
import com.zenroro.club.sv.msg.type.RoomMsgType;
import com.zenroro.club.sv.net.api.ApiUrls;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.util.UiHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

import java.util.List;

public class RoomMsgAdapterNew extends BaseMultiItemQuickAdapter<RoomMsgBean, BaseViewHolder> {
    private Context context;

    private Resources resources;

    private c_2 listener;

    public RoomMsgAdapterNew(Context context, List<RoomMsgBean> data, c_2 listener) {
        super(data);
        // Only item types 0 and 1 have layouts, so each RoomMsgBean must report one of these as
        // its item type for BaseMultiItemQuickAdapter to inflate a row.
        addItemType(0, R.layout.room_msg_item);
        addItemType(1, R.layout.room_msg_item_red_bg);
        this.context = context;
        resources = context.getResources();
        this.listener = listener;
    }

    public int getCount() {
        return getItemCount();
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomMsgBean item) {
        // One try covers the whole bind, so a malformed bean is reported to ExceptionReporter
        // instead of crashing the list; for example, a bad color string makes Color.parseColor
        // throw. The view then keeps whatever text and tags were applied before the failure.
        try {
            NetTextView msgTv = helper.getView(R.id.room_msg_item_text);
            a_2 builder = null;
            // Branches are tested in order and each type lands in exactly one. The speaker-style
            // branches reuse buildMessageSpan and differ only in body text and color; win and
            // follow, for example, use fixed text drawn in 0xFF98ECD6.
            if (item.getType() == RoomMsgType.Normal||item.getType() == RoomMsgType.Danmu) {
                builder = buildMessageSpan(msgTv, item, item.getMsg(), 0xffffffff);
            }else if(item.getType() == RoomMsgType.Win) {//中奖消息
                builder = buildMessageSpan(msgTv, item, "中奖啦！" + UiHelper.formatCoin(item.getWinCoin()) + "能量已入账！", 0xFF98ECD6);
            }else if(item.getType() == RoomMsgType.Follow){//关注主播
                builder = buildMessageSpan(msgTv, item, "关注了主播", 0xFF98ECD6);
            }else if(item.getType() == RoomMsgType.System || item.getType() == RoomMsgType.Master || item.getType() == RoomMsgType.InRoom){
                //普通系统消息
                builder = new a_2();
                // 发言人
                g_2 um = new g_2(item.getNickname() + ": ", 0xFFF8D996);
                builder.a(um);
                //内容
                g_2 msgP = new g_2(item.getMsg(), 0xFFF8D996);
                builder.a(msgP);
                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            }else if (item.getType() == RoomMsgType.SystemNoble) {
                // Falls back to the same grey as buildMessageSpan when the bean has no nickname
                // color.
                int nicknameColor = TextUtils.isEmpty(item.getNicknameColor()) ? 0xFFC0C0C0 : Color.parseColor(item.getNicknameColor());
                builder = new a_2();
                g_2 um = new g_2("系统消息: ", 0xFFF8D996);
                builder.a(um);
                g_2 msgP = new g_2(item.getRoom().getTitle(), 0xFFF8D996);
                builder.a(msgP);
                // 发言人
                g_2 um1 = new g_2(item.getNickname(), nicknameColor);
                um1.a(new b_2(msgTv, listener));
                builder.a(um1);
                msgTv.setTag(R.id.span_tag_uid, item.getUid());
                msgTv.setTag(R.id.span_tag_mystery, item.getMystery());
                msgTv.setTag(R.id.span_tag_nickname, item.getNickname());
                //内容
                g_2 msgP1 = new g_2(item.getMsg(), 0xFFF8D996);
                builder.a(msgP1);
                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            } else if(item.getType() == RoomMsgType.PKMsg) {
                builder = new a_2();
                //内容
                g_2 msgP = new g_2(item.getMsg(), 0xFFF8D996);
                builder.a(msgP);
                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            }else if (item.getType() == RoomMsgType.Gift) {
                builder = buildMessageSpan(msgTv, item, item.getMsg(), 0xFFF8D996);
                // The gift icon is loaded from the URL for the gift id, sized 20dp by 20dp, and
                // appended after the speaker and the text.
                c.a.a.c.e_2 imageSpan = new c.a.a.c.e_2(msgTv, ApiUrls.getGiftIconUrl(item.getGiftId()), ScreenUtil.dip2px(20), ScreenUtil.dip2px(20));
                imageSpan.b(ScreenUtil.dip2px(2));
                imageSpan.a(2);
                builder.a(imageSpan);
            }else if (item.getType() == RoomMsgType.Thumbsup) {
                builder = buildMessageSpan(msgTv, item, "我点亮了", 0xFF98ECD6);
                c.a.a.c.c_2 imageSpan = new c.a.a.c.c_2(context, UiHelper.getScaledBitmap(resources, R.drawable.room_like_icon, ScreenUtil.dip2px(10), ScreenUtil.dip2px(10)), ScreenUtil.dip2px(10), ScreenUtil.dip2px(10));
                imageSpan.b(ScreenUtil.dip2px(2));
                imageSpan.a(2);
                builder.a(imageSpan);
            }else if (item.getType() == RoomMsgType.WheelSurfAward) {

                builder = new a_2();
                // 内容
                g_2 um = new g_2(item.getMsg(), 0xFFF8D996);
                um.a(msgTv, 2);
                um.a(new b_2(msgTv, listener));
                builder.a(um);

                c.a.a.c.c_2 imageSpan = new c.a.a.c.c_2(context, UiHelper.getScaledBitmap(resources, R.drawable.room_msg_item_to_award, ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15)), ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15));
                imageSpan.a(2);
                imageSpan.b(ScreenUtil.dip2px(2));
                builder.a(imageSpan);
                // The uid tag holds a fixed marker string here rather than a user id, as in the
                // PK, share and fallback branches. Any reader of span_tag_uid must therefore tell
                // these markers apart from real uids.
                msgTv.setTag(R.id.span_tag_uid, "unit_wheel_surf_award");
                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            }else if (item.getType() == RoomMsgType.PKStart) {
                builder = new a_2();
                // 内容
                g_2 um = new g_2(item.getMsg(), 0xFFF8D996);
                um.a(new b_2(msgTv, listener));
                builder.a(um);

                c.a.a.c.c_2 imageSpan = new c.a.a.c.c_2(context, UiHelper.getScaledBitmap(resources, R.drawable.room_msg_item_to_pk, ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15)), ScreenUtil.dip2px(40.5f), ScreenUtil.dip2px(15));
                imageSpan.a(2);
                imageSpan.b(ScreenUtil.dip2px(2));
                builder.a(imageSpan);
                msgTv.setTag(R.id.span_tag_uid, "unit_pk_intro");
                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            }else if (item.getType() == RoomMsgType.Share) {
                builder = new a_2();
                // 内容
                g_2 um = new g_2(item.getNickname() + "  分享了直播间成功助力主播，还有机会赢取6万元奖励 >", 0xFFFFFFFF);
                um.a(new b_2(msgTv, listener));
                builder.a(um);

                msgTv.setTag(R.id.span_tag_uid, "unit_share");
                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            } else {
                builder = new a_2();
                // 内容
                g_2 um = new g_2(item.getMsg(), 0xFFFFFFFF);
                um.a(new b_2(msgTv, listener));
                builder.a(um);

                // In the fallback branch only these two types carry a tag; the others clear it.
                if(item.getType() == RoomMsgType.RedBagSended)
                    msgTv.setTag(R.id.span_tag_uid, "unit_red_bag_get");
                else if(item.getType() == RoomMsgType.WheelSurfBao)
                    msgTv.setTag(R.id.span_tag_uid, "unit_wheel_surf_bao");
                else
                    msgTv.setTag(R.id.span_tag_uid, null);

                msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);
            }
            // Each branch assigns builder, and its a() result becomes the view's text.
            if (builder != null)
                msgTv.setText(builder.a());
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }

    /**
     * 构造聊天信息的spannable
     *
     * @param msgTv
     * @param item
     * @param msg
     * @param color
     */
    private a_2 buildMessageSpan(NetTextView msgTv, RoomMsgBean item,String msg, int color) {
        a_2 builder = new a_2();
        // Honor icons are always 12.5dp tall, with width scaled from a base height of 30. A honor
        // whose getWidth() is 60 is drawn 60 × 12.5 / 30 = 25dp wide. A null or empty honor list
        // adds nothing.
        if (item.getHonor() != null && item.getHonor().size() > 0) {
            for (HonorRoom honorRoom : item.getHonor()) {
                c.a.a.c.e_2 honorSpan = new c.a.a.c.e_2(msgTv, ApiUrls.getIconUrl("user", honorRoom.getHid()),
                        ScreenUtil.dip2px(honorRoom.getWidth() * 12.5f / 30), ScreenUtil.dip2px(12.5f));
                honorSpan.a(2);
                honorSpan.c(ScreenUtil.dip2px(4));
                honorSpan.a(2);
                builder.a(honorSpan);
            }
        }

        // Grey 0xFFC0C0C0 is used when the bean gives no color. A non-empty value must be in a
        // form Color.parseColor accepts, such as #RRGGBB.
        int nicknameColor = 0xFFC0C0C0;
        if (!TextUtils.isEmpty(item.getNicknameColor())) {
            nicknameColor = Color.parseColor(item.getNicknameColor());
        }
        // noneSpecified records that no room background was picked. A mystery speaker, whose
        // getMystery() is 1, gets no badges and no room styling, only the default background.
        boolean noneSpecified = false;
        if (item.getMystery() == 1) {
            noneSpecified = true;
        } else {
            d_2 span = buildLevelBadge(1, item.getCostlevel());
            builder.a(span);

            // Speakers with sex 2 get a second badge of type 2, built from getRcostlevel, placed
            // after the type 1 badge built from getCostlevel.
            if (item.getSex() == 2) {
                d_2 span2 = buildLevelBadge(2, item.getRcostlevel());
                builder.a(span2);
            }

            if (item.getRoom() != null) {
                HonorRoom honorRoom = item.getRoom();
                // Room honor id 3016 forces the grey nickname, overriding the bean's color, and
                // uses background bg2. Id 3015 keeps the color and uses bg1. Any other id, or a
                // missing room, falls back to bg0.
                if(honorRoom.getHid()==3016){
                    nicknameColor = 0xFFC0C0C0;
                    msgTv.setBackgroundResource(R.drawable.room_msg_item_bg2);
                } else if(honorRoom.getHid()==3015){
                    msgTv.setBackgroundResource(R.drawable.room_msg_item_bg1);
                }else
                    noneSpecified = true;
            } else
                noneSpecified = true;
        }

        // Setting bg0 explicitly matters because rows are recycled, and this view may still carry
        // bg1 or bg2 from an earlier message.
        if (noneSpecified)
            msgTv.setBackgroundResource(R.drawable.room_msg_item_bg0);

        // 发言人
        g_2 um = new g_2(item.getNickname() + ": ", nicknameColor);
        um.a(msgTv, 2);
        b_2 userIdSpan = new b_2(msgTv, listener);
        userIdSpan.a("贵族");
        um.a(userIdSpan);
        builder.a(um);
        //内容
        g_2 msgP = new g_2(msg, color);
        msgP.a(msgTv, 2);
        builder.a(msgP);
        // Overwrites the speaker tags on every bind, so a recycled view never reports the uid,
        // mystery flag or nickname of the message it showed before.
        msgTv.setTag(R.id.span_tag_uid, item.getUid());
        msgTv.setTag(R.id.span_tag_mystery, item.getMystery());
        msgTv.setTag(R.id.span_tag_nickname, item.getNickname());
        // Text is set here and set again by convert from the returned a_2.
        msgTv.setText(builder.a());

        return builder;
    }

    private d_2 buildLevelBadge(int type, int level) {
        String msg = "";
        // Levels below 10 get one leading space, so a level of 7 becomes " 7" while 12 stays "12",
        // giving one- and two-digit levels two characters each.
        if (level < 10) {
            msg = " " + level;
        } else {
            msg = level + "";
        }
        // White 8sp text is drawn over the icon from UiHelper.getLevelIconRes for this type and
        // level, scaled to 26dp by 12.5dp.
        d_2 span = new d_2(msg, 0xFFFFFFFF, ScreenUtil.sp2px(8),
                UiHelper.getScaledBitmap(resources, UiHelper.getLevelIconRes(type, level), ScreenUtil.dip2px(26), ScreenUtil.dip2px(12.5f)));
        span.x();
        span.a(2);
        span.a(ScreenUtil.dip2px(26), ScreenUtil.dip2px(12.5f));
        span.c(ScreenUtil.dip2px(13));
        span.b(ScreenUtil.dip2px(4));
        span.a(2);
        return span;
    }
}
