/*
 * Shows a truth-or-dare question whose answers the receiver can pick, rebuilding the answer rows
 * on every bind. bindContentView first aligns the question and answers left for received messages
 * and right for sent ones. It then fills them from the TruthQuestionAttachment, which it also
 * keeps in a field. Tapping an answer on the receiving side calls submitAnswer, which posts the
 * stored agree id with the answer id and reports coins, beans, login or errors through the
 * adapter's event listener and toasts.
 */
package com.zenroro.club.sv.msg.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.TruthApplyResponse;
import com.zenroro.club.sv.common.config.ApiUrls;
import com.zenroro.club.sv.common.helper.JumpHelper;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequests;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.msg.session.attachment.TruthQuestionAttachment;
import com.zenroro.club.sv.msg.session.model.TruthAnswer;
import com.zenroro.club.sv.utils.AppUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.xianmoliao.wtmljy.R;

import java.util.List;
import java.util.Map;

/**
 * 真心话消息，收到方点击答案提交选择
 */
public class TruthReplyViewHolder extends MsgViewHolderBase {
	/**
	 * Set on each bind and read when an answer is submitted, so the request uses the attachment
	 * from the latest bind.
	 */
	private TruthQuestionAttachment truthAttachment;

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
		if (isReceivedMessage()) {
			((LinearLayout.LayoutParams) truthText.getLayoutParams()).gravity = Gravity.LEFT;
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).gravity = Gravity.LEFT;
			((FrameLayout.LayoutParams) truthParent.getLayoutParams()).gravity = Gravity.LEFT;
		} else {
			((LinearLayout.LayoutParams) truthText.getLayoutParams()).gravity = Gravity.RIGHT;
			((LinearLayout.LayoutParams) truthAnswer.getLayoutParams()).gravity = Gravity.RIGHT;
			((FrameLayout.LayoutParams) truthParent.getLayoutParams()).gravity = Gravity.RIGHT;
		}
		getBubbleInfo(truthText, truthText);
	}

	@Override
	protected void setBubbleCallback(boolean payloadExpose) {
		// Fixed padding of 34dp left and right and 26dp top and bottom on the question text, for
		// both directions.
		truthText.setPadding(ScreenUtil.dip2px(34), ScreenUtil.dip2px(26), ScreenUtil.dip2px(34), ScreenUtil.dip2px(26));
	}

	private void bindTruthData() {
		truthAttachment = (TruthQuestionAttachment) message.getAttachment();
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
			// MoonUtil turns emoji codes in the question into bottom-aligned image spans, and
			// LinkMovementMethod lets link spans in it take taps.
			MoonUtil.identifyFaceExpression(NimUIKit.getContext(), truthText, tips, ImageSpan.ALIGN_BOTTOM);
			truthText.setMovementMethod(LinkMovementMethod.getInstance());
			truthText.setOnLongClickListener(longClickListener);
		} else {
			truthText.setVisibility(View.GONE);
		}
		// Rows are removed before rebuilding because the holder is reused; without this, answers
		// from earlier messages would pile up.
		truthAnswerLayout.removeAllViews();
		List<TruthAnswer> beans = truthAttachment.getAnswers();
		if (beans != null && beans.size() > 0) {
			for (int i = 0; i < beans.size(); i++) {
				final TruthAnswer answer = beans.get(i);
				// Answers with an empty title get no row. The margin check below uses the list
				// index, so it counts skipped entries too.
				if (TextUtils.isEmpty(answer.getTitle())) {
					continue;
				}
				TextView childV = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_truth_answer_text, null);
				// The row is inflated with no parent, so addView gives it default LinearLayout
				// params; the top-margin cast below only works after this call.
				truthAnswerLayout.addView(childV);
				childV.setText(answer.getTitle());
				// The first entry gets no top margin, and later rows get 10dp scaled by density,
				// e.g. 30px at density 3. In both branches only a received message makes the row
				// clickable, so the sender sees the answers but cannot pick one.
				if (i == 0) {
					if (isReceivedMessage()) {
						childV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitAnswer(answer.getAnswerId());
							}
						});
					}
				} else {
					((LinearLayout.LayoutParams) childV.getLayoutParams()).topMargin = (int) (10 * ScreenUtil.density);
					if (isReceivedMessage()) {
						childV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitAnswer(answer.getAnswerId());
							}
						});
					}
				}
			}
		}
		// The attachment's tips line is shown only on the receiving side, and only when it is
		// non-empty.
		if (isReceivedMessage()) {
			String remainTips = truthAttachment.getTips();
			if (!TextUtils.isEmpty(remainTips)) {
				truthTips.setVisibility(View.VISIBLE);
				truthTips.setText(remainTips);
			} else {
				truthTips.setVisibility(View.GONE);
			}
		} else {
			truthTips.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onItemClick() {
		super.onItemClick();
	}

	private void submitAnswer(int answerId) {
		Map<String, String> params = AppUtils.newParams();
		params.put("agree_id", truthAttachment.getAgreeId() + "");
		params.put("answer_id", "" + answerId);
		RequestParams requestParams = new RequestParams(params);
		HttpRequests.post(ApiUrls.build("/social/trueordare/agree"), requestParams, new JsonResponseHandler(TruthApplyResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				TruthApplyResponse cResponse = (TruthApplyResponse) response;
				// A result of 1 shows the coin and bean tip when price data came back, -5 sends
				// the user to login, and any other result toasts the server message.
				if (response.getResult() == 1) {
					if (cResponse.getData() != null && cResponse.getData().get_price() != null) {
						getAdapter().getEventListener().
								coinOrBeanTips(cResponse.getData().get_price().getCoin(), cResponse.getData().get_price().getBean());
					}
				} else if (response.getResult() == -5) {
					JumpHelper.toLogin("");
				} else {
					AppUtils.showToast(response.getMsg());
				}
				// Whatever the result, a returned coin value of 0 or more is passed to
				// updateEnergyQMDBeanCoin; -1 or below is skipped.
				if (cResponse.getData() != null) {
					int coin = cResponse.getData().get_mycoin();
					if (coin > -1) {
						getAdapter().getEventListener().updateEnergyQMDBeanCoin(coin);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A network failure only shows a toast; the answer is not retried.
				AppUtils.showToast(context.getString(R.string.fail_to_net));
			}
		});
	}
}
