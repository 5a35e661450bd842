/*
 * Draws a sweet-circle comment message as a fixed-width bubble. The base class binds the shared
 * parts first; this holder then sizes the bubble, fills a preview card for the commented dynamic
 * and sets a caption that only the sender's copy shows. Tapping the card opens that dynamic's
 * detail in SweetCircleListActivity, and bindTextContent converts emoji codes and colours the
 * comment text by direction.
 */
package com.zenroro.club.sv.msg.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.msg.MsgHelper;
import com.zenroro.club.sv.msg.session.attachment.SweetCircleCommentAttachment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.utils.AppUtils;
import com.zenroro.club.sv.utils.DisplayInfo;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

public class SweetCircleCommentViewHolder extends SweetCircleViewHolderBase {
    @Override
    protected int getContentResId() {
        return R.layout.msg_item_sweet_circle_comment;
    }
    private ImageView playImg,giftImg;
    private View giftTop;
    private TextView contentText;
    private TextView tipsText;
    @Override
    protected void inflateContentView() {
        super.inflateContentView();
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
        // The bubble width is the screen width minus an avatar plus 12dp on each side, and the
        // card is that width less both head margins. For example, a 1080px screen, a 120px avatar
        // and 12dp = 36px at density 3 give 1080 - 2 * 156 = 768px.
        int bubbleWidth = (int)((DisplayInfo.screenWidth - ( res.getDimension(R.dimen.avatar_size_in_session) + ScreenUtil.dip2px(12))*2));
        bubbleLayout.getLayoutParams().width = bubbleWidth;
        ((FrameLayout.LayoutParams)giftTop.getLayoutParams()).width = (int)(bubbleWidth - 2 * res.getDimension(R.dimen.bubble_head_margin_horizontal));

        SweetCircleCommentAttachment sweetCircleAttachment = (SweetCircleCommentAttachment)
                message.getAttachment();
        // Without an attachment or dynamic only the card is hidden; the caption below is still
        // set.
        if(sweetCircleAttachment != null && sweetCircleAttachment.getDynamic() != null) {
            final SweetCircleDynamic dynamic = sweetCircleAttachment.getDynamic();
            giftTop.setVisibility(View.VISIBLE);
            String imgUrl = null;
            // An empty type marks a picture post, and its first image becomes the preview. Any
            // other type, or a picture post without images, falls back to the video poster and
            // shows the play overlay. With neither, imgUrl stays null and is passed to
            // displayImage together with the placeholder.
            if(dynamic.getType().equals("") && dynamic.getImgs() != null && dynamic
                    .getImgs().size() > 0) {
                playImg.setVisibility(View.GONE);
                imgUrl = dynamic.getImgs().get(0).getUrl();
            } else if(dynamic.getVideo() != null) {
                playImg.setVisibility(View.VISIBLE);
                imgUrl = dynamic.getVideo().getPost();
            }
            AppUtils.displayImage(MsgHelper.getContext(),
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
        } else {
            giftTop.setVisibility(View.GONE);
        }

        // Received comments get an empty caption; only the sender's copy shows the fixed line.
        if(isReceivedMessage()) {
            tipsText.setText("");
        } else {
            tipsText.setText("我喜欢你的动态，评论了你");
        }
    }

    @Override
    protected void bindTextContent(BQMMContent content) {
        // Joins the content pieces into one string, and MoonUtil turns emoji codes in it into
        // bottom-aligned image spans. LinkMovementMethod lets link spans take taps, and the text
        // is black on received bubbles and white on sent ones.
        String text = joinContentArray(content.getContentArray());
        MoonUtil.identifyFaceExpression(MsgHelper.getContext(), textView, text, ImageSpan.ALIGN_BOTTOM);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
    }
}
