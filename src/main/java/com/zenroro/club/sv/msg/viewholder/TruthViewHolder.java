/*
 * Shows a truth-or-dare message whose answers are links: each titled entry becomes a tappable row
 * that opens its URL in H5WebViewActivity, for sender and receiver alike. bindContentView aligns
 * the question and answer block left or right by direction, then rebuilds the rows from the
 * TruthLinkAttachment. Unlike the reply variant, the tips line is always hidden and nothing is
 * posted to a server.
 */
package com.zenroro.club.sv.msg.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.msg.session.attachment.TruthLinkAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

import java.util.List;

/**
 * 真心话消息，点击答案打开对应网页
 */
public class TruthViewHolder extends MsgViewHolderBase {
	private TruthLinkAttachment truthAttachment;

	@Override
	protected int getContentResId() {
		return R.layout.msg_item_truth;
	}

	@Override
	protected int leftBackground() {
		return 0;
	}

	@Override
	protected int rightBackground() {
		return 0;
	}

	private TextView truthText;
	private LinearLayout truthParent, truthAnswer, truthAnswerLayout;
	private TextView truthTips;

	@Override
	protected void inflateContentView() {
		truthText = (TextView) findView(R.id.message_item_truth_text);
		truthParent = (LinearLayout) findView(R.id.message_item_truth_parent);
		truthAnswer = (LinearLayout) findView(R.id.message_item_truth_answer);
		truthAnswerLayout = (LinearLayout) findView(R.id.message_item_truth_answer_layout);
		truthTips = (TextView) findView(R.id.message_item_truth_tips);
	}

	@Override
	protected void bindContentView() {
		alignBubble();
		bindTruthData();
	}

	private void alignBubble() {
		// Each direction sets a 10dp margin on its own edge and zero on the other, because a
		// reused view may still carry the margin from the opposite direction.
		if (isReceivedMessage()) {
			((LinearLayout.LayoutParams) truthText.getLayoutParams()).gravity = Gravity.LEFT;
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).leftMargin = (int) (10 * ScreenUtil.density);
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).rightMargin = 0;
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).gravity = Gravity.LEFT;
			((FrameLayout.LayoutParams) truthParent.getLayoutParams()).gravity = Gravity.LEFT;
		} else {
			((LinearLayout.LayoutParams) truthText.getLayoutParams()).gravity = Gravity.RIGHT;
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).rightMargin = (int) (10 * ScreenUtil.density);
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).leftMargin = 0;
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).gravity = Gravity.RIGHT;
			((FrameLayout.LayoutParams) truthParent.getLayoutParams()).gravity = Gravity.RIGHT;
		}
		getBubbleInfo(truthText, truthText);
	}

	@Override
	protected void setBubbleCallback(boolean payloadExpose) {
		// Smaller padding than the reply variant: 10dp left and right, 8dp top and bottom.
		truthText.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
	}

	private void bindTruthData() {
		truthAttachment = (TruthLinkAttachment) message.getAttachment();
		if (truthAttachment == null) {
			return;
		}
		String tips = truthAttachment.getText();
		if (!TextUtils.isEmpty(tips)) {
			truthText.setVisibility(View.VISIBLE);
			truthText.setText(tips);
			truthText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick();
				}
			});
			MoonUtil.identifyFaceExpression(NimUIKit.getContext(), truthText, tips, ImageSpan.ALIGN_BOTTOM);
			truthText.setMovementMethod(LinkMovementMethod.getInstance());
			truthText.setOnLongClickListener(longClickListener);
		} else {
			truthText.setVisibility(View.GONE);
		}
		// Clears the rows first, so a reused holder does not keep links from an earlier message.
		truthAnswerLayout.removeAllViews();
		List<KefuLink> beans = truthAttachment.getLinks();
		if (beans != null && beans.size() > 0) {
			for (int i = 0; i < beans.size(); i++) {
				final KefuLink info = beans.get(i);
				// Entries without a title are skipped. The margin uses the list index, so if the
				// first entry is skipped, the first row shown still gets a 10dp top margin.
				if (TextUtils.isEmpty(info.getTitle())) {
					continue;
				}
				// Inflated without a parent, the row gets LinearLayout params from addView, and
				// the margin cast below depends on that.
				TextView childV = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_truth_answer_text, null);
				truthAnswerLayout.addView(childV);
				childV.setText(info.getTitle());
				if (i > 0) {
					((LinearLayout.LayoutParams) childV.getLayoutParams()).topMargin = (int) (10 * ScreenUtil.density);
				}
				// The entry captured in this iteration supplies the page title and its URL, which
				// is passed under the key "hall_master_data".
				childV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent jumpIntent = new Intent(context, H5WebViewActivity.class);
						jumpIntent.putExtra("title", info.getTitle());
						jumpIntent.putExtra("hall_master_data", info.getUrl());
						context.startActivity(jumpIntent);
					}
				});
			}
		}
		// Tips are hidden for every link message, whatever the attachment holds.
		truthTips.setVisibility(View.GONE);
	}

	@Override
	protected void onItemClick() {
		super.onItemClick();
	}
}
