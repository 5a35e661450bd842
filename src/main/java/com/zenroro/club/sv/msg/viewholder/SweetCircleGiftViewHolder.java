/*
 * Draws a sweet-circle gift message around a preview card of the dynamic the gift was sent for, on
 * top of the content the base class binds. The width comes from the screen size. The card shows
 * the first picture of a plain picture post, or a video poster with a play icon, and tapping it
 * opens that dynamic's detail in SweetCircleListActivity. The sender's copy also gets a fixed
 * caption.
 */
package com.zenroro.club.sv.msg.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.msg.MsgHelper;
import com.zenroro.club.sv.msg.session.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.utils.DisplayInfo;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

public class SweetCircleGiftViewHolder extends SweetCircleGiftBaseViewHolder {
    @Override
    protected int getContentResId() {
        return R.layout.msg_item_sweet_circle_gift;
    }
    private View giftParent,giftTop;
    private ImageView giftImg;
    private TextView contentText;
    private ImageView playImg;
    private TextView tipsText;

    @Override
    protected void inflateContentView() {
        super.inflateContentView();
        giftParent = view.findViewById(R.id.msg_item_sweet_circle_gift_parent);
        playImg = (ImageView) view.findViewById(R.id.message_item_sweet_circle_gift_top_play_img);
        giftTop = view.findViewById(R.id.message_item_sweet_circle_gift_top);
        giftImg = (ImageView) view.findViewById(R.id.message_item_sweet_circle_gift_top_img);
        contentText = (TextView) view.findViewById(R.id.message_item_sweet_circle_gift_top_content);
        tipsText = (TextView) view.findViewById(R.id.msg_item_sweet_circle_tips);
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();

        Resources res = context.getResources();
        // Unlike the comment bubble, the head margin sits inside the doubled side term, and the
        // card takes the full width. For example, a 1080px screen, a 120px avatar, a 30px margin
        // and 12dp = 36px give 1080 - 2 * 186 = 708px.
        int bubbleWidth = (int)((DisplayInfo.screenWidth - ( res.getDimension(R.dimen.avatar_size_in_session) + res
                .getDimension(R.dimen.bubble_head_margin_horizontal) + ScreenUtil.dip2px(12))*2));
        giftParent.getLayoutParams().width = bubbleWidth;

        ((FrameLayout.LayoutParams)giftTop.getLayoutParams()).width = bubbleWidth;

        SweetCircleGiftAttachment sweetCircleAttachment = (SweetCircleGiftAttachment)
                message.getAttachment();
        // Without an attachment or dynamic only the card is hidden, and the caption is not touched
        // in that branch.
        if(sweetCircleAttachment != null && sweetCircleAttachment.getDynamic() != null) {
            final SweetCircleDynamic dynamic = sweetCircleAttachment.getDynamic();
            giftTop.setVisibility(View.VISIBLE);
            String imgUrl = null;
            // An empty type with at least one image uses that image and hides the play overlay.
            // Otherwise the video poster is used and the overlay is shown. With neither, imgUrl
            // stays null and reaches loadImage together with the placeholder.
            if(dynamic.getType().equals("") && dynamic.getImgs() != null && dynamic
                    .getImgs().size() > 0) {
                playImg.setVisibility(View.GONE);
                imgUrl = dynamic.getImgs().get(0).getUrl();
            } else if(dynamic.getVideo() != null) {
                playImg.setVisibility(View.VISIBLE);
                imgUrl = dynamic.getVideo().getPost();
            }
            AppUtils.loadImage(MsgHelper.getContext(),
                    imgUrl, R.drawable.default_img_bg, giftImg);
            contentText.setText(sweetCircleAttachment.getDynamic().getContent());
            // The click uses the dynamic captured at bind time and opens the detail screen with
            // isDetail true and its dynamic_id.
            giftTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SweetCircleListActivity.class);
                    intent.putExtra("isDetail", true);
                    intent.putExtra("dynamic_id",dynamic.getDynamic_id());
                    context.startActivity(intent);
                }
            });
            giftTop.setOnLongClickListener(longClickListener);

            // Received gifts get an empty caption, so a reused view does not keep the sender's
            // line.
            if(isReceivedMessage()) {
                tipsText.setText("");
            } else {
                tipsText.setText("我喜欢你的动态，送你个礼物");
            }
        } else {
            giftTop.setVisibility(View.GONE);
        }
    }
}
